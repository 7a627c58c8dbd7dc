package unnamed;

import java.util.ArrayList;

/**
 * A value animated over time between keyframes, from start() on.
 */
public class Tween {

	private final boolean smooth;
	/** Keyframes: time in ms, value. */
	private final ArrayList<float[]> keys = new ArrayList<float[]>();
	private long startMillis = -1;

	/** smooth eases in and out between keyframes, else the value moves linearly. */
	public Tween(boolean smooth) {
		this.smooth = smooth;
	}

	public void addKeyframe(int timeMillis, float value, int easing) {
		// Keyframes must be added in rising time order; getValue takes the first later key.
		keys.add(new float[] { timeMillis, value });
	}

	public void addValue(int timeMillis, float value) {
		addKeyframe(timeMillis, value, 0);
	}

	public void setKeyValue(int index, float value) {
		keys.get(index)[1] = value;
	}

	public void start() {
		startMillis = GameEngine.instance.getElapsedMillisLong();
	}

	private float time() {
		// Before start() time is Float.MAX_VALUE, so isRunning is false and getValue gives the
		// last value.
		return startMillis < 0 ? Float.MAX_VALUE : GameEngine.instance.getElapsedMillisLong() - startMillis;
	}

	public boolean isRunning() {
		// Needs at least one keyframe; the last keyframe's time ends the run.
		return time() < keys.get(keys.size() - 1)[0];
	}

	/** The value at this time since start(); the last value once done. */
	public float getValue() {
		float t = time();
		float[] prev = keys.get(0);
		for (float[] key : keys) {
			if (t < key[0]) {
				// Keys (0, 0) and (100, 10) at t 25: f is 0.25 and the value 2.5; smooth makes f
				// 0.15625 and the value 1.5625.
				float f = (t - prev[0])/(key[0] - prev[0]);
				if (smooth)
					f = f*f*(3 - 2*f);
				return prev[1] + (key[1] - prev[1])*f;
			}
			prev = key;
		}
		return prev[1];
	}
}
