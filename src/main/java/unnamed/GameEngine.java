package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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
		this.prefs = activity.getSharedPreferences("game", Context.MODE_PRIVATE);
		// The newest engine becomes the static instance that GameClock reaches, so a recreated
		// activity replaces it.
		instance = this;
	}

	public GameActivity getActivity() {
		return activity;
	}

	public GameListener getGameListener() {
		return gameListener;
	}

	// ---- images and drawing ----

	/** The loaded image layers by slot, each a map from image name to sprite. */
	private final ArrayList<HashMap<String, Sprite>> layers = new ArrayList<HashMap<String, Sprite>>();

	/** Finds the image in the loaded layers; null when no layer holds it. */
	public Sprite getImage(String name) {
		// Slots are searched in order, so a name in a lower slot hides the same name in a higher
		// one.
		for (HashMap<String, Sprite> layer : layers)
			if (layer != null && layer.containsKey(name))
				return layer.get(name);
		return null;
	}

	public void loadImage(String layer) {
		loadImageLayer(layer, 0);
	}

	/** Loads every image of the asset folder layer into the slot, replacing what it held. */
	public void loadImageLayer(String layer, int slot) {
		// Grows the list so the slot exists; slots never loaded stay null and getImage skips them.
		initImageLayers(slot + 1);
		HashMap<String, Sprite> images = new HashMap<String, Sprite>();
		try {
			for (String file : activity.getAssets().list(layer)) {
				InputStream in = activity.getAssets().open(layer + "/" + file);
				// The image name is the file name without its extension, e.g. "tile.png" gives
				// "tile".
				images.put(file.substring(0, file.lastIndexOf('.')), new Sprite(BitmapFactory.decodeStream(in)));
				in.close();
			}
		} catch (IOException e) {
			logException(e);
		}
		// After a read error the slot still gets the images loaded before the error.
		layers.set(slot, images);
	}

	/** Makes room for count image layers. */
	public void initImageLayers(int count) {
		while (layers.size() < count)
			layers.add(null);
	}

	/** The canvas drawn on: the back buffer, or a texture while it renders. */
	private Canvas canvas;
	private Bitmap backBuffer;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint fill = new Paint();
	private final RectF dst = new RectF();
	private int color = 0xFFFFFFFF;

	/** Gives the game view's size: a new back buffer. */
	void resize(int w, int h) {
		backBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Replaced on every size change; the old picture is lost, but each frame redraws
		// everything.
		canvas = new Canvas(backBuffer);
	}

	Bitmap getBackBuffer() {
		return backBuffer;
	}

	/** Draws the listener's board preview of the level into the bitmap. */
	void renderOffscreen(Bitmap bitmap, int levelId) {
		// The screen canvas is swapped out only for the preview call, so the preview's draws go
		// into the bitmap.
		Canvas screen = canvas;
		canvas = new Canvas(bitmap);
		gameListener.drawLevelPreview(levelId);
		canvas = screen;
	}

	public void drawSpriteAtInt(Sprite sprite, int x, int y, int w, int h) {
		drawSpriteAt(sprite, x, y, w, h);
	}

	/** Draws the sprite as large as fits the box, keeping its shape, centred. */
	public void drawSprite(Sprite sprite, float x, float y, float w, float h) {
		// Example: a 100x50 sprite in a 200x200 box scales by 2 to 200x100 and sits 50 down.
		float scale = Math.min(w/sprite.getWidth(), h/sprite.getHeight());
		float sw = sprite.getWidth()*scale;
		float sh = sprite.getHeight()*scale;
		drawSpriteAt(sprite, x + (w - sw)/2, y + (h - sh)/2, sw, sh);
	}

	/** Draws the sprite stretched over the box. */
	public void drawSpriteAt(Sprite sprite, float x, float y, float w, float h) {
		dst.set(x, y, x + w, y + h);
		// The paint carries the tint and alpha of the last setColor call.
		canvas.drawBitmap(sprite.bitmap, null, dst, paint);
	}

	/** Draws the sprite over the box, turned by angle degrees about its centre. */
	public void drawSpriteRotated(Sprite sprite, int x, int y, int w, int h, float angle) {
		// save and restore limit the rotation to this one sprite.
		canvas.save();
		canvas.rotate(angle, x + w/2f, y + h/2f);
		drawSpriteAt(sprite, x, y, w, h);
		canvas.restore();
	}

	public void drawSpriteRect(Sprite sprite, Rect2 rect) {
		drawSpriteAt(sprite, rect.x, rect.y, rect.w, rect.h);
	}

	public void drawSpriteInRect(Sprite sprite, Rect2 rect) {
		drawSprite(sprite, rect.x, rect.y, rect.w, rect.h);
	}

	public void drawTexture(Texture texture, int x, int y, int w, int h) {
		drawSpriteAt(texture.sprite, x, y, w, h);
	}

	/** Fills the box with the current colour. */
	public void drawRect(int x, int y, int w, int h) {
		// This fills with the whole colour, alpha included, rather than tinting.
		fill.setColor(color);
		canvas.drawRect(x, y, x + w, y + h, fill);
	}

	/** Draws the text with the char sprites as large as fits the box; align 0 left, 1 centre, 2 right. */
	public void drawTextFit(String text, int x, int y, int w, int h, int align) {
		float width = 0;
		for (int i = 0; i < text.length(); i++)
			width += charWidth(chars.get(text.charAt(i)), h);
		// Text only shrinks: text narrower than the box keeps full height. Example: 300 wide in a
		// 150 box draws at half height, centred vertically.
		float scale = width > w ? w/width : 1;
		// For centre the spare width is split in 2; for right all of it goes before the text.
		float px = x + (align == 0 ? 0 : (w - width*scale)/(align == 1 ? 2 : 1));
		float py = y + h*(1 - scale)/2;
		for (int i = 0; i < text.length(); i++) {
			Sprite sprite = chars.get(text.charAt(i));
			float cw = charWidth(sprite, h*scale);
			if (sprite != null)
				drawSpriteAt(sprite, px, py, cw, h*scale);
			px += cw;
		}
	}

	/** Width of a char sprite drawn h high; a char without a sprite is half as wide as high. */
	private static float charWidth(Sprite sprite, float h) {
		return sprite == null ? h/2 : sprite.getWidth()*h/sprite.getHeight();
	}

	/** Draws the text like drawTextFit, in the middle half of the box's height. */
	public void drawTextAligned(String text, int x, int y, int w, int h, int align) {
		// Example: a box 40 high gets text 20 high, starting 10 down.
		drawTextFit(text, x, y + h/4, w, h/2, align);
	}

	public void setFontSize(int size) {
	}

	public void setColorWhite() {
		setColorRgbaInt(255, 255, 255, 255);
	}

	public void setColorRgbInt(int r, int g, int b) {
		setColorRgbaInt(r, g, b, 255);
	}

	/** Following draws are tinted by the colour (multiplied) and take its alpha. */
	public void setColorRgbaInt(int r, int g, int b, int a) {
		// r, g, b and a must each be 0 to 255, because a larger value spills into the next
		// channel.
		int argb = a << 24 | r << 16 | g << 8 | b;
		// Skips the work, including a new filter, when the colour is unchanged.
		if (argb == color)
			return;
		color = argb;
		paint.setAlpha(a);
		// Pure white needs no filter; any other colour, made opaque, multiplies the sprite's
		// pixels.
		paint.setColorFilter((argb & 0xFFFFFF) == 0xFFFFFF ? null : new PorterDuffColorFilter(argb | 0xFF000000, PorterDuff.Mode.MULTIPLY));
	}

	public void setColorAlpha(float alpha) {
		// alpha runs from 0 to 1, e.g. 0.5 gives 127.
		setColorRgbaInt(255, 255, 255, (int)(alpha*255));
	}

	private final Sprite[] digits = new Sprite[12];
	private final HashMap<Character, Sprite> chars = new HashMap<Character, Sprite>();

	public void setDigit(Sprite sprite, int digit) {
		// digit is 0 to 11; initDigits reads these slots.
		digits[digit] = sprite;
	}

	/** Slots 0 to 9 become the chars '0' to '9', slot 10 ':' and slot 11 '-'. */
	public void initDigits() {
		// This copies the slots as they are now, so a later setDigit does not change the chars.
		for (int i = 0; i < 10; i++)
			chars.put((char)('0' + i), digits[i]);
		chars.put(':', digits[10]);
		chars.put('-', digits[11]);
	}

	public void setCharSprite(char c, Sprite sprite) {
		chars.put(c, sprite);
	}

	// ---- touch, screen and time ----

	/** 1 while a finger is down, else 0. */
	public int getTouchState() {
		return view.down ? 1 : 0;
	}

	public int getTouchX() {
		return view.touchX;
	}

	public int getTouchY() {
		return view.touchY;
	}

	public int getTouchXIndexed(int index) {
		// Only one touch is tracked, so the index is ignored.
		return view.touchX;
	}

	public int getTouchYIndexed(int index) {
		return view.touchY;
	}

	public int getGameWidth() {
		return view.getWidth();
	}

	public int getAvailableHeight() {
		return view.getHeight();
	}

	public int getSafeTop() {
		DisplayCutout cutout = getCutout();
		return cutout == null ? 0 : cutout.getSafeInsetTop();
	}

	public int getSafeBottom() {
		DisplayCutout cutout = getCutout();
		return cutout == null ? 0 : cutout.getSafeInsetBottom();
	}

	/** The window's display cutout, or null when it has none (or the platform knows none, before API 28). */
	private DisplayCutout getCutout() {
		if (Build.VERSION.SDK_INT < 28)
			return null;
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	private final long startMillis = SystemClock.uptimeMillis();

	public double getElapsedMillis() {
		return getElapsedMillisLong();
	}

	public long getElapsedMillisLong() {
		// Uptime stops during deep sleep, so the game clock does not count that time.
		return SystemClock.uptimeMillis() - startMillis;
	}

	/** Today as yyyymmdd, e.g. 20240131. */
	public int getDateCode() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		return c.get(java.util.Calendar.YEAR) * 10000 + (c.get(java.util.Calendar.MONTH) + 1) * 100 + c.get(java.util.Calendar.DAY_OF_MONTH);
	}

	GameView view;
	/** True once the game's onCreate has run. */
	boolean created = false;
	/** Frames drawn so far. */
	int frameCount = 0;
	/** True in the frame in which the finger lifted. */
	boolean releaseFrame = false;

	/** One frame: queued events, the touch, then the game's update drawing into the back buffer. */
	void frame() {
		view.runEvents();
		// The touch state from before takeTouches shows whether the finger lifted in this frame,
		// so the game also sees the release.
		boolean wasDown = view.down;
		view.takeTouches();
		releaseFrame = wasDown && !view.down;
		if (view.down || releaseFrame)
			gameListener.handleTouch();
		setColorWhite();
		// Cleared to opaque black before update, so the game draws each frame from scratch.
		backBuffer.eraseColor(0xFF000000);
		gameListener.update();
		frameCount++;
		view.invalidate();
	}

	public GameView getGameView() {
		return view;
	}

	public boolean isResumed() {
		return activity.resumed;
	}

	// ---- assets and sound ----

	/** The asset's bytes; none when it can't be read. */
	public byte[] readAssetBytes(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = activity.getAssets().open(name);
			byte[] buf = new byte[8192];
			// On a read error the bytes read so far are returned; if the asset can't be opened,
			// none are.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
		} catch (IOException e) {
			logException(e);
		}
		return out.toByteArray();
	}

	private SoundPool sounds;
	private final HashMap<Integer, Float> volumes = new HashMap<Integer, Float>();
	/** The music, paused with the activity. */
	MusicLoop music;

	/** Loads the sound of that name and gives its handle. */
	public int loadSound(String name) {
		if (sounds == null)
			sounds = new SoundPool.Builder().setMaxStreams(4).build();
		try (AssetFileDescriptor fd = activity.getAssets().openFd("sounds/" + name + ".wav")) {
			return sounds.load(fd, 1);
		} catch (IOException e) {
			logException(e);
			// 0 means the file could not be opened.
			return 0;
		}
	}

	/** Plays the sound with that handle. */
	public void playSound(int handle) {
		Float volume = volumes.get(handle);
		// A sound without setSoundVolume plays at full volume.
		float v = volume == null ? 1 : volume;
		logDebug("Sound", "play " + handle);
		sounds.play(handle, v, v, 1, 0, 1);
	}

	/** Sets that sound's volume in percent. */
	public void setSoundVolume(int handle, int volume) {
		// Example: 50 becomes 0.5.
		volumes.put(handle, volume/100f);
	}

	/** Frees the sounds, the music, the ads and the store connection when the activity ends. */
	void release() {
		if (sounds != null)
			sounds.release();
		if (music != null)
			music.release();
		adManager.destroy();
		getBillingManager().client.endConnection();
	}

	// ---- preferences ----

	public void putPrefInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public int getPrefInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public int getPrefIntSaved(String key, int def, boolean saveDefault) {
		// The default is written only when the key is absent and saveDefault is set.
		if (!prefs.contains(key) && saveDefault)
			putPrefInt(key, def);
		return getPrefInt(key, def);
	}

	public DataBuffer getPrefBuffer(String key, DataBuffer def) {
		String value = prefs.getString(key, null);
		// Decoded with the same NO_WRAP flag that putPrefBuffer encodes with; an absent key
		// returns def itself.
		return value == null ? def : new DataBuffer(Base64.decode(value, Base64.NO_WRAP));
	}

	public void putPrefBuffer(String key, DataBuffer value) {
		prefs.edit().putString(key, Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)).apply();
	}

	// ---- services, driven by the activity ----

	/** Called by the activity once the game is created and setupAds() has run. */
	public void startServices() {
		// ads
		RelativeLayout adLayout = new RelativeLayout(activity);
		((ViewGroup) activity.getContentView()).addView(adLayout);
		// The banner's layout was added to the root after the game view, so it lies over the game.
		adManager.initAds();
		adManager.attachBanner(adLayout, 1);

		// social and dialogs
		if (socialManager == null) {
			// Made once per process, so a recreated activity keeps the same social manager.
			socialManager = new SocialManager();
			socialManager.initReviewManager();
		}
		socialManager.shouldShowRateDialog();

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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		scoreManager.onActivityResult(requestCode, resultCode, data);
	}

	ScoreManager scoreManager;
	private final AudioManager audioManager = new AudioManager();

	// ---- ads, store and social ----

	/** Asks for an interstitial; when its rules let one show, it is shown after the request's delay. */
	public void requestAd(int commandId) {
		adManager.requestInterstitial(AD_SHOW_DELAY_MS);
		final AdManager.InterstitialController ad = adManager.interstitial;
		// The delayed run shows the ad only if it is still pending when the run fires.
		if (ad != null && ad.showPending) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					if (ad.showPending)
						ad.showInterstitial();
				}
			}, ad.minDelayMs);
		}
		// The command runs at once, whether or not an ad follows.
		gameListener.handleCommand(commandId);
	}

	private static final int AD_SHOW_DELAY_MS = 2000;

	public boolean canShowInterstitial() {
		// No ads once the game is unlocked, nor before the store has returned the product's
		// details.
		return !isUnlocked() && getBillingManager().getProductCount() > 0;
	}

	public void showInterstitial() {
		// The dialog is made and shown on the UI thread.
		activity.runOnUiThread(() -> {
			InterstitialDialog dialog = new InterstitialDialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
		// Instant apps exist only from API 26.
		return Build.VERSION.SDK_INT >= 26 && activity.getPackageManager().isInstantApp();
	}

	public boolean isExitAllowed() {
		return true;
	}

	public void moveToBack() {
		activity.moveTaskToBack(true);
	}

	/** Kept for the process: its review flow, asked at one start, is shown at a later one. */
	static SocialManager socialManager;

	public void shareApp() {
		socialManager.shareApp();
	}

	public void showMoreGames() {
		socialManager.showMoreGames(false, false);
	}

	public void showInstallPrompt() {
		showInstallDialog("");
	}

	/** The platform's install of an instant app: the full app's store listing. */
	public void showInstallDialog(String message) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		activity.startActivity(intent);
	}

	public void showAbout() {
		AboutDialog.showAboutDialog();
	}

	BillingManager billingManager;

	public BillingManager getBillingManager() {
		// Made on first use; its constructor connects to the store and queries the product's
		// details.
		return billingManager != null ? billingManager : (billingManager = new BillingManager(activity));
	}

	public void setBannerShown(boolean shown) {
		adManager.setBannerHidden(!shown);
	}

	public void setUserId(String key) {
		// The key given here is the one BillingManager checks purchase signatures with.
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
		// The app key is read here, so setAppKey must come first.
		adManager = new AdManager(adAppKey, bannerId, interstitialId);
	}

	// ---- analytics ----

	public void sendEvent(int category, int action) {
		logInfo("Analytics", "event " + category + " " + action);
	}

	public void sendEventWithTag(int category, int action, String tag) {
		logInfo("Analytics", "event " + category + " " + action + " " + tag);
	}

	public void setScreenByCode(int code) {
		// Screen codes are sent as decimal text.
		if (screenHandler != null)
			screenHandler.onScreen(intToString(code));
	}

	public void setPageName(String name) {
		if (screenHandler != null)
			screenHandler.onScreen(name);
	}

	/** Hides the system bars over the game again when it runs full screen. */
	public void showOverlay() {
		// With immersive sticky, bars shown by a swipe hide again by themselves.
		if (fullscreen)
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	// ---- window and settings ----

	private boolean fullscreen = false;
	private ScreenHandler screenHandler;

	public void setStatusBarColor(int r, int g, int b) {
		// The colour is always opaque: alpha is forced to 255.
		activity.getWindow().setStatusBarColor(0xFF000000 | r << 16 | g << 8 | b);
	}

	public void setTag(String tag) {
	}

	/** 0 portrait, else landscape. */
	public void setOrientation(int orientation) {
		activity.setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		if (fullscreen)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void setScreenMode(int mode) {
	}

	public void setScreenListener(ScreenHandler handler) {
		screenHandler = handler;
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

	public static int clampInt(int min, int value, int max) {
		// The arguments come in the order min, value, max.
		return value < min ? min : (value > max ? max : value);
	}

	/** A random int from min to max, both included. */
	public static int randomInt(int min, int max) {
		// The nextInt bound is the count of values, so 1 to 6 gives 6; when max is not above min,
		// min is returned.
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
