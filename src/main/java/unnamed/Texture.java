package unnamed;

import android.graphics.Bitmap;

/**
 * An off-screen picture: render(size, levelId) draws the level's preview into it through the game listener.
 */
public class Texture {

	Sprite sprite;

	public void render(int size, int levelId) {
		// A new square ARGB bitmap on each call: size 64 gives 64x64 pixels.
		sprite = new Sprite(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
		GameEngine.instance.renderOffscreen(sprite.bitmap, levelId);
	}

	/**
	 * True from the first render on.
	 */
	public boolean isReady() {
		return sprite != null;
	}
}
