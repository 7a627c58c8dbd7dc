/*
 * Manages a banner and a full-screen interstitial served through the Google Mobile Ads SDK with
 * AppLovin extras. It sizes and places the banner inside a RelativeLayout and reports load results
 * through GameEngine events. initAds starts SDK setup once, and its completion callback sets the
 * static sdkReady flag, which gates banner loads and the app-wide mute call. Every ad request is
 * built by buildAdRequest, so the current static soundOn value and the GameEngine ad network
 * settings apply to both formats. A failed load schedules a single delayed retry per format,
 * guarded by a scheduled flag, and most SDK and view work is posted to the UI thread with
 * exceptions logged rather than thrown.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdManager {
	
	/**
	 * Created lazily by attachBanner and replaced by recreateBanner; most banner methods check it
	 * for null, but loadBanner expects it to be set.
	 */
	public AdView bannerView = null;
	/**
	 * Set true on a successful banner load and never cleared in this class, so it reports that
	 * some banner has loaded since this manager was created.
	 */
	public boolean bannerLoaded = false;
	/**
	 * Set true after a banner loads and false after a failed load or in resumeBanner; while it is
	 * true, loadBannerIfNeeded skips reloading.
	 */
	public boolean bannerSuspended = false;	
	/**
	 * attachBanner ignores ids of 10 characters or fewer, and initAds falls back to this id when
	 * appId is empty.
	 */
	public String bannerUnitId = "";
	public String appId = "";
	/**
	 * The interstitial controller is created only when this id is longer than 5 characters.
	 */
	public String interstitialUnitId = "";
	
	// the banner size in px
	public int bannerHeightPx = 0;
	
	/**
	 * Stays null until the UI-thread task queued by initAds has run with a long enough
	 * interstitial id, so every caller checks it first.
	 */
	public InterstitialController interstitial = null;
	
	// a banner retry is already planned
	public boolean bannerRetryScheduled = false;
	/**
	 * Delay before the banner retry after a failed load; with 20000 ms, a failure at uptime 10 s
	 * retries at about 30 s.
	 */
	public int bannerRetryDelayMs = 20000;
	
	/**
	 * Null except in debug builds, where initAds fills it with one uppercase MD5 of the device's
	 * ANDROID_ID and passes it to the request configuration.
	 */
	public List<String> testDeviceIds = null;
	
	/**
	 * Static and shared by all instances; it becomes true only in the SDK initialization callback,
	 * and the constructor resets it so a new manager starts unready.
	 */
	public static boolean sdkReady = false;
	/**
	 * Set at the start of initAds and not reset there, so later calls return even while
	 * initialization is still running; only the constructor clears it.
	 */
	public static boolean initStarted = false;
	/**
	 * Global mute state: buildAdRequest mutes AppLovin audio when this is false, and setSoundOn
	 * applies it to the SDK once that is ready.
	 */
	public static boolean soundOn = false;
	
	
	
	// <editor-fold desc="Inner class">
	
	public class InterstitialController {
		public InterstitialAd interstitialAd = null;
		
		/**
		 * Mirrors the listener callbacks; loadInterstitial skips a reload only when both this flag
		 * and isLoaded agree.
		 */
		public boolean adLoaded = false;
		public boolean showPending = false;
		
		/**
		 * Set by requestShow when no ad is loaded but the game listener allows ads; while it is
		 * set, showInterstitial only resets state and returns.
		 */
		public boolean awaitingInstall = false;
		
		/**
		 * Elapsed time from GameEngine of the latest accepted show request, or 0 when none is
		 * pending.
		 */
		public long showRequestedMs = 0;
		
		public int minDelayMs = 2000;
		/**
		 * Minimum gap between shows, in uptime seconds, compared in requestShow against
		 * lastShownSec.
		 */
		public int intervalSec = 180;
		/**
		 * Delay before retrying a failed interstitial load.
		 */
		public int retryDelayMs = 30000;
		
		/**
		 * Persisted under ad_interstitial_count; only requests made while it is below 3 increment
		 * it, so it stops at 3.
		 */
		public int showCount = 0;
		/**
		 * Uptime second of the latest show or accepted request; it starts at 0, so the first
		 * request measures the gap from device boot.
		 */
		public int lastShownSec = 0;
		
		/**
		 * Keeps at most one delayed load retry pending, however many failures arrive.
		 */
		public boolean retryScheduled = false;
		
		/**
		 * Reads the persisted show count, clamping negatives to 0, then attaches the listener
		 * before starting the first load so that load's callbacks reach it.
		 */
		public InterstitialController(InterstitialAd newInterstitial){
			interstitialAd = newInterstitial;
			showCount = GameEngine.instance.getPrefInt("ad_interstitial_count", 0);
			
			if (showCount < 0) showCount = 0;
			
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					
					// The shown ad is used up, so the flag is cleared and a fresh load starts at
					// once, letting the next request find an ad ready.
					adLoaded = false;
					
					interstitialAd.loadAd(AdManager.this.buildAdRequest());
					
					resetState();
					
					GameEngine.logInfo("AdManager","interstitial ad closed");
				}
				
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					super.onAdFailedToLoad(error);
					
					// Maps the SDK error code to a name for the log and the event; codes not
					// listed keep UNKNOW and NA, and a failure here is logged so the retry below
					// still runs.
					try {
						String err = "UNKNOW";
						String desc = "NA";
						switch (error.getCode()) {
							case AdRequest.ERROR_CODE_INTERNAL_ERROR:
								err = "INTERNAL_ERROR";
								desc = "Something happened internally; for instance, an invalid response was received from the ad server.";
								break;
							case AdRequest.ERROR_CODE_INVALID_REQUEST:
								err = "INVALID_REQUEST";
								desc = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
								break;
							case AdRequest.ERROR_CODE_NETWORK_ERROR:
								err = "NETWORK_ERROR";
								desc = "The ad request was unsuccessful due to network connectivity.";
								break;
							case AdRequest.ERROR_CODE_NO_FILL:
								err = "NO_FILL";
								desc = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
								break;
							default:
								break;
						}
						
						GameEngine.logInfo("AdManager","interstitial ad failed to load " +
								"\nName: " + err +
								"\nDomain: " + error.getDomain() +
								"\nMessage: " + error.getMessage() +
								"\nCode: " + error.getCode() +
								"\nDescription: " + desc);
						
						// Tag 10 carries interstitial results: an error name here, and LOADED on
						// success.
						GameEngine.instance.sendEventWithTag(10, 0, err);
					}catch (Exception e) {
						GameEngine.logError("AdManager", "error while getting LoadAdError");
					}
					
					// The runnable clears the flag before calling loadInterstitial, which again
					// skips if an ad is already loaded or loading.
					try {
						if (!retryScheduled) {
							retryScheduled = true;
							// The no-argument Handler posts to the looper of the thread running
							// this callback.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									retryScheduled = false;
									loadInterstitial();
								}
							}, retryDelayMs);
						}
					}catch (Exception e) {
						GameEngine.logException(e);
					}
				}
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					
					adLoaded = true;
					
					GameEngine.logInfo("AdManager","interstitial ad loaded");
					GameEngine.instance.sendEventWithTag(10, 0, "LOADED");
				}
			});
			
			adLoaded = false;
			interstitialAd.loadAd(AdManager.this.buildAdRequest());
		}
		
		/**
		 * Clears only the pending request; the loaded flags and lastShownSec are kept.
		 */
		public void resetState(){
			showPending = false;
			showRequestedMs = 0;
		}
		
		/**
		 * Only resets request state; the InterstitialAd itself is left untouched.
		 */
		public void release(){
			resetState();
		}
		
		/**
		 * Marks a show pending and stamps lastShownSec before the UI-thread check, so the interval
		 * in requestShow counts from this call even when no ad was ready.
		 */
		public void showInterstitial(){
			if(awaitingInstall){
				resetState();
				return;
			}
			
			if(interstitialAd == null) {
				return;
			}
			
			showPending = true;
			lastShownSec = nowSeconds();
			
			// run on UI thread
			GameEngine.instance.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						if(interstitialAd.isLoaded()){
							GameEngine.logInfo("AdManager","show interstitial ad");
							// Reapplies the stored mute state just before the ad appears.
							setSoundOn(soundOn);
							interstitialAd.show();
						}else {
							// With no ad ready, the request is dropped rather than kept pending,
							// and a load starts unless one is already running.
							showPending = false;
							
							if(!interstitialAd.isLoading()){
								adLoaded = false;
								interstitialAd.loadAd(AdManager.this.buildAdRequest());
							}
						}
					}catch (Exception e){
						// A failed show clears both the pending flag and its timestamp so no stale
						// request remains.
						showPending = false;
						showRequestedMs = 0;
						GameEngine.logException(e);
					}
				}
			});
		}
		
		/**
		 * Decides on the UI thread: it returns when an ad is loaded (both flags agree) or a load
		 * is in progress, so repeated calls such as the failure retry do not start parallel loads.
		 */
		public void loadInterstitial() {
			if ( interstitialAd == null ) {
				return;
			}
			
			// run in ui thread
			GameEngine.instance.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					try {
						
						if ( interstitialAd == null ) {
							return;
						}
						
						if ( adLoaded && interstitialAd.isLoaded()) {
							return;
						}
						
						if ( interstitialAd.isLoading() ) {
							return;
						}
						
						adLoaded = false;
						
						GameEngine.logInfo("AdManager", "try to load interstitial");
						
						interstitialAd.loadAd(AdManager.this.buildAdRequest());
					} catch (Exception e) {
						GameEngine.logException(e);
					}
				}
			});
		}
		
		/**
		 * Drops any pending request, then on the UI thread keeps a loaded ad or starts a load if
		 * none is running.
		 */
		public void onResume(){
			resetState();
			
			try{
				// run on UI thread
				GameEngine.instance.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						try{
							if(interstitialAd.isLoaded()){
								// ok -> we keep loaded ad
							}else {
								// try to load if it is not already loading
								if(!interstitialAd.isLoading()){
									// load another ad
									adLoaded = false;
									interstitialAd.loadAd(AdManager.this.buildAdRequest());
								}
							}
						}catch (Exception e){
							GameEngine.logException(e);
						}
					}
				});
			}catch (Exception e){
				GameEngine.logException(e);
			}
		}
		
		public void onPause(){
		
		}
		
		// tell that we request one full view
		// -> we choose if we need to show
		public void requestShow(int minDelayMs){
			this.minDelayMs = minDelayMs;
			// Each request first clears awaitingInstall, so only the latest request decides it.
			awaitingInstall = false;
			
			if(interstitialAd == null) {
				resetState();
				return;
			}
			
			// For the first three requests the count is raised and saved, and in an instant build
			// they show the install dialog and return before the interval check; an exception from
			// that check is logged and the normal path continues.
			if(showCount < 3){
				++showCount;
				
				GameEngine.instance.putPrefInt("ad_interstitial_count", showCount);
				
				try{
					if(GameEngine.instance.isInstantVersion()){
						GameEngine.logInfo("AdManager","ignore interstitial and ask for install");
						
						GameEngine.instance.showInstallDialog("");
						return;
					}
				}catch (Exception e){
					GameEngine.logException(e);
				}
			}
			
			// can we show ?
			long secondsSinceShown = nowSeconds() - lastShownSec;
			boolean needToWait = false;
			
			if(secondsSinceShown < intervalSec){
				needToWait = true;
				GameEngine.logInfo("AdManager","wait " + String.valueOf(intervalSec - secondsSinceShown) + " sec before showing the next interstitial ad");
			}
			
			if(!needToWait){
				// With an ad loaded the request is only marked pending with its timestamp;
				// lastShownSec is updated later by showInterstitial.
				if(adLoaded){
					showPending = true;
					showRequestedMs = GameEngine.instance.getElapsedMillisLong();
				}else {
					// With no ad loaded, canShowAds chooses between setting awaitingInstall with a
					// pending mark and a fresh lastShownSec, or calling InstallPrompt.show.
					if(GameEngine.instance.getGameListener().canShowAds()){
						awaitingInstall = true;
						showPending = true;
						showRequestedMs = GameEngine.instance.getElapsedMillisLong();
						lastShownSec = nowSeconds();
					}else{
						InstallPrompt.show();
					}
				}
			}
		}
		
		/**
		 * Whole seconds of uptime since boot, which leaves out deep sleep; the int cast holds for
		 * about 68 years of uptime.
		 */
		public int nowSeconds(){
			return (int)(SystemClock.uptimeMillis() / 1000);
		}
	}
	// </editor-fold>
	
	// <editor-fold desc="Creation destruction">
	
	public AdManager(String appId, String bannerAdUnitID, String interstitialAdUnitID) {
		sdkReady = false;
		initStarted = false;
		this.bannerUnitId = bannerAdUnitID;
		this.appId = appId;
		this.interstitialUnitId = interstitialAdUnitID;
	}
	// </editor-fold>
	
	// <editor-fold desc="Banner INFO">
	
	public boolean isBannerLoaded(){
		return bannerLoaded;
	}
	
	/**
	 * Creates the AdView on first use, resizes it to the adaptive size and places it at the top
	 * when position is 0, at the bottom otherwise, offset by the GameEngine safe insets. Loading
	 * starts only when the engine is resumed and the SDK is ready; if the engine is not resumed,
	 * the banner is hidden.
	 */
	public void attachBanner(RelativeLayout view, int position) {
		
		// A null id, or one of 10 characters or fewer, leaves the banner absent.
		if(bannerUnitId == null) return;
		
		if(bannerUnitId.length() <= 10) return;
		
		boolean newCreated = false;
		if(bannerView == null) {
			newCreated = true;
			
			GameEngine.logInfo("AdManager", "Init ad view");
			bannerView = new AdView(GameEngine.instance.getActivity());
			bannerView.setAdUnitId(bannerUnitId);
		}
		
		// The size is recomputed on every call, so a reattached or recreated banner follows the
		// current width and orientation.
		final AdSize currentSize = getAdSize();
		bannerHeightPx = currentSize.getHeightInPixels(GameEngine.instance.getActivity());
		int bannerWidthPx = currentSize.getWidthInPixels(GameEngine.instance.getActivity());
		bannerView.setAdSize(currentSize);
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		boolean verticalBottom = true;
		if(position == 0){
			verticalBottom = false;
		}
		
		if(!verticalBottom){
			// A positive safe top inset replaces parent alignment with a fixed top margin of that
			// many pixels.
			if(GameEngine.instance.getSafeTop() > 0){
				adParams.leftMargin = 0;
				adParams.topMargin = GameEngine.instance.getSafeTop();
			}else{
				adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
		}else{
			if(GameEngine.instance.getSafeBottom() > 0){
				adParams.leftMargin = 0;
				// Bottom placement with an inset becomes a top margin: content height 2000, banner
				// 150 and inset 60 give 1790, which relies on the content view already having its
				// measured height.
				adParams.topMargin = GameEngine.instance.getActivity().getContentView().getHeight() - getBannerHeightPx() - GameEngine.instance.getSafeBottom();
			}else {
				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		}
		
		// getBannerHeightPx returns the bannerHeightPx just set above whenever it is positive, and
		// 50 dp otherwise.
		adParams.height = getBannerHeightPx();
		adParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		
		if(view != null) {
			view.addView(bannerView, adParams);
		}else{
			bannerView.setLayoutParams(adParams);
		}
		
		GameEngine.logInfo("AdManager", "set new banner size = " + bannerHeightPx + "x" + bannerWidthPx);
		
		// The listener is attached only to a newly created view, so repeated attachBanner calls
		// keep the existing one.
		if(newCreated) {
			bannerView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(LoadAdError error) {
					super.onAdFailedToLoad(error);
					
					try {
						// Same code-to-name mapping as the interstitial, reported under tag 11.
						String err = "UNKNOW";
						String desc = "NA";
						
						switch (error.getCode()) {
							case AdRequest.ERROR_CODE_INTERNAL_ERROR:
								err = "INTERNAL_ERROR";
								desc = "Something happened internally; for instance, an invalid response was received from the ad server.";
								break;
							case AdRequest.ERROR_CODE_INVALID_REQUEST:
								err = "INVALID_REQUEST";
								desc = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
								break;
							case AdRequest.ERROR_CODE_NETWORK_ERROR:
								err = "NETWORK_ERROR";
								desc = "The ad request was unsuccessful due to network connectivity.";
								break;
							case AdRequest.ERROR_CODE_NO_FILL:
								err = "NO_FILL";
								desc = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
								break;
							default:
								break;
						}
						
						GameEngine.logInfo("AdManager","banner ad failed to load " +
								"\nName: " + err +
								"\nDomain: " + error.getDomain() +
								"\nMessage: " + error.getMessage() +
								"\nCode: " + error.getCode() +
								"\nDescription: " + desc);
						
						GameEngine.instance.sendEventWithTag(11, 0, err);
					}catch (Exception e) {
						GameEngine.logError("AdManager", "error while getting LoadAdError");
					}
					
					// try to reload an other banner
					bannerSuspended = false;
					
					try {
						if (!bannerRetryScheduled) {
							bannerRetryScheduled = true;
							GameEngine.instance.getActivity().postDelayed(new Runnable() {
								public void run() {
									bannerRetryScheduled = false;
									loadBannerIfNeeded();
								}
							}, bannerRetryDelayMs);
						}
					}catch (Exception e) {
						GameEngine.logException(e);
					}
				}
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					
					// Reapplies the mute state and raises the banner above its siblings;
					// bannerSuspended then blocks loadBannerIfNeeded until a failure or
					// resumeBanner clears it.
					setSoundOn(soundOn);
					
					bannerView.bringToFront();
					bannerLoaded = true;
					bannerSuspended = true;
					
					GameEngine.instance.sendEventWithTag(11, 0, "LOADED");
					
					// In debug builds, logs whether the banner is visible and its on-screen
					// rectangle, to check placement.
					if (GameEngine.isDebugEnabled()) {
						GameEngine.logInfo("AdManager", "Banner view visible : " + String.valueOf(bannerView.getVisibility() == View.VISIBLE));
						Rect r= new Rect();
						bannerView.getGlobalVisibleRect(r);
						GameEngine.logInfo("AdManager", "Banner view rect : " + r.left + ", " +  r.top + ", " +  r.width() + ", " +  r.height());
					}
				}
			});
		}
		
		if(GameEngine.instance.isResumed()) {
			if(sdkReady) {
				loadBanner();
			}
		}else {
			bannerView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Falls back to 50 dp in pixels until attachBanner has stored a size, e.g. 100 px at density
	 * 2.0; the stored value wins whenever it is positive.
	 */
	public int getBannerHeightPx() {
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, GameEngine.instance.getActivity().getResources().getDisplayMetrics());
		
		if (bannerHeightPx > 0) {
			height = bannerHeightPx;
		}
		
		GameEngine.logInfo("AdManager", "ret banner size = " + String.valueOf(height));
		
		return height;
	}
	// </editor-fold>
	
	// <editor-fold desc="Internal stuff">
	public static final String md5Hex(String message) {
		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] hash = md.digest();
			StringBuffer midDigest = new StringBuffer();
			for(int i=0;i<hash.length;i++){
				// Masking turns a signed byte into 0..255, so -1 gives ff, and the loop pads a
				// single digit such as a to 0a.
				String hx =  Integer.toHexString(0xFF & hash[i]);
				while (hx.length() < 2) hx = "0" + hx;
				midDigest.append(hx);
			}
			digest = midDigest.toString();
		} catch (Exception e) { }
		
		return digest;
	}
	
	/**
	 * Resets the interstitial's request state and destroys the banner, each in its own try so a
	 * failure in one still lets the other run; bannerView keeps its reference.
	 */
	public void destroy() {
		GameEngine.logInfo("AdManager", "destroy ad view");
		
		try {
			if(interstitial != null){
				interstitial.release();
			}
		}catch (Exception e) {
			GameEngine.logException(e);
		}
		
		try {
			if (null != bannerView) {
				bannerView.destroy();
			}
		} catch (Exception e) {
			GameEngine.logException(e);
		}
	}
	
	/**
	 * Converts the display width to dp for the adaptive banner, e.g. 1080 px at density 2.75 gives
	 * 392 after truncation; any exception leaves the standard BANNER size.
	 */
	public final AdSize getAdSize() {
		AdSize ret = AdSize.BANNER;
		
		try {
			// Determine the screen width (less decorations) to use for the ad width.
			Display display = GameEngine.instance.getActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			
			float density = outMetrics.density;
			
			float adWidthPixels = outMetrics.widthPixels;
			
			int adWidth = (int) (adWidthPixels / density);
			
			ret = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(GameEngine.instance.getActivity(), adWidth);
		}catch (Exception e){
			GameEngine.logException(e);
		}
		
		return ret;
	}
	
	/**
	 * Each request carries the AppLovin mute extra taken from soundOn at build time, then the
	 * GameEngine ad networks add their own settings; either step failing is logged and the request
	 * is still built.
	 */
	public AdRequest buildAdRequest(){
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		try {
			Bundle extras = new AppLovinExtras.Builder()
					.setMuteAudio(!soundOn)
					.build();
			
			adRequestBuilder.addNetworkExtrasBundle(ApplovinAdapter.class, extras);
		}catch (Exception e) {
			GameEngine.logException(e);
		}
		
		try {
			GameEngine.instance.adNetworks.configureAdRequest(adRequestBuilder);
		} catch (Exception e) {
			GameEngine.logException(e);
		}
		
		return adRequestBuilder.build();
	}
	
	// </editor-fold>
	
	// <editor-fold desc="Banner control">
	public void setBannerHidden( boolean hide ) {
		try {
			if ( bannerView != null && bannerView.getHandler() != null ) {
				synchronized ( bannerView ) {
					if (hide) {
						bannerView.getHandler().post(new Runnable() {
							@Override
							public void run() {
								try {
									bannerView.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									GameEngine.logException(e);
								}
							}
						});
					} else {
						bannerView.getHandler().post(new Runnable() {
							@Override
							public void run() {
								try {
									bannerView.setVisibility(View.VISIBLE);
									if (sdkReady) {
										loadBanner();
									}
									setSoundOn(soundOn);
								} catch (Exception e) {
									GameEngine.logException(e);
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			GameEngine.logError("AdManager", "Error while hiding/showing ad view");
			GameEngine.logException(e);
		}
	}
	
	/**
	 * Either static flag stops later calls, so the setup runs once until a new manager resets
	 * them. Test device ids, request configuration, privacy settings and custom networks are all
	 * applied before MobileAds.initialize is called.
	 */
	public void initAds(){
		
		// only call it once
		if(sdkReady == true){
			return;
		}
		
		if(initStarted){
			return;
		}
		
		initStarted = true;
		
		GameEngine.logInfo("AdManager","init Ad networks");
		
		// An empty app id is replaced by the banner unit id.
		if(appId.length() == 0 ) {
			GameEngine.logError("AdManager", "Missing Ad App ID use banner id instead");
			appId = bannerUnitId;
		}
		
		try {
			
			// disable mediation in debug mode
			if(!Initializer.isRelease()) {
				GameEngine.logInfo("AdManager", "disable mediation");
				MobileAds.disableMediationAdapterInitialization(GameEngine.instance.getActivity());
			}
			
			try {
				// display admob debug message
				if (GameEngine.isDebugEnabled()) {
					String deviceId = Settings.Secure.getString(GameEngine.instance.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
					// The uppercase MD5 of ANDROID_ID serves as the test device id for both the
					// SDK configuration and the GameEngine ad networks.
					String testDeviceId = md5Hex(deviceId).toUpperCase();
					testDeviceIds = new ArrayList<>();
					testDeviceIds.add(testDeviceId);
					GameEngine.logInfo("AdManager", "use debug mode");
					
					GameEngine.instance.adNetworks.addTestDevice(testDeviceId);
				}
			} catch (Exception e) {
				GameEngine.logException(e);
			}
			
			try {
				RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
				if (!Initializer.isRelease()) {
					configBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
				}
				if(testDeviceIds != null) {
					configBuilder.setTestDeviceIds(testDeviceIds);
				}
				
				MobileAds.setRequestConfiguration(configBuilder.build());
			}catch (Exception e){
				GameEngine.logException(e);
			}
			
			try {
				// applovin
				// Set the age restriction settings BEFORE initializing the SDK.
				if (!Initializer.isRelease()) {
					AppLovinPrivacySettings.setIsAgeRestrictedUser(true, GameEngine.instance.getActivity());
				}
				
				String sdkVersionName = AppLovinSdk.VERSION;
				int sdkVersionCode = AppLovinSdk.VERSION_CODE;
				GameEngine.logVerbose("AppLovin SDK", "Version " + sdkVersionName + " (" + String.valueOf(sdkVersionCode) + ")");
			}catch (Exception e) {
				GameEngine.logException(e);
			}
			
			try {
				GameEngine.logInfo("AdManager","init custom networks");
				GameEngine.instance.adNetworks.initCustomNetworks();
			}catch (Exception e) {
				GameEngine.logException(e);
			}
			
			GameEngine.logInfo("AdManager","init AdMob");
			// The completion callback reloads a visible banner that is not loading, logs adapter
			// states in debug builds, and only then sets sdkReady.
			MobileAds.initialize(GameEngine.instance.getActivity(),
					new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
							GameEngine.logInfo("AdManager","AdMob initialization complete");
							
							try {
								if ((bannerView != null)) {
									// reload ad to show it
									if( !bannerView.isLoading() && bannerView.getVisibility() == View.VISIBLE ) {
										loadBanner();
									}
								}
							}catch (Exception e){
								GameEngine.logException(e);
							}
							
							try {
								if(GameEngine.isDebugEnabled()){
									Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
									for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
										String adapterClass = entry.getKey();
										
										String description = entry.getValue().getDescription();
										String latency = String.valueOf(entry.getValue().getLatency()) + "ms";
										String state = "NOT_READY";
										if(entry.getValue().getInitializationState() == AdapterStatus.State.READY) state = "READY";
										
										GameEngine.logInfo("AdManager","Network state" +
												" => Network: " + adapterClass +
												" State:" + state +
												" Latency:" + latency +
												" Description:" + description);
									}
								}
							}catch (Exception e){
								GameEngine.logError("AdManager", "error while show status");
							}
							
							sdkReady = true;
						}
					});
		} catch (Exception e) {
			GameEngine.logException(e);
		}
		
		// The controller is built in a posted UI-thread task, so interstitial may still be null
		// right after initAds returns.
		if(interstitialUnitId.length() > 5) {
			GameEngine.instance.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Create the interstitial and set the adUnitId.
					try{
						GameEngine.logInfo("AdManager","init InterstitialAds");
						
						InterstitialAd newInterstitial = new InterstitialAd(GameEngine.instance.getActivity());
						newInterstitial.setAdUnitId(interstitialUnitId);
						
						interstitial = new InterstitialController(newInterstitial);
					}catch (Exception e) {
						GameEngine.logException(e);
					}
				}
			});
		}
		
		// A banner that is visible here is loaded at once, without waiting for sdkReady.
		if((bannerView != null)) {
			if(bannerView.getVisibility() == View.VISIBLE) {
				loadBanner();
			}
		}
	}
	
	/**
	 * Posts the load to the UI thread and skips it while a load is in progress; a null bannerView
	 * ends in the caught exception and is only logged.
	 */
	public void loadBanner() {
		GameEngine.instance.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					if (!bannerView.isLoading()) {
						bannerView.loadAd(AdManager.this.buildAdRequest());
					} else {
						GameEngine.logInfo("AdManager", "ad banner is already loading an ad");
					}
				}catch (Exception e){
					GameEngine.logException(e);
				}
			}
		});
	}
	
	/**
	 * Pauses the interstitial controller and the banner in separate try blocks, so one failing
	 * does not stop the other.
	 */
	public void pauseBanner(){
		GameEngine.logInfo("AdManager","pause ad view");
		
		try{
			if(interstitial != null){
				interstitial.onPause();
			}
		}catch (Exception e) {
			GameEngine.logException(e);
		}
		
		try {
			if (null != bannerView) {
				bannerView.pause();
			}
		}catch (Exception e){
			GameEngine.logException(e);
		}
	}
	
	/**
	 * Loads only when a banner exists, the SDK is ready, the view is visible, no load is running
	 * and bannerSuspended is clear; the failure retry takes this path.
	 */
	public void loadBannerIfNeeded(){
		if(bannerView == null){
			return;
		}
		
		if(!sdkReady){
			return;
		}
		
		try{
			if(bannerView.getVisibility() != View.VISIBLE){
				return;
			}
			
			if(bannerView.isLoading()){
				return;
			}
			
			if(bannerSuspended){
				return;
			}
			
			GameEngine.logInfo("AdManager","try to load banner");
			loadBanner();
		}catch (Exception e){
			GameEngine.logException(e);
		}
	}
	
	/**
	 * Requires a non-null parent, since it removes the banner from it; nulling bannerView makes
	 * attachBanner build a new AdView with a new listener at the current size.
	 */
	public void recreateBanner( RelativeLayout view , int position ) {
		
		if ( bannerView == null ) {
			return;
		}
		
		view.removeView(bannerView);
		
		bannerView.destroy();
		bannerView = null;
		
		attachBanner(view, position);
	}
	
	/**
	 * Resumes the interstitial controller, clears bannerSuspended, resumes the banner and reloads
	 * it when visible, then reapplies the mute state.
	 */
	public void resumeBanner(){
		GameEngine.logInfo("AdManager","resume ad view");
		
		try{
			if(interstitial != null){
				interstitial.onResume();
			}
		}catch (Exception e) {
			GameEngine.logException(e);
		}
		
		try {
			bannerSuspended = false;
			if (null != bannerView) {
				bannerView.resume();
				
				if(bannerView.getVisibility() == View.VISIBLE){
					loadBanner();
				}
			}
		
			setSoundOn(soundOn);
		}catch (Exception e){
			GameEngine.logException(e);
		}
	}
	
	// </editor-fold>
	
	public void requestInterstitial(int minDelayMs) {
		if(interstitial != null) {
			interstitial.requestShow(minDelayMs);
		}
	}
	
	// global setup
	public static void setSoundOn(boolean soundOn){
		AdManager.soundOn = soundOn;
		
		if(!sdkReady) return;
		
		try {
			MobileAds.setAppMuted(!soundOn);
		}catch (Exception e){
			GameEngine.logVerbose("AdManager", "ERROR " + e.getMessage());
		}
	}
	
	public static boolean isSdkReady(){
		return sdkReady;
	}
}
