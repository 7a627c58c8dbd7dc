// Stand-in for the billing library's internal helper that logs and reads billing results and purchases from the store's intents.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingResult;

public final class zza {

	public static void zzb(String tag, String message) {
		Log.w(tag, message);
	}

	// The response code the store put in the intent; 6 (error) when it sent none.
	public static BillingResult zzc(Intent intent, String tag) {
		if (intent == null) {
			zzb(tag, "Got null intent!");
			return new BillingResult(6);
		}
		return new BillingResult(intent.getIntExtra("RESPONSE_CODE", 6));
	}

	// The purchases in the bundle, each data entry paired with the signature at the same index; null without data.
	public static List<Purchase> zzf(Bundle extras) {
		if (extras == null)
			return null;
		ArrayList<String> data = extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = extras.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if (data == null || signatures == null)
			return null;
		List<Purchase> purchases = new ArrayList<>();
		for (int i = 0; i < data.size() && i < signatures.size(); i++) {
			try {
				purchases.add(new Purchase(data.get(i), signatures.get(i)));
			} catch (JSONException e) {
				zzb("BillingHelper", "Got an exception trying to decode the purchase: " + e);
			}
		}
		return purchases;
	}
}
