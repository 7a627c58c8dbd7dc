package unnamed;

import java.util.ArrayList;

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
		private final ArrayList<RenderSystem> buttons = new ArrayList<RenderSystem>();

		public void reset() {
			// Only hides; the buttons stay listed until clear().
			for (RenderSystem button : buttons)
				button.visible = false;
		}

		/** Forgets the buttons of a game that has ended. */
		void clear() {
			buttons.clear();
		}
	}

	public static final Registry registry = new Registry();

	private final Sprite icon;
	private Sprite background;
	private final Bounds bounds = new Bounds();
	private boolean visible = false;
	private int padding = 0;
	private Color color = new Color();
	/** The frame in which the button was last drawn. */
	private int drawnFrame = -2;

	public RenderSystem(String image) {
		icon = GameEngine.instance.getImage(image);
		// Every button joins the registry when made; only clear() removes it.
		registry.buttons.add(this);
	}

	public void setBackground(Sprite background) {
		this.background = background;
	}

	public void setBounds(int x, int y, int width, int height) {
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
	}

	public Bounds getBounds() {
		return bounds;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void draw() {
		if (!visible)
			return;
		GameEngine engine = GameEngine.instance;
		drawnFrame = engine.frameCount;
		// The tint also covers the background; setColorWhite afterwards keeps it off later draws.
		engine.setColorRgbaInt((int)(255*color.red), (int)(255*color.green), (int)(255*color.blue), (int)(255*color.alpha));
		if (background != null)
			engine.drawSpriteAtInt(background, bounds.x, bounds.y, bounds.width, bounds.height);
		// The icon is inset by padding on each side: 100 wide with padding 10 draws 80.
		engine.drawSprite(icon, bounds.x + padding, bounds.y + padding, bounds.width - 2*padding, bounds.height - 2*padding);
		engine.setColorWhite();
	}

	/** True in the frame the finger lifted inside the button, if it was shown and drawn in the frame before. */
	public boolean isClicked() {
		GameEngine engine = GameEngine.instance;
		int x = engine.getTouchX() - bounds.x;
		int y = engine.getTouchY() - bounds.y;
		// The previous-frame test drops a release on a button that was hidden or not drawn in the
		// frame the user saw.
		return visible && engine.releaseFrame && drawnFrame == engine.frameCount - 1
			&& x >= 0 && y >= 0 && x < bounds.width && y < bounds.height;
	}
}
