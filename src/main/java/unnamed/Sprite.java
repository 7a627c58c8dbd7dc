package unnamed;

import android.graphics.Bitmap;

/**
 * An image the engine draws: a bitmap and its drawing mode.
 */
public class Sprite {

	public Bitmap bitmap;
	public int mode = 0;

	public Sprite(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getWidth() {
		// A null bitmap counts as size 0 instead of failing.
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	public int getHeight() {
		return bitmap != null ? bitmap.getHeight() : 0;
	}
}
