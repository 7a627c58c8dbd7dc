package unnamed;

/**
 * An off-screen picture: render(size, levelId) draws the level's preview into it through the game listener.
 */
public class Texture {

	public void render(int size, int levelId) {
	}

	public boolean isReady() {
		return false;
	}
}
