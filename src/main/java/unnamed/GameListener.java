package unnamed;

/**
 * The game that runs on the engine: the engine calls it for each frame, touch, key and life-cycle step.
 */
public abstract class GameListener {

	public abstract void update();

	public abstract void drawBackground();

	/** Draws the board preview of a level into the texture that is being rendered. */
	public abstract void drawLevelPreview(int levelId);

	public abstract void handleCommand(int commandId);

	public abstract boolean isInGame();

	public abstract void handleTouch();

	/**
	 * The activity sends back as keyIndex 0 with keyState 1 while isInGame is true.
	 */
	public abstract void onButton(int keyIndex, int keyState);

	public abstract void onResume();

	public abstract void onCreate();

	/**
	 * Called on every size change, after onCreate on the first one.
	 */
	public abstract void onResize(int width, int height);

	public abstract void onPause();

	public abstract GameListener createGame();

	public abstract void setupAds();

	public boolean canShowAds() {
		return true;
	}

	public void onAccelerationChanged(float x, float y, float z) {
	}
}
