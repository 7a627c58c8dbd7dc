/*
 * Tracks whether a receiver fetched from the PurchaseMonitor is registered with a Context, so that
 * register and unregister each act only once per state change. Each broadcast it receives is
 * passed on to the PurchaseListener as a BillingResult plus a purchase list, both read from the
 * intent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zza;

import java.util.List;

public final class BillingBroadcastReceiver extends BroadcastReceiver {
    public final PurchaseMonitor manager;
    public final PurchaseListener listener;
    /**
     * Guards the register and unregister calls so that the receiver is never registered twice or
     * unregistered when it is not registered.
     */
    public boolean registered;

    public BillingBroadcastReceiver(PurchaseMonitor manager, PurchaseListener listener, BillingConfig config) {
        this.manager = manager;
        this.listener = listener;
    }

    public void register(Context context, IntentFilter intentFilter) {
        if (!registered) {
            context.registerReceiver(PurchaseMonitor.getReceiver(manager), intentFilter);
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(PurchaseMonitor.getReceiver(manager));
            registered = false;
        } else {
            // A second unregister call only logs this message and leaves the flag unchanged.
            zza.zzb("BillingBroadcastManager", "Receiver is not registered.");
        }
    }

    @Override 
    public void onReceive(Context context, Intent intent) {
        // Both values come from the same intent, so the listener always gets the result and the
        // purchases of one broadcast together.
        BillingResult billingResult = zza.zzc(intent, "BillingBroadcastManager");
        List<Purchase> purchasesList = zza.zzf(intent.getExtras());
        listener.onPurchasesUpdated(billingResult, purchasesList);
    }

    public static PurchaseListener getListener(BillingBroadcastReceiver receiver) {
        return receiver.listener;
    }
}
