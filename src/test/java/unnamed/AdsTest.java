/*
 * Checks the ads through the running game: each test builds a Play, taps the game's own buttons
 * and advances time, then reads the banner view's visibility, the interstitial controller's flags,
 * Analytics log lines, started activities and stored preferences. bannerShown advances 50 ms first
 * so work posted by the previous step has run before visibility is read.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import com.bririmex.mahjong.App;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The ads, run from the start through the real game; the stand-in SDK answers every load with a network error. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {

	static boolean bannerShown(Play p) {
		p.advance(50);
		return GameEngine.instance.adManager.bannerView.getVisibility() == View.VISIBLE;
	}

	static AdManager.InterstitialController interstitial() {
		return GameEngine.instance.adManager.interstitial;
	}

	/** Interstitial loads answered so far: each failure is sent as an analytics event. */
	static int interstitialLoads() {
		// Counts every matching line logged so far; callers compare a count taken before a step
		// with one taken after.
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			if (item.msg.equals("event 10 0 NETWORK_ERROR"))
				n++;
		return n;
	}

	/** Opens the first level and leaves it by its exit button: requestAd(1), then the level select. */
	static void playAndExit(Play p) {
		// The page checks make a missed tap fail here rather than in a later assertion.
		p.tap(p.app().playSlots[0]);
		assertEquals(2, p.app().page);
		p.tap(p.app().exitButton);
		assertEquals(1, p.app().page);
	}

	@Test
	public void bannerShowsAtTheBottomOnlyOnTheBoardAndFinishPages() throws Exception {
		Play p = new Play();
		App app = p.app();
		assertFalse(bannerShown(p));
		p.tap(app.settingsButton);
		assertFalse(bannerShown(p));
		p.tap(app.exitBigButton);
		p.tap(app.designButton);
		assertEquals(5, app.page);
		assertFalse(bannerShown(p));
		p.tap(app.exitDesignButton);
		p.tap(app.playButton);
		p.advance(500);
		assertFalse(bannerShown(p));
		p.tap(app.playSlots[0]);
		assertTrue(bannerShown(p));
		AdView banner = GameEngine.instance.adManager.bannerView;
		assertTrue(banner.getHeight() > 0);
		// The banner's bottom edge equals the content view's height, so it sits flush with the
		// bottom of the content.
		assertEquals(p.controller.get().getContentView().getHeight(), banner.getBottom());
		// Puts every stone whose pairIndex isn't -1000 into state 1 and refreshes the free stones;
		// tapping the pair nextPair() then returns leads to page 4.
		for (MahjongBoard.Stone s : p.board().stones)
			if (s.pairIndex != -1000)
				s.state = 1;
		p.board().updateFreeStones();
		MahjongBoard.Stone[] pair = p.nextPair();
		p.tap(pair[0]);
		p.tap(pair[1]);
		assertEquals(4, app.page);
		assertTrue(bannerShown(p));
		p.advance(2000);
		p.tap(app.closeLevelButton);
		assertEquals(1, app.page);
		assertFalse(bannerShown(p));
	}

	@Test
	public void exitAsksForAnInterstitialWithinItsIntervalAndCountsThreeRequests() throws Exception {
		Play p = new Play();
		p.tap(p.app().playButton);
		p.advance(500);
		// the first load got the network error: no ad, a retry planned
		assertFalse(interstitial().adLoaded);
		assertTrue(interstitial().retryScheduled);
		// This exit comes right after the failed load, long before the 180000 ms advance, and
		// leaves no show pending; the exit after the advance does.
		playAndExit(p);
		assertFalse(interstitial().showPending);
		p.advance(180000);
		playAndExit(p);
		assertTrue(interstitial().showPending);
		p.advance(2000);
		assertFalse(interstitial().showPending);
		playAndExit(p);
		assertFalse(interstitial().showPending);
		playAndExit(p);
		// Four exits in all, yet the stored count ends at 3.
		assertEquals(3, GameEngine.instance.getPrefInt("ad_interstitial_count", 0));
	}

	@Test
	public void anInstantAppAsksToInstallOnTheFirstThreeExits() throws Exception {
		Play p = new Play();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.bririmex.mahjong")
				.applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
		p.tap(p.app().playButton);
		p.advance(500);
		for (int i = 0; i < 4; i++)
			playAndExit(p);
		int installs = 0;
		// Counts started intents whose data is the store details link for the app's package: four
		// exits give three.
		for (Intent intent; (intent = shadowOf(p.controller.get()).getNextStartedActivity()) != null; )
			if ("market://details?id=com.bririmex.mahjong".equals(intent.getDataString()))
				installs++;
		assertEquals(3, installs);
	}

	@Test
	public void pauseAndResumeReachTheBannerAndTheInterstitial() throws Exception {
		Play p = new Play();
		// With 180000 ms passed before playing, the first exit already sets showPending, so the
		// resume has a pending show to drop.
		p.advance(180000);
		p.tap(p.app().playButton);
		p.advance(500);
		p.tap(p.app().playSlots[0]);
		p.tap(p.app().exitButton);
		assertTrue(interstitial().showPending);
		int loads = interstitialLoads();
		p.controller.pause();
		assertTrue(GameEngine.instance.adManager.bannerView.paused);
		p.controller.resume();
		p.advance(0);
		assertFalse(GameEngine.instance.adManager.bannerView.paused);
		// the pending show is dropped and a new ad asked for
		assertFalse(interstitial().showPending);
		assertEquals(loads + 1, interstitialLoads());
	}

	@Test
	public void soundOffMutesTheAds() throws Exception {
		// appMuted is static, so it starts from false here; tapping soundOnButton sets it and
		// soundOffButton clears it.
		MobileAds.appMuted = false;
		Play p = new Play();
		p.tap(p.app().settingsButton);
		p.tap(p.app().soundOnButton);
		assertTrue(MobileAds.appMuted);
		p.tap(p.app().soundOffButton);
		assertFalse(MobileAds.appMuted);
	}
}
