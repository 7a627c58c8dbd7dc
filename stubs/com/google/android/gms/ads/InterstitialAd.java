// Stand-in for the Google Mobile Ads SDK's InterstitialAd (a full-screen ad; loads get the network-error answer).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;
	private AdListener listener;
	private boolean loading = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		MobileAds.answerLoad(listener, () -> loading = false);
	}

	public boolean isLoading() {
		return loading;
	}

	/** No load ever succeeds here. */
	public boolean isLoaded() {
		return false;
	}

	/** Like the SDK with no loaded ad: nothing is shown. */
	public void show() {
	}
}
