/*
 * Drives MainActivity under Robolectric and reaches the game through GameEngine.instance: app()
 * casts its gameListener to App, and board() takes App's board. Taps and swipes go to the game
 * view as MotionEvents at pixel coordinates. Each action ends by idling the main looper, so that
 * posted frames, animations and timers run. The constructor registers a duration for the music
 * asset before the first start, so that ShadowMediaPlayer can prepare it.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import com.bririmex.mahjong.App;
import com.bririmex.mahjong.MainActivity;

/** Drives the game through its real activity: start, taps, swipes, time, pause and restart. */
public class Play {
	public ActivityController<MainActivity> controller;

	public Play() throws Exception {
		// The duration is 3600000 ms (one hour) with a preparation delay of 0, so the loop is
		// ready at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication().getAssets().openFd("music/loop.wav")),
			new ShadowMediaPlayer.MediaInfo(3600000, 0));
		start();
	}

	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The 100 ms idle lets the first frames run before any test taps.
		advance(100);
	}

	public void restart() {
		// The activity is taken fully down before a new one is built, so anything seen after
		// restart must have been saved by the game.
		controller.pause().stop().destroy();
		start();
	}

	public App app() {
		return (App)GameEngine.instance.gameListener;
	}

	public MahjongBoard board() {
		return app().board;
	}

	public void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down and up carry the same time, so a tap has no duration.
		GameEngine.instance.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// The 50 ms idle after the release lets the tap's effects run before the test asserts.
		advance(50);
	}

	public void tap(RenderSystem button) {
		RenderSystem.Bounds b = button.getBounds();
		tap(b.x + b.width/2, b.y + b.height/2);
	}

	public void tap(MahjongBoard.Stone stone) {
		tap(stone.rect.x + stone.rect.w/2, stone.rect.y + stone.rect.h/2);
	}

	/** The pair the generator placed last among the stones left: both are free. */
	public MahjongBoard.Stone[] nextPair() {
		// min starts at -1, so only pairIndex values below -1 can replace it. The lowest among
		// stones not taken wins: with -3,-3,-7,-7 left, min becomes -7.
		int min = -1;
		for (MahjongBoard.Stone s : board().stones)
			if (s.state != 1 && s.pairIndex < min)
				min = s.pairIndex;
		MahjongBoard.Stone[] pair = new MahjongBoard.Stone[2];
		for (MahjongBoard.Stone s : board().stones)
			if (s.state != 1 && s.pairIndex == min)
				pair[pair[0] == null ? 0 : 1] = s;
		return pair;
	}

	/** Sounds played so far. */
	public static int sounds() {
		// Counts log entries tagged "Sound", so it relies on the game logging each sound under
		// that tag.
		return ShadowLog.getLogsForTag("Sound").size();
	}

	/** The board as text: every stone, the selection, the hint, the clock and the undo steps. */
	public String boardState() {
		MahjongBoard b = board();
		StringBuilder s = new StringBuilder();
		for (MahjongBoard.Stone t : b.stones)
			s.append(t.col + "," + t.row + "," + t.layer + "," + t.type + "," + t.state + "," + t.pairIndex + ";");
		return s + " sel " + b.selectedIndex + " hint " + b.hintFirst + "/" + b.hintSecond + " clock " + b.clock.format(true) + " undo " + b.removeStep;
	}

	public void swipe(int fromX, int toX, int y) {
		touch(MotionEvent.ACTION_DOWN, fromX, y);
		// The 20 ms gaps give the move and the release their own times on the looper.
		advance(20);
		touch(MotionEvent.ACTION_MOVE, toX, y);
		advance(20);
		touch(MotionEvent.ACTION_UP, toX, y);
		advance(50);
	}
}
