package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The view the game draws on: it shows the engine's back buffer, runs the frames and queues touches and events.
 */
public class GameView extends View {

	private final GameEngine engine;
	private final ArrayList<Runnable> events = new ArrayList<Runnable>();
	/** Touch events not yet seen by a frame: action, x, y. */
	private final ArrayDeque<int[]> touches = new ArrayDeque<int[]>();
	boolean down = false;
	int touchX = -1;
	int touchY = -1;
	private boolean framePosted = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// Cleared first so startFrames can post again; while paused the chain ends here and
			// onResume restarts it.
			framePosted = false;
			if (!engine.isResumed())
				return;
			// Before onCreate, frames only keep polling until the first size change.
			if (engine.created)
				engine.frame();
			startFrames();
		}
	};

	public GameView(Context context) {
		super(context);
		engine = ((GameActivity)context).engine;
	}

	/** Posts the next frame, about 60 a second while the activity is resumed. */
	void startFrames() {
		// Only one frame is posted at a time, so repeated resumes never start a second chain.
		if (framePosted)
			return;
		framePosted = true;
		engine.getActivity().postDelayed(frame, 16);
	}

	/** Runs the runnable on the game's thread before the next frame. */
	public void queueEvent(Runnable runnable) {
		synchronized (events) {
			events.add(runnable);
		}
	}

	void runEvents() {
		ArrayList<Runnable> run;
		synchronized (events) {
			// Copied and cleared under the lock, so events queued while these run wait for the
			// next frame.
			run = new ArrayList<Runnable>(events);
			events.clear();
		}
		for (Runnable r : run)
			r.run();
	}

	/**
	 * Takes the queued touches up to the next press or release, so that every press gets a frame and so does the
	 * release after it.
	 */
	void takeTouches() {
		int taken = 0;
		while (!touches.isEmpty()) {
			int[] e = touches.peek();
			boolean pressed = e[0] != MotionEvent.ACTION_UP && e[0] != MotionEvent.ACTION_CANCEL;
			// Example: with down, move and up queued, the first frame takes down, the second takes
			// move and stops before up, and the third takes up.
			if (!pressed && down && taken > 0)
				return;
			touches.poll();
			taken++;
			touchX = e[1];
			touchY = e[2];
			if (pressed != down) {
				down = pressed;
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touches.add(new int[] { event.getActionMasked(), (int)event.getX(), (int)event.getY() });
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		engine.resize(w, h);
		if (!engine.created) {
			engine.created = true;
			// The back buffer already exists here, so the game can draw at once; onCreate runs
			// only on the first size change.
			engine.gameListener.onCreate();
		}
		engine.gameListener.onResize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (engine.getBackBuffer() != null)
			canvas.drawBitmap(engine.getBackBuffer(), 0, 0, null);
	}
}
