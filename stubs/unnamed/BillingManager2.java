// Stand-in for the billing library's client: connects to the store's service, queries product details, asks about features and starts purchases.
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.play_billing.zzd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BillingManager2 {
	private final Context context;
	private final PurchaseMonitor monitor;
	private final zzd service = new zzd();
	private final Handler handler = new Handler(Looper.getMainLooper());
	// a daemon worker, so that it keeps no JVM alive
	final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "billing");
		thread.setDaemon(true);
		return thread;
	});

	public BillingManager2(Context context, PurchaseListener listener) {
		this.context = context;
		monitor = new PurchaseMonitor(context, listener);
	}

	// Purchase results reach the listener through the monitor's receiver from here on.
	public void startConnection() {
		monitor.register();
	}

	// Purchase results stop reaching the listener.
	public void endConnection() {
		monitor.unregister();
	}

	// The result goes to the completer on the main thread.
	public void querySkuDetailsAsync(String type, List<String> skus, ResultFuture completer) {
		executor.submit(new ContinuationCallable(this, type, skus, null, completer));
	}

	QueryResult queryDetails(String type, List skus, String unused) throws Exception {
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle answer = service.getSkuDetails(3, context.getPackageName(), type, query);
		return new QueryResult(new BillingResult(answer.getInt("RESPONSE_CODE")), answer.getStringArrayList("DETAILS_LIST"));
	}

	public BillingResult isVrSupported(String type) throws Exception {
		return new BillingResult((Integer) executor.submit(new VrSupportCallable(this, type)).get());
	}

	// The store answers through the purchases-updated broadcast.
	public void launchBillingFlow(String sku) {
		service.buy(context, context.getPackageName(), sku);
	}

	static void dispatch(BillingManager2 owner, Runnable runnable) {
		owner.handler.post(runnable);
	}

	static zzd getService(BillingManager2 owner) {
		return owner.service;
	}

	static Context getContext(BillingManager2 owner) {
		return owner.context;
	}
}
