/*
 * Holds two public int values, x and y, both zero by default.
 */
package unnamed;

public class IntPair {
	
	public int x = 0;
	public int y = 0;
	
	public IntPair() {
		
	}
	
	public IntPair(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
