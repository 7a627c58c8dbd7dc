/*
 * Plays the mahjong game through its real activity, using Play to tap the centres of buttons and
 * stones and to advance Robolectric's main looper, then asserting on App, MahjongBoard and the
 * preferences kept by GameEngine.instance. Each test builds its own Play. openLevel reaches level
 * play by way of the level-select page, and finish ends a level by marking stones taken until one
 * free pair is left. The page numbers asserted follow the taps: 0 on start, 1 after play, 2 in a
 * level, 3 after settings, 4 after a finish and 5 after design.
 */
package unnamed;

import static org.junit.Assert.*;

import com.bririmex.mahjong.App;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each part of the game, run from the start through the real activity with taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameTest {

	/**
	 * Gives the level-select page 500 ms, the same wait after which its previews are asserted
	 * ready, before tapping slot number card on the page shown.
	 */
	private Play openLevel(int card) throws Exception {
		Play p = new Play();
		p.tap(p.app().playButton);
		p.advance(500);
		p.tap(p.app().playSlots[card]);
		return p;
	}

	@Test
	public void mainMenuShowsItsButtonsAndBackLeaves() throws Exception {
		Play p = new Play();
		App app = p.app();
		assertEquals(0, app.page);
		// 360dp at xhdpi, which is 2 pixels per dp, gives the 720 pixels set by the @Config
		// qualifiers.
		assertEquals(720, app.screenWidth);
		p.tap(app.settingsButton);
		assertEquals(3, app.page);
		p.tap(app.exitBigButton);
		assertEquals(0, app.page);
		// Back on the main menu is expected to finish the activity rather than change page.
		p.controller.get().onBackPressed();
		assertTrue(p.controller.get().isFinishing());
	}

	@Test
	public void levelSelectShowsPreviewsRanksAndPages() throws Exception {
		Play p = new Play();
		App app = p.app();
		// Both preferences are written before the level-select page opens, so its slot 1 must show
		// rank 2 and time 75 read from them.
		GameEngine.instance.putPrefInt("LEVEL_1_RANK", 2);
		GameEngine.instance.putPrefInt("LEVEL_1_TIME", 75);
		p.tap(app.playButton);
		p.advance(500);
		assertEquals(1, app.page);
		for (int i = 0; i < 9; i++)
			assertTrue(app.tileViews[i].isReady());
		assertEquals(2, app.levelRanks[1]);
		assertEquals(75, app.levelTimes[1]);
		p.tap(app.nextPageButton);
		assertTrue(app.slideAnim.isRunning());
		p.advance(800);
		// levelRanks is indexed by slot on the page shown: on page 1, slot 1 holds a level with no
		// stored rank, so it reads 0 until the swipe back restores 2.
		assertEquals(1, app.renderedPage);
		assertEquals(0, app.levelRanks[1]);
		// A drag from x 100 to x 600 across mid-height moves back one page.
		p.swipe(100, 600, app.screenHeight/2);
		p.advance(800);
		assertEquals(0, app.renderedPage);
		assertEquals(2, app.levelRanks[1]);
		p.tap(app.exitLevelButton);
		assertEquals(0, app.page);
	}

	@Test
	public void levelPlayTakesPairsUndoesShufflesHintsAndExits() throws Exception {
		Play p = openLevel(0);
		App app = p.app();
		MahjongBoard b = p.board();
		assertEquals(2, app.page);
		// Tapping the first stone in state 0 must not select it. Resetting selectedIndex to -1
		// afterwards keeps any leftover selection out of the pair taps below.
		for (MahjongBoard.Stone s : b.stones)
			if (s.state == 0) {
				p.tap(s);
				assertNotEquals(b.stones.indexOf(s), b.selectedIndex);
				b.selectedIndex = -1;
				break;
			}
		MahjongBoard.Stone[] pair = p.nextPair();
		int sounds = Play.sounds();
		p.tap(pair[0]);
		p.tap(pair[1]);
		// State 1 is what finish and nextPair treat as taken.
		assertEquals(1, pair[0].state);
		assertEquals(1, pair[1].state);
		assertTrue(b.isAnimating());
		assertTrue(Play.sounds() > sounds);
		p.tap(app.undoButton);
		assertNotEquals(1, pair[0].state);
		assertNotEquals(1, pair[1].state);
		p.tap(app.hintButton);
		assertEquals(1, b.getHintsUsed());
		MahjongBoard.Stone h1 = b.stones.get(b.hintFirst), h2 = b.stones.get(b.hintSecond);
		assertEquals(h1.getGroup(), h2.getGroup());
		// The two hinted stones' states must add up to 4.
		assertEquals(2, h1.state + h2.state - 2);
		ArrayList<Integer> types = new ArrayList<Integer>();
		for (MahjongBoard.Stone s : b.stones)
			types.add(s.type);
		p.tap(app.shuffleButton);
		assertEquals(1, b.getShuffleCount());
		ArrayList<Integer> shuffled = new ArrayList<Integer>();
		for (MahjongBoard.Stone s : b.stones)
			shuffled.add(s.type);
		// Sorting both lists compares the stone types as a multiset, so the shuffle may move types
		// but must neither add nor drop any.
		Collections.sort(types);
		Collections.sort(shuffled);
		assertEquals(types, shuffled);
		p.tap(app.exitButton);
		assertEquals(1, app.page);
		p.advance(500);
		p.tap(app.playSlots[0]);
		assertEquals(2, app.page);
		// Back inside a level returns to level select instead of leaving the activity.
		p.controller.get().onBackPressed();
		assertEquals(1, app.page);
	}

	/** Takes every stone but the first pair placed, waits, then taps that pair. */
	private void finish(Play p, long millis) {
		// Every stone whose pairIndex is not -1000 is marked taken. updateFreeStones then
		// recomputes which stones can be played, and millis of play time pass before the last pair
		// is tapped, so the stored time reflects the wait.
		MahjongBoard b = p.board();
		for (MahjongBoard.Stone s : b.stones)
			if (s.pairIndex != -1000)
				s.state = 1;
		b.updateFreeStones();
		p.advance(millis);
		MahjongBoard.Stone[] pair = p.nextPair();
		p.tap(pair[0]);
		p.tap(pair[1]);
	}

	@Test
	public void finishingStoresRankAndTimeAndItsButtonsWork() throws Exception {
		Play p = openLevel(0);
		App app = p.app();
		finish(p, 2000);
		assertEquals(4, app.page);
		int time = GameEngine.instance.getPrefInt("LEVEL_0_TIME", 0);
		// At least 2 seconds were spent, because finish waited 2000 ms.
		assertTrue(time >= 2);
		assertEquals(3, GameEngine.instance.getPrefInt("LEVEL_0_RANK", 0));
		assertEquals(time, app.bestTime);
		p.advance(2000);
		p.tap(app.replayLevelButton);
		assertEquals(2, app.page);
		p.tap(app.hintButton);
		finish(p, 5000);
		// The replay used a hint and took 5 seconds, which earns one star. The stored best time
		// and rank keep the better first result and are not overwritten.
		assertEquals(1, app.starCount);
		assertEquals(time, app.bestTime);
		assertEquals(3, GameEngine.instance.getPrefInt("LEVEL_0_RANK", 0));
		p.advance(2000);
		p.tap(app.nextLevelButton);
		assertEquals(1, p.board().getCurrentLevel());
		finish(p, 1500);
		assertTrue(GameEngine.instance.getPrefInt("LEVEL_1_TIME", 0) >= 1);
		p.advance(2000);
		p.tap(app.closeLevelButton);
		assertEquals(1, app.page);
	}

	@Test
	public void settingsTurnSoundAndTimerOff() throws Exception {
		Play p = new Play();
		App app = p.app();
		assertTrue(GameEngine.instance.music.player.isPlaying());
		p.tap(app.settingsButton);
		p.tap(app.soundOnButton);
		assertFalse(app.soundOn);
		assertFalse(GameEngine.instance.music.player.isPlaying());
		// The timer switch is tapped with sound already off, so no sound may be logged for it.
		int sounds = Play.sounds();
		p.tap(app.timerOnButton);
		assertFalse(app.timerOn);
		assertEquals(sounds, Play.sounds());
		p.tap(app.soundOffButton);
		assertTrue(GameEngine.instance.music.player.isPlaying());
		p.tap(app.exitBigButton);
		assertEquals(0, app.page);
		// The timer setting must survive destroying and recreating the activity.
		p.restart();
		assertFalse(p.app().timerOn);
	}

	@Test
	public void designChangesAndKeepsStyles() throws Exception {
		Play p = new Play();
		App app = p.app();
		p.tap(app.designButton);
		assertEquals(5, app.page);
		p.tap(app.prevStoneButton);
		assertEquals(5, app.stoneIndex);
		assertSame(GameEngine.instance.getImage("stone_yellow"), p.board().stoneTexture);
		p.tap(app.nextTileButton);
		assertSame(GameEngine.instance.getImage("s1"), p.board().tileImages[15]);
		// After recreation the chosen stone and tile styles come back. assertSame also requires
		// getImage to hand out the same object for a name each time.
		p.restart();
		assertEquals(5, p.app().stoneIndex);
		assertEquals(1, p.app().tileStyleIndex);
		assertSame(GameEngine.instance.getImage("stone_yellow"), p.board().stoneTexture);
		assertSame(GameEngine.instance.getImage("s1"), p.board().tileImages[15]);
	}

	@Test
	public void pauseAndRestartKeepTheBoard() throws Exception {
		Play p = openLevel(0);
		MahjongBoard.Stone[] pair = p.nextPair();
		p.tap(pair[0]);
		p.tap(pair[1]);
		p.tap(p.app().hintButton);
		p.tap(p.nextPair()[0]);
		p.advance(2500);
		String state = p.boardState();
		assertTrue(state, p.board().clock.getSeconds() >= 2);
		// Pause and resume must leave every stone, the selection, the hint, the clock and the undo
		// steps exactly as they were.
		p.controller.pause().resume();
		assertEquals(state, p.boardState());
		p.restart();
		assertEquals(2, p.app().page);
		assertEquals(state, p.boardState());
		// The restored clock keeps running: at least 2 seconds before the restart plus 1.1 s after
		// gives at least 3.
		p.advance(1100);
		assertTrue(p.board().clock.getSeconds() >= 3);
	}

	@Test
	public void lostPositionPlaysLoseAndReplayRestarts() throws Exception {
		Play p = openLevel(0);
		MahjongBoard b = p.board();
		int stones = b.stones.size();
		for (MahjongBoard.Stone s : b.stones)
			s.state = 1;
		// Two free stones of different types, 8 and 9, with all others taken, leave no pair to
		// play.
		b.stones.get(0).state = b.stones.get(1).state = 0;
		b.stones.get(0).type = 8;
		b.stones.get(1).type = 9;
		int sounds = Play.sounds();
		b.updateFreeStones();
		// Recomputing the free stones in a lost position plays exactly one sound.
		assertEquals(sounds + 1, Play.sounds());
		assertFalse(b.hasPairs());
		p.advance(50);
		p.tap(p.app().replayButton);
		// Replay must reset the hint count and bring the level back with all its stones and
		// playable pairs.
		assertEquals(0, b.getHintsUsed());
		assertEquals(stones, b.stones.size());
		assertTrue(b.hasPairs());
	}
}
