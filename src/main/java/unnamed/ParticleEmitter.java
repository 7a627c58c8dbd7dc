package unnamed;

/**
 * A burst of particles from one point, drawn while it runs.
 */
public class ParticleEmitter {

	public void setMinSize(int size) {
	}

	public void setMaxSize(int size) {
	}

	public void setImage(String image) {
	}

	public void setLifetime(int millis) {
	}

	public void setColor(Color color) {
	}

	public void setCount(int count) {
	}

	public void emitAt(int x, int y) {
	}

	public boolean isRunning() {
		return false;
	}

	public void reset() {
	}

	public void draw() {
	}
}
