/*
 * Asks the billing service held by BillingManager2 about the given SKU type for this app's
 * package, passing a bundle with the vr flag set. It returns the service call's result unchanged.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzd;

import java.util.concurrent.Callable;

public final class VrSupportCallable implements Callable {
    public final String skuType;
    public final BillingManager2 owner;

    public VrSupportCallable(final BillingManager2 owner, final String skuType) {
        this.owner = owner;
        this.skuType = skuType;
    }

    @Override
    public final Object call() throws Exception {
        final zzd service = BillingManager2.getService(this.owner);
        final String packageName = BillingManager2.getContext(this.owner).getPackageName();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("vr", true);
        return service.zzi(7, packageName, this.skuType, bundle);
    }
}
