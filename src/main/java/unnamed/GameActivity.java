package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The engine's activity: it holds the game view and hands the life cycle, touches and keys to the engine.
 */
public class GameActivity extends Activity {

	public View getContentView() {
		return null;
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
	}

	public boolean isAdConsentRequired() {
		return false;
	}

	public void showAdConsentForm() {
	}
}
