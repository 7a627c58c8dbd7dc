package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.util.Random;

/**
 * The engine the game runs on: images, drawing, touch, sound, preferences, and the services around the game.
 */
public class GameEngine {

	public static GameEngine instance;
	public GameListener gameListener;

	private static boolean debugEnabled = false;
	private static final Random random = new Random();

	private final GameActivity activity;
	private final SharedPreferences prefs;

	public GameEngine(GameActivity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences("game", 0);
		instance = this;
	}

	public GameActivity getActivity() {
		return activity;
	}

	public GameListener getGameListener() {
		return gameListener;
	}

	// ---- images and drawing ----

	public Sprite getImage(String name) {
		return null;
	}

	public void loadImage(String layer) {
	}

	public void loadImageLayer(String layer, int slot) {
	}

	public void initTextures(int count) {
	}

	public void drawSpriteAtInt(Sprite sprite, int x, int y, int w, int h) {
	}

	public void drawSprite(Sprite sprite, float x, float y, float w, float h) {
	}

	public void drawSpriteAt(Sprite sprite, float x, float y, float w, float h) {
	}

	public void drawSpriteRotated(Sprite sprite, int x, int y, int w, int h, float angle) {
	}

	public void drawSpriteRect(Sprite sprite, Rect2 rect) {
	}

	public void drawSpriteInRect(Sprite sprite, Rect2 rect) {
	}

	public void drawTexture(Texture texture, int x, int y, int w, int h) {
	}

	public void drawRect(int x, int y, int w, int h) {
	}

	public void drawTextFit(String text, int x, int y, int w, int h, int align) {
	}

	public void drawTextAligned(String text, int x, int y, int w, int h, int align) {
	}

	public void setFontSize(int size) {
	}

	public void setColorWhite() {
	}

	public void setColorRgbInt(int r, int g, int b) {
	}

	public void setColorRgbaInt(int r, int g, int b, int a) {
	}

	public void setColorUniform(float alpha) {
	}

	public void setDigit(Sprite sprite, int digit) {
	}

	public void initDigits() {
	}

	public void setCharSprite(char c, Sprite sprite) {
	}

	// ---- touch, screen and time ----

	public int getTouchState() {
		return 0;
	}

	public int getTouchX() {
		return -1;
	}

	public int getTouchY() {
		return -1;
	}

	public int getTouchXIndexed(int index) {
		return -1;
	}

	public int getTouchYIndexed(int index) {
		return -1;
	}

	public int getGameWidth() {
		return 0;
	}

	public int getAvailableHeight() {
		return 0;
	}

	public int getSafeTop() {
		android.view.DisplayCutout cutout = getCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}

	public int getSafeBottom() {
		android.view.DisplayCutout cutout = getCutout();
		return cutout == null ? 0 : cutout.getSafeInsetBottom();
	}

