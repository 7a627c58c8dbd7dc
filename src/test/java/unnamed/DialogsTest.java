/*
 * Tests the game's dialogs and outgoing links across whole app starts: start() ends the previous
 * activity, builds a new one, waits on the billing client's executor and idles, so each call acts
 * as a fresh launch that keeps the stored preferences. Counters in the "game" preferences decide
 * on which start a dialog appears, and tests preset them to reach that start quickly.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.bririmex.mahjong.MainActivity;
import com.bririmex.mahjong.R;
import com.google.android.gms.internal.play_billing.zzd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/** Each test is a new process: its social manager is made at the first start. */
	@Before
	public void newProcess() {
		// socialManager is a static field, so the previous test's instance would otherwise carry
		// over; running is cleared so start() does not tear down that test's activity.
		GameEngine.socialManager = null;
		running = null;
	}

	/** The store lists nothing again. */
	@After
	public void unlist() {
		zzd.titles.clear();
	}

	static ActivityController<MainActivity> running;

	/** The game's start, after the last one ended; the store's answer to its details query included. */
	static GameEngine start() throws Exception {
		if (running != null)
			running.pause().stop().destroy();
		running = Robolectric.buildActivity(MainActivity.class).setup();
		GameEngine.instance.getBillingManager().client.executor.submit(() -> null).get();
		idle();
		return GameEngine.instance;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String opened(GameEngine e) {
		// Takes the next started activity off the queue, so each call consumes one; it throws if
		// none was started.
		return shadowOf(e.getActivity()).getNextStartedActivity().getDataString();
	}

	@Test
	public void aboutDialogShowsTheAppAndOpensItsPages() throws Exception {
		GameEngine e = start();
		e.showAbout();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof AboutDialog && d.isShowing());
		assertEquals("Mahjong", text(d, R.id.appNameText));
		assertTrue(text(d, R.id.legalText).matches("(?s)Version: 1\\.0 \\(1_\\w+\\)\nBuild: \\d{4}(_\\d\\d){5}\\s+Copyright © "
				+ java.time.Year.now() + ", .*"));
		// No product is listed in this test, so the consent row stays invisible; the next test
		// lists one and sees it visible.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.consentLayout).getVisibility());
		int[] buttons = {R.id.privacyButton, R.id.socialButton1, R.id.socialButton2, R.id.socialButton3, R.id.socialButton4};
		String[] pages = {"https://vendor.example/index.php?page=impressum#PrivacyPolicy", "https://www.facebook.com/ExampleGames",
				"https://www.instagram.com/examplegames/", "https://twitter.com/ExampleGames", "https://www.youtube.com/c/ExampleGames"};
		// Each button must start one VIEW intent to the page at the same index, read off the queue
		// right after its click.
		for (int i = 0; i < buttons.length; i++) {
			d.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(e.getActivity()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(pages[i], intent.getDataString());
		}
		d.findViewById(R.id.closeButton).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void aboutConsentRowOffersTheUnlockWhileAProductIsOffered() throws Exception {
		zzd.titles.put("full_version", "Full Version");
		GameEngine e = start();
		e.showAbout();
		idle();
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, about.findViewById(R.id.consentLayout).getVisibility());
		// Clicking the visible consent row opens an InterstitialDialog as the newest dialog.
		about.findViewById(R.id.consentLayout).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof InterstitialDialog);
	}

	@Test
	public void shareCarriesTheGamesLinkAndMoreGamesOpensTheDeveloperPage() throws Exception {
		GameEngine e = start();
		// shareApp starts a chooser wrapping a send intent whose text carries the game's link;
		// showMoreGames then starts a view of the developer page with a referrer query.
		e.shareApp();
		Intent chooser = shadowOf(e.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Try this game: https://examplegames.example/?id=com.bririmex.mahjong", send.getStringExtra(Intent.EXTRA_TEXT));
		e.showMoreGames();
		assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3Dcom_bririmex_mahjong"
				+ "%26utm_medium%3DMore%2520Games", opened(e));
	}

	@Test
	public void unlockDialogShowsOnEveryEleventhStartAndItsUpgradeEndsUnpaid() throws Exception {
		zzd.titles.put("full_version", "Full Version");
		// Ten starts show nothing; the eleventh shows the InterstitialDialog with the title,
		// message and upgrade text of the listed product.
		for (int i = 0; i < 10; i++)
			start();
		assertNull(ShadowDialog.getLatestDialog());
		GameEngine e = start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof InterstitialDialog && d.isShowing());
		assertEquals("Mahjong", text(d, R.id.title));
		d.findViewById(R.id.twitterButton).performClick();
		assertEquals("https://twitter.com/ExampleGames", opened(e));
		assertEquals("Thank you for your support!", text(d, R.id.message));
		assertEquals("Upgrade Full Version", text(d, R.id.upgradeText));
		// Tapping upgrade closes the dialog, the first BillingManager line is the unfinished
		// purchase, and the game stays locked.
		d.findViewById(R.id.upgradeLayout).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("purchase not completed: 1", ShadowLog.getLogsForTag("BillingManager").get(0).msg);
		assertFalse(e.isUnlocked());
	}

	@Test
	public void nothingOfferedHidesTheUnlockAndTheEleventhStartOnlyRestartsTheCount() throws Exception {
		// Presets the counter to 10 so this start is the eleventh; apply() runs before start()
		// reads the same "game" preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit().putInt("as_interstitial_dialog_count", 10).apply();
		GameEngine e = start();
		assertFalse(e.canShowInterstitial());
		assertNull(ShadowDialog.getLatestDialog());
		// With no product listed, no dialog shows, but the counter is still reset to 0.
		assertEquals(0, e.getPrefInt("as_interstitial_dialog_count", -1));
	}

	@Test
	public void rateDialogFollowsTheFailedReviewFlowAndOpensTheStorePage() throws Exception {
		// Presets 20 starts and a rate day of 1, so the rate check passes on the first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("game", 0).edit()
				.putInt("social_media_start_counts", 20).putInt("social_media_rate_day", 1).apply();
		start(); // asks the store's review flow, absent here
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GameEngine e = start(); // the next start takes the manual path
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.bririmex.mahjong", opened(e));
	}

	@Test
	public void rateWaitsForALaterDayThanTheFirstAndForEnoughStarts() throws Exception {
		GameEngine e = start();
		// The first start stores today's date code as the rate day; 20 starts on that same day
		// still give false, and yesterday's code with only 5 starts gives false too.
		assertEquals(e.getDateCode(), e.getPrefInt("social_media_rate_day", -1));
		e.putPrefInt("social_media_start_counts", 20);
		assertFalse(e.socialManager.shouldShowRateDialog());
		e.putPrefInt("social_media_rate_day", e.getDateCode() - 1);
		e.putPrefInt("social_media_start_counts", 5);
		assertFalse(e.socialManager.shouldShowRateDialog());
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
