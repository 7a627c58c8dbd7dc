// Stand-in for the Google Mobile Ads SDK's MobileAds (SDK start, settings, and the answer every load gets).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;

public class MobileAds {

	/** The last value given to setAppMuted, read by the tests. */
	public static boolean appMuted = false;

	/** Completes on the main looper; no ad network can be reached, so no mediation adapter reports a status. */
	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationComplete(() -> new HashMap<String, AdapterStatus>());
			}
		});
	}

	/** Nothing to do: the stand-in starts no mediation adapters. */
	public static void disableMediationAdapterInitialization(Context context) {
	}

	/** Nothing to do: the stand-in serves no ads for the configuration to filter. */
	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}

	public static void setAppMuted(boolean muted) {
		appMuted = muted;
	}

	/** Answers a load the way the SDK does when no ad network can be reached: a network error, on the main looper. */
	static void answerLoad(final AdListener listener, final Runnable done) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				done.run();
				if (listener != null)
					listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error.", "com.google.android.gms.ads"));
			}
		});
	}
}
