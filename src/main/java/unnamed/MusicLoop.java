package unnamed;

/**
 * A music asset played in a loop.
 */
public class MusicLoop {

	public MusicLoop(String name) {
	}

	public void play() {
	}

	public void pause() {
	}
}
