/*
 * Creates the engine and game, puts the game view full size into a frame layout and then starts
 * the engine's services. It then forwards the life cycle, back key and activity results to the
 * engine. Frames run only while resumed is set, and the game hears resume and pause only after the
 * view's first size change has created it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The engine's activity: it holds the game view and hands the life cycle, touches and keys to the engine.
 */
public class GameActivity extends Activity {

	protected GameEngine engine;
	private FrameLayout root;
	private final Handler handler = new Handler(Looper.getMainLooper());
	boolean resumed = false;

	/** The game this activity runs; the app's activity gives it. */
	protected GameListener createGame() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		engine = new GameEngine(this);
		RenderSystem.registry.clear();
		// The game is used at once, so a subclass must return one from createGame.
		engine.gameListener = createGame();
		// setupAds must come before startServices, because it builds the engine's ad manager,
		// which startServices uses.
		engine.gameListener.setupAds();
		root = new FrameLayout(this);
		root.addView(engine.view = new GameView(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		engine.startServices();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		engine.resumeServices();
		if (engine.created)
			engine.gameListener.onResume();
		engine.view.startFrames();
	}

	@Override
	protected void onPause() {
		// Clearing this first makes the next posted frame return without drawing or posting
		// another.
		resumed = false;
		if (engine.created)
			engine.gameListener.onPause();
		if (engine.music != null)
			engine.music.pause();
		engine.pauseServices();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		engine.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Inside a game, back is passed on as button 0 with state 1 rather than closing the
		// activity.
		if (engine.created && engine.gameListener.isInGame())
			engine.gameListener.onButton(0, 1);
		else
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		engine.onActivityResult(requestCode, resultCode, data);
	}

	public View getContentView() {
		return root;
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public boolean isAdConsentRequired() {
		return false;
	}

	public void showAdConsentForm() {
	}
}
