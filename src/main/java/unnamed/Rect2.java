package unnamed;

/**
 * A rectangle in screen or layout units: x, y and its size w, h.
 */
public class Rect2 {

	public int x = 0;
	public int y = 0;
	public int w = 0;
	public int h = 0;

	public Rect2() {
	}

	public Rect2(int x, int y, int w, int h) {
		set(x, y, w, h);
	}

	public void set(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public boolean contains(int px, int py) {
		// Left and top edges are inside, right and bottom outside: with x 10 and w 5, 15 is out.
		return px >= x && py >= y && px < x + w && py < y + h;
	}
}
