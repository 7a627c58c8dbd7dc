/*
 * Links a context to a BillingBroadcastReceiver that delivers purchase updates to the given
 * listener. register subscribes it to the purchases-updated broadcast, and unregister removes it
 * through the same context.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;

public final class PurchaseMonitor {

    public final Context context;

    public final BillingBroadcastReceiver receiver;

    public PurchaseMonitor(Context context, PurchaseListener listener) {
        this.context = context;
        receiver = new BillingBroadcastReceiver(this, listener, null);
    }

    public final void register() {
        // Only broadcasts with this exact action string reach the receiver.
        receiver.register(context,
                new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
    }

    public final PurchaseListener getListener() {
        return BillingBroadcastReceiver.getListener(receiver);
    }

    public final void unregister() {
        receiver.unregister(context);
    }

    public static BillingBroadcastReceiver getReceiver(PurchaseMonitor monitor) {
        return monitor.receiver;
    }
}
