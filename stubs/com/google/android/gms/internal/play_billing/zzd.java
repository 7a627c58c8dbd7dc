// Stand-in for the app store's billing service as the client reaches it: answers feature questions and details queries from its listing, and answers every purchase unpaid.
package com.google.android.gms.internal.play_billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class zzd {
	// the store's one listing of in-app products: product id -> title; empty until the store's side (a test) lists one
	public static final Map<String, String> titles = new HashMap<>();

	// Is billing supported for the type (with the extra parameters)? 0 = OK, 3 = billing unavailable.
	public int zzi(int apiVersion, String packageName, String type, Bundle extraParams) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	// The listed products among ITEM_ID_LIST, as JSON details in DETAILS_LIST.
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle query) throws JSONException {
		Bundle answer = new Bundle();
		ArrayList<String> details = new ArrayList<>();
		for (String id : query.getStringArrayList("ITEM_ID_LIST")) {
			if ("inapp".equals(type) && titles.containsKey(id))
				details.add(new JSONObject().put("productId", id).put("type", type).put("title", titles.get(id)).toString());
		}
		answer.putInt("RESPONSE_CODE", zzi(apiVersion, packageName, type, null));
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	// A purchase started here is never paid: the store broadcasts the user-cancelled result (1) with no purchases.
	public void buy(Context context, String packageName, String sku) {
		context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
				.setPackage(packageName).putExtra("RESPONSE_CODE", 1));
	}
}
