package unnamed;

import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

/**
 * The game's store: the products it offers and their purchase.
 * One product: the full version, which unlocks the game. Its name is the one the store's details query returns;
 * a purchase unlocks once the store reports it owned and its signature checks against the billing key.
 */
public class BillingManager implements PurchaseListener, ResultFuture {

	static final String TAG = "BillingManager";
	static final String PRODUCT_ID = "full_version";

	final BillingManager2 client;
	private String key;
	private String productName;
	private boolean unlocked;

	public BillingManager(Context context) {
		client = new BillingManager2(context, this);
		client.startConnection();
		// The details query starts here; until it answers, getProductCount is 0 and no unlock is
		// offered.
		client.querySkuDetailsAsync("inapp", Collections.singletonList(PRODUCT_ID), this);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	// The product is offered once the store has returned its details.
	public int getProductCount() {
		return productName == null ? 0 : 1;
	}

	/**
	 * There is only one product, so every index gets the same name, purchase and order.
	 */
	public int getProductOrder(int index) {
		return index;
	}

	public String getProductName(int index) {
		return productName;
	}

	public void purchase(int index) {
		client.launchBillingFlow(PRODUCT_ID);
	}

	// The details query's result.
	@Override
	public void set(QueryResult result) {
		// 0 is the billing library's OK code; any other code leaves productName null.
		if (result.result.getResponseCode() != 0) {
			GameEngine.logError(TAG, "details query failed: " + result.result.getResponseCode());
			return;
		}
		try {
			for (String json : result.details) {
				JSONObject details = new JSONObject(json);
				if (PRODUCT_ID.equals(details.getString("productId")))
					productName = details.getString("title");
			}
		} catch (Exception e) {
			GameEngine.logException(e);
		}
		// once a start, now that the store's answer tells whether the unlock can be offered
		InterstitialDialog.maybeShow();
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() != 0 || purchases == null) {
			GameEngine.logInfo(TAG, "purchase not completed: " + result.getResponseCode());
			return;
		}
		for (Purchase purchase : purchases) {
			// Purchase state 1 is purchased; pending purchases and other products are skipped.
			if (!purchase.getSkus().contains(PRODUCT_ID) || purchase.getPurchaseState() != 1)
				continue;
			// unlocked is never set back to false, so a later failed check leaves an earlier
			// unlock in place.
			if (verify(purchase.getOriginalJson(), purchase.getSignature()))
				unlocked = true;
			else
				GameEngine.logError(TAG, "purchase signature check failed");
		}
	}

	// Does the signature check (SHA1withRSA) against the billing key (Base64 X.509 RSA public key)?
	private boolean verify(String data, String signature) {
		// Any failure here, such as a key or signature that can't be decoded, counts as a failed
		// check.
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
			check.update(data.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			GameEngine.logException(e);
			return false;
		}
	}
}
