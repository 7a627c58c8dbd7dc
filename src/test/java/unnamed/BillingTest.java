/*
 * Tests the billing manager inside a started game: before each test full_version gets a title in
 * zzd.titles, a Play starts the game and settle() lets queued billing work finish. The tests
 * follow an upgrade tap to its unpaid end, feed a purchase broadcast through the registered
 * receiver and check that receiver's registration bookkeeping.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bririmex.mahjong.App;
import com.bririmex.mahjong.R;
import com.google.android.gms.internal.play_billing.zzd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private Play play;
	private BillingManager manager;

	@Before
	public void start() throws Exception {
		zzd.titles.put("full_version", "Full Version (Mahjong)");
		play = new Play();
		manager = GameEngine.instance.getBillingManager();
		settle();
	}

	/** The store lists nothing again. */
	@After
	public void unlist() {
		// titles is static, so without clearing it the next test would start with this one's
		// entries.
		zzd.titles.clear();
	}

	private void settle() throws Exception {
		// Blocks on a no-op submitted to the billing client's executor, then runs the main
		// looper's queued tasks.
		manager.client.executor.submit(() -> null).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private List<ShadowApplication.Wrapper> billingReceivers() {
		List<ShadowApplication.Wrapper> found = new ArrayList<>();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.broadcastReceiver instanceof BillingBroadcastReceiver)
				found.add(w);
		return found;
	}

	private void broadcastPurchase() throws Exception {
		// Response code 0 with one purchase of full_version and one signature, as parallel
		// one-element lists.
		Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", 0)
				.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
						"{\"productId\":\"full_version\",\"purchaseState\":0}")))
				.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("c2lnbmF0dXJl")));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle();
	}

	@Test
	public void upgradeIsOfferedByItsStoreNameAndStaysUnpaidAfterARestart() throws Exception {
		play.restart(); // the first start's store connection and ads end with it
		// The restart tore down the first activity, and its ad view logged being destroyed.
		assertTrue(logs("AdManager").contains("destroy ad view"));
		// The restarted game has its own billing manager, so the field is read again and settled.
		manager = GameEngine.instance.getBillingManager();
		settle();
		App app = play.app();
		play.tap(app.settingsButton);
		play.tap(app.unlockButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Upgrade Full Version (Mahjong)", ((TextView) dialog.findViewById(R.id.upgradeText)).getText().toString());
		dialog.findViewById(R.id.upgradeLayout).performClick();
		settle();
		assertFalse(dialog.isShowing());
		// The only BillingManager line is the failed purchase, and the game stays locked.
		assertEquals(Collections.singletonList("purchase not completed: 1"), logs("BillingManager"));
		assertFalse(GameEngine.instance.isUnlocked());
		assertTrue(GameEngine.instance.canShowInterstitial());
	}

	@Test
	public void purchasesUpdatedBroadcastReachesTheManagerWhileRegistered() throws Exception {
		broadcastPurchase();
		// the store's purchase arrives, but its signature can't be checked against the key: still locked
		assertEquals(Collections.singletonList("purchase signature check failed"), logs("BillingManager"));
		assertFalse(manager.isUnlocked());

		// The receiver's manager field is the PurchaseMonitor; registering it again leaves one
		// registration, and unregistering twice removes it while logging the warning once.
		PurchaseMonitor monitor = ((BillingBroadcastReceiver) billingReceivers().get(0).broadcastReceiver).manager;
		monitor.register();
		assertEquals(1, billingReceivers().size());
		monitor.unregister();
		monitor.unregister();
		assertEquals(0, billingReceivers().size());
		assertEquals(Collections.singletonList("Receiver is not registered."), logs("BillingBroadcastManager"));
		// With no receiver left, this broadcast adds no BillingManager line.
		broadcastPurchase();
		assertEquals(1, logs("BillingManager").size());
	}

	@Test
	public void vrSupportIsTheServicesAnswerForTheType() throws Exception {
		assertEquals(0, manager.client.isVrSupported("inapp").getResponseCode());
		assertEquals(3, manager.client.isVrSupported("subs").getResponseCode());
	}
}
