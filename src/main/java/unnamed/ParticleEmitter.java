package unnamed;

/**
 * A burst of particles from one point, drawn while it runs.
 */
public class ParticleEmitter {

	private int minSize = 0;
	private int maxSize = 0;
	private int lifetime = 0;
	private int count = 0;
	private Sprite image;
	private Color color = new Color();
	/** Per particle: how far it moves in x and y over its life, and its size. */
	private float[][] particles = new float[0][];
	private int x;
	private int y;
	/**
	 * -1 means not started: isRunning stays false until emitAt.
	 */
	private long startMillis = -1;

	public void setMinSize(int size) {
		minSize = size;
	}

	public void setMaxSize(int size) {
		maxSize = size;
	}

	public void setImage(String image) {
		this.image = GameEngine.instance.getImage(image);
	}

	public void setLifetime(int millis) {
		lifetime = millis;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** Starts a burst at the point: particles fly out in every direction. */
	public void emitAt(int x, int y) {
		this.x = x;
		this.y = y;
		// Reads count now; a later setCount only changes the next burst.
		particles = new float[count][];
		for (int i = 0; i < count; i++) {
			double angle = 2*Math.PI*Math.random();
			// Travel is half to all of maxSize: with maxSize 40 a particle ends 20 to 40 units
			// out.
			double distance = maxSize*(0.5 + Math.random()/2);
			particles[i] = new float[] { (float)(Math.cos(angle)*distance), (float)(Math.sin(angle)*distance),
				(float)(minSize + (maxSize - minSize)*Math.random()) };
		}
		startMillis = GameEngine.instance.getElapsedMillisLong();
	}

	public boolean isRunning() {
		return startMillis >= 0 && GameEngine.instance.getElapsedMillisLong() - startMillis < lifetime;
	}

	public void reset() {
		startMillis = -1;
	}

	/** Draws the particles where they are now, fading out over the lifetime. */
	public void draw() {
		// Also guards the division below: with lifetime 0 isRunning is false.
		if (!isRunning())
			return;
		GameEngine engine = GameEngine.instance;
		// t goes from 0 to below 1: particles move out linearly while alpha falls towards 0.
		float t = (engine.getElapsedMillisLong() - startMillis)/(float)lifetime;
		engine.setColorRgbaInt((int)(255*color.red), (int)(255*color.green), (int)(255*color.blue), (int)(255*color.alpha*(1 - t)));
		// p[2]/2 centers each square sprite on its particle's point.
		for (float[] p : particles)
			engine.drawSpriteAt(image, x + p[0]*t - p[2]/2, y + p[1]*t - p[2]/2, p[2], p[2]);
		engine.setColorWhite();
	}
}
