package unnamed;

/**
 * A value animated over time between keyframes, from start() on.
 */
public class Tween {

	public Tween(boolean smooth) {
	}

	public void addKeyframe(int timeMillis, float value, int easing) {
	}

	public void addValue(int timeMillis, float value) {
	}

	public void setKeyValue(int index, float value) {
	}

	public void start() {
	}

	public boolean isRunning() {
		return false;
	}

	public float getValue() {
		return 0;
	}
}
