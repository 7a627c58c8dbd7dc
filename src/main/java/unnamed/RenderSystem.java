package unnamed;

/**
 * A button: an image on a background, drawn where its bounds say while it is visible; it answers a tap.
 */
public class RenderSystem {

	/** A button's place on the screen. */
	public static class Bounds {
		public int x;
		public int y;
		public int width;
		public int height;
	}

	/** All buttons, so that a screen can hide every one before it shows its own. */
	public static class Registry {
		public void reset() {
		}
	}

	public static final Registry registry = new Registry();

	public RenderSystem(String image) {
	}

	public void setBackground(Sprite background) {
	}

	public void setBounds(int x, int y, int width, int height) {
	}

	public Bounds getBounds() {
		return new Bounds();
	}

	public void setVisible(boolean visible) {
	}

	public void setPadding(int padding) {
	}

	public void setColor(Color color) {
	}

	public void draw() {
	}

	public boolean isClicked() {
		return false;
	}
}
