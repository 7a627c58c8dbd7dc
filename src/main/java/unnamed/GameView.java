package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The view the game draws on.
 */
public class GameView extends View {

	public GameView(Context context) {
		super(context);
	}

	/** Runs the runnable on the game's thread before the next frame. */
	public void queueEvent(Runnable runnable) {
	}
}
