/*
 * Tests the rules the game code rests on, with a Play started first so GameEngine.instance and the
 * looper exist. A button acts on release only while registered in RenderSystem.registry.
 * DataBuffer values saved as preferences return byte for byte, and GameClock counts only running
 * time across the hour. A Tween interpolates between its keyframes and holds the last one.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import com.bririmex.mahjong.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the game rests on: when a button answers, the saved bytes, the clock and the tweens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RulesTest {

	@Test
	public void buttonAnswersOnlyOnReleaseWhenShownAndDrawn() throws Exception {
		Play p = new Play();
		App app = p.app();
		RenderSystem.Bounds b = app.designButton.getBounds();
		long t = SystemClock.uptimeMillis();
		GameEngine.instance.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.x + 1, b.y + 1, 0));
		// Holding the button down for 200 ms without a release must not change the page.
		p.advance(200);
		assertEquals(0, app.page);
		GameEngine.instance.getGameView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.x + 1, b.y + 1, 0));
		p.advance(50);
		assertEquals(5, app.page);
		p.tap(app.exitDesignButton);
		// Emptying the registry makes the design button ignore the next tap, so the page stays 0.
		RenderSystem.registry.reset();
		p.tap(app.designButton);
		assertEquals(0, app.page);

		// Showing the menu again before the next taps lets its play button answer once more.
		app.showScreen(0);
		p.tap(app.playButton);
		p.tap(app.nextPageButton);
		p.advance(800);
		assertEquals(1, app.renderedPage);
		// A second tap on the next-page button from page 1 must not move the view any further.
		p.tap(app.nextPageButton);
		p.advance(800);
		assertEquals(1, app.renderedPage);
	}

	@Test
	public void savedBytesComeBackWhole() throws Exception {
		new Play();
		DataBuffer out = new DataBuffer();
		out.writeInt(-5);
		out.writeByte((byte)-3);
		out.writeInt(1 << 30);
		GameEngine.instance.putPrefBuffer("Game", out);
		DataBuffer in = GameEngine.instance.getPrefBuffer("Game", null);
		// 4 + 1 + 4 = 9 bytes: each int takes four bytes and the byte takes one.
		assertEquals(9, in.available());
		assertEquals(-5, in.readInt());
		assertEquals(-3, in.readByte());
		assertEquals(1 << 30, in.readInt());
		DataBuffer none = new DataBuffer();
		// For a key never saved, the default object itself is returned.
		assertSame(none, GameEngine.instance.getPrefBuffer("Nothing", none));
	}

	@Test
	public void clockCountsRunningTimeAndFormats() throws Exception {
		Play p = new Play();
		GameClock clock = new GameClock();
		// The clock starts at 59:59. 1.2 s of running time carries it to 1:00:00, while the 5 s
		// after stop add nothing.
		clock.setMinutes(59);
		clock.setSeconds(59);
		clock.start();
		p.advance(600);
		clock.tick();
		p.advance(600);
		clock.stop();
		p.advance(5000);
		clock.tick();
		assertEquals(1, clock.getHours());
		assertEquals("1:00:00", clock.format(true));
		assertEquals("60:00", clock.format(false));
		// The flag true shows hours only when there are any: 59 s gives 0:59, and 3661 s gives
		// 1:01:01.
		assertEquals("0:59", GameClock.formatTime(59, true));
		assertEquals("1:01:01", GameClock.formatTime(3661, true));
	}

	@Test
	public void tweenMovesBetweenKeyframesAndHoldsTheLast() throws Exception {
		Play p = new Play();
		Tween slide = new Tween(true);
		slide.addKeyframe(0, 0, 0);
		slide.addKeyframe(300, 1, 0);
		// This replaces the first keyframe's value with 0.5, so the tween starts there.
		slide.setKeyValue(0, 0.5f);
		assertFalse(slide.isRunning());
		slide.start();
		assertEquals(0.5f, slide.getValue(), 0.001f);
		p.advance(150);
		assertTrue(slide.isRunning());
		// Halfway through the 300 ms, the value is 0.5 + (1 - 0.5) × 150/300 = 0.75.
		assertEquals(0.75f, slide.getValue(), 0.001f);
		p.advance(200);
		assertFalse(slide.isRunning());
		// After 350 ms the tween has stopped and holds the last keyframe's value.
		assertEquals(1f, slide.getValue(), 0.001f);
	}
}
