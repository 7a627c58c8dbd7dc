package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import com.bririmex.mahjong.App;
import com.bririmex.mahjong.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.Content.class, instrumentedPackages = "unnamed.GameActivity")
public class AdsTest {
	/** Start-up the activity does not do yet in this branch: its content view, and the engine as App sets it up. */
	@Implements(GameActivity.class)
	public static class Content extends org.robolectric.shadows.ShadowActivity {
		@RealObject GameActivity activity;

		@Implementation
		public View getContentView() {
			return activity.findViewById(android.R.id.content);
		}
	}

	final List<Integer> commands = new ArrayList<>();
	MainActivity activity;
	GameEngine engine;
	App app;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		engine = new GameEngine(activity);
		engine.gameListener = app = new App() {
			@Override
			public void handleCommand(int id) {
				commands.add(id);
			}
		};
		app.setupAds();
		engine.startServices();
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void bannerAtTheBottomShownOnlyWhenAsked() {
		idle(0);
		AdView banner = engine.adManager.bannerView;
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(View.INVISIBLE, banner.getVisibility());
		engine.setBannerShown(true);
		idle(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getHeight() > 0);
		assertEquals(activity.getContentView().getHeight(), banner.getBottom());
		engine.setBannerShown(false);
		idle(0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void exitAsksForAnInterstitialAndGoesOn() {
		idle(0);
		AdManager.InterstitialController ad = engine.adManager.interstitial;
		// the stand-in answered the first load with a network error: no ad, a retry planned
		assertFalse(ad.adLoaded);
		assertTrue(ad.retryScheduled);
		engine.requestAd(1);
		assertEquals(1, engine.getPrefInt("ad_interstitial_count", 0));
		assertEquals(Arrays.asList(1), commands);
	}

	@Test
	public void intervalHoldsTheNextShow() {
		AdManager.InterstitialController ad = engine.adManager.interstitial;
		engine.requestAd(1);
		assertFalse(ad.showPending);
		idle(180);
		engine.requestAd(1);
		assertTrue(ad.showPending);
		idle(2);
		assertFalse(ad.showPending);
		engine.requestAd(1);
		assertFalse(ad.showPending);
		assertEquals(Arrays.asList(1, 1, 1), commands);
	}

	@Test
	public void onlyTheFirstThreeRequestsAskAnInstantAppToInstall() {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
		for (int i = 0; i < 4; i++)
			engine.requestAd(1);
		for (int i = 0; i < 3; i++)
			assertEquals("market://details?id=com.bririmex.mahjong", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(3, engine.getPrefInt("ad_interstitial_count", 0));
		assertEquals(4, commands.size());
	}

	@Test
	public void pauseAndResumeReachBannerAndInterstitial() {
		idle(180);
		engine.setBannerShown(true);
		engine.requestAd(1);
		idle(0);
		AdView banner = engine.adManager.bannerView;
		AdManager.InterstitialController ad = engine.adManager.interstitial;
		engine.pauseServices();
		assertTrue(banner.paused);
		engine.resumeServices();
		assertFalse(banner.paused);
		assertTrue(banner.isLoading());
		assertTrue(ad.interstitialAd.isLoading());
		// the pending show is dropped on resume
		assertFalse(ad.showPending);
	}

	@Test
	public void soundOffMutesTheAdsOnceTheSdkIsReady() {
		MobileAds.appMuted = false;
		app.loopMusic = new MusicLoop("loop");
		app.soundOn = false;
		app.updateMusic();
		assertFalse(MobileAds.appMuted);
		idle(0);
		engine.resumeServices();
		assertTrue(MobileAds.appMuted);
		app.soundOn = true;
		app.updateMusic();
		assertFalse(MobileAds.appMuted);
	}
}
