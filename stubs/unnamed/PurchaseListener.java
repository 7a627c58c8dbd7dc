// Stand-in for the billing library's purchases-updated listener.
package unnamed;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
