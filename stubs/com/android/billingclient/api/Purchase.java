// Stand-in for the billing library's Purchase: a purchase's JSON data as the store signed it, and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject data;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.data = new JSONObject(originalJson);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	// 1 = purchased, 2 = pending, 0 = unspecified; the store's data says 0 for purchased, 4 for pending
	public int getPurchaseState() {
		int state = data.optInt("purchaseState", -1);
		return state == 0 ? 1 : state == 4 ? 2 : 0;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		skus.add(data.optString("productId"));
		return skus;
	}
}