	/** The window's display cutout, or null when it has none (or the platform knows none, before API 28). */
	private android.view.DisplayCutout getCutout() {
		if (android.os.Build.VERSION.SDK_INT < 28)
			return null;
		android.view.WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	public double getElapsedMillis() {
		return 0;
	}

	public long getElapsedMillisLong() {
		return 0;
	}

	/** Today as yyyymmdd, e.g. 20240131. */
	public int getDateCode() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH);
	}

	public GameView getSocialView() {
		return null;
	}

	public boolean isResumed() {
		return false;
	}

	// ---- assets and sound ----

	public byte[] readAssetBytes(String name) {
		return new byte[0];
	}

	/** Loads the sound of that name and gives its handle. */
	public int getTextLayoutWidth(String name) {
		return 0;
	}

	/** Plays the sound with that handle. */
	public void setUiState(int handle) {
	}

	public void setUiLayout(int handle, int volume) {
	}

	// ---- preferences ----

	public void putPrefInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public int getPrefInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public int getPrefIntSaved(String key, int def, boolean saveDefault) {
		if (!prefs.contains(key) && saveDefault)
			putPrefInt(key, def);
		return getPrefInt(key, def);
	}

	public DataBuffer getPrefValue(String key, DataBuffer def) {
		String value = prefs.getString(key, null);
		return value == null ? def : new DataBuffer(Base64.decode(value, Base64.NO_WRAP));
	}

	public void putPrefString(String key, DataBuffer value) {
		prefs.edit().putString(key, Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)).apply();
	}

	// ---- services, driven by the activity ----

	/** Called by the activity once the game is created and setupAds() has run. */
	public void startServices() {
		// ads
		android.widget.RelativeLayout adLayout = new android.widget.RelativeLayout(activity);
		((android.view.ViewGroup) activity.getContentView()).addView(adLayout);
		adManager.initAds();
		adManager.attachBanner(adLayout, 1);

		// social and dialogs
		if (socialManager == null) {
			socialManager = new SocialManager();
			socialManager.initReviewManager();
		}
		socialManager.shouldShowRateDialog();
		InterstitialDialog.maybeShow();

		// scores
		scoreManager = new ScoreManager();
		scoreManager.initialize();
	}

	public void pauseServices() {
		// ads
		adManager.pauseBanner();

		// scores
		audioManager.unregister();
	}

	public void resumeServices() {
		// ads
		adManager.resumeBanner();

		// scores
		audioManager.register();
	}

	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		scoreManager.onActivityResult(requestCode, resultCode, data);
	}

	ScoreManager scoreManager;
	private final AudioManager audioManager = new AudioManager();

	// ---- ads, store and social ----

	/** Asks for an interstitial; when its rules let one show, it is shown after the request's delay. */
	public void requestAd(int commandId) {
		adManager.requestInterstitial(AD_SHOW_DELAY_MS);
		final AdManager.InterstitialController ad = adManager.interstitial;
		if (ad != null && ad.showPending) {
			new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					if (ad.showPending)
						ad.showInterstitial();
				}
			}, ad.minDelayMs);
		}
		gameListener.handleCommand(commandId);
	}

	private static final int AD_SHOW_DELAY_MS = 2000;

	public boolean canShowInterstitial() {
		return !isUnlocked() && getBillingManager().getProductCount() > 0;
	}

	public void showInterstitial() {
		activity.runOnUiThread(() -> {
			InterstitialDialog dialog = new InterstitialDialog(activity);
			dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			dialog.show();
		});
	}

	public boolean isUnlocked() {
		return getBillingManager().isUnlocked();
	}

	public boolean isNboUser() {
		return false;
	}

	public int getPlatform() {
		return 0;
	}

	public boolean isInstantVersion() {
		return android.os.Build.VERSION.SDK_INT >= 26 && activity.getPackageManager().isInstantApp();
	}

	public boolean isExitAllowed() {
		return true;
	}

	public void moveToBack() {
		activity.moveTaskToBack(true);
	}

	/** Kept for the process: its review flow, asked at one start, is shown at a later one. */
	static SocialManager socialManager;

	public void onSocialPost() {
		socialManager.shareApp();
	}

	public void showSocialOpen() {
		socialManager.showMoreGames(false, false);
	}

	public void onInstallSkip() {
		showInstallDialog("");
	}

	/** The platform's install of an instant app: the full app's store listing. */
	public void showInstallDialog(String message) {
		android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
				android.net.Uri.parse("market://details?id=" + activity.getPackageName()));
		intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
		activity.startActivity(intent);
	}

	public void initUtils() {
		AboutDialog.showAboutDialog();
	}

	BillingManager billingManager;

	public BillingManager getBillingManager() {
		return billingManager != null ? billingManager : (billingManager = new BillingManager(activity));
	}

	public void setBannerShown(boolean shown) {
		adManager.setBannerHidden(!shown);
	}

	public void setUserId(String key) {
		getBillingManager().setKey(key);
	}

	// ads: made by App.setupAds (setAppKey, then setAdIds), driven by the services and requestAd
	AdManager adManager;
	public AdNetworks adNetworks = new AdNetworks();
	private String adAppKey = "";

	public void setAppKey(String appKey) {
		adAppKey = appKey;
	}

	public void setAdIds(String bannerId, String interstitialId) {
		adManager = new AdManager(adAppKey, bannerId, interstitialId);
	}

	// ---- analytics ----

	public void sendEvent(int category, int action) {
	}

	public void sendEventWithTag(int category, int action, String tag) {
	}

	public void setScreenByCode(int code) {
	}

	public void setPageName(String name) {
	}

	public void showOverlay() {
	}

	// ---- window and settings ----

	public void setStatusBarColor(int r, int g, int b) {
	}

	public void setTag(String tag) {
	}

	public void setOrientation(int orientation) {
	}

	public void setFullscreen(boolean fullscreen) {
	}

	public void setScreenMode(int mode) {
	}

	public void setScreenListener(ScreenHandler handler) {
	}

	public void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	// ---- helpers ----

	public static String intToString(int value) {
		return Integer.toString(value);
	}

	public static int absInt(int value) {
		return Math.abs(value);
	}

	public static float absFloat(float value) {
		return Math.abs(value);
	}

	public static int minInt(int a, int b) {
		return Math.min(a, b);
	}

	public static float maxFloat(float a, float b) {
		return Math.max(a, b);
	}

	public static int clampInt(int min, int value, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	/** A random int from min to max, both included. */
	public static int randomInt(int min, int max) {
		return max <= min ? min : min + random.nextInt(max - min + 1);
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static boolean isMonkeyTest() {
		return false;
	}

	public static void logInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}

	public static void logVerbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void logException(Throwable e) {
		Log.e("GameEngine", "exception", e);
	}
}
