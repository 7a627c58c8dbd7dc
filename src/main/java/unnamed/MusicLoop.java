package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * A music asset played in a loop.
 */
public class MusicLoop {

	MediaPlayer player = new MediaPlayer();

	/** Prepares the asset music/name.wav; without it the loop stays silent. */
	public MusicLoop(String name) {
		try (AssetFileDescriptor fd = GameEngine.instance.getActivity().getAssets().openFd("music/" + name + ".wav")) {
			player.setDataSource(fd);
			player.setLooping(true);
			player.prepare();
		} catch (Exception e) {
			// On any failure the player is released and set to null; play and pause then do
			// nothing.
			GameEngine.logException(e);
			player.release();
			player = null;
		}
		// Registers itself as the engine's music even when loading failed.
		GameEngine.instance.music = this;
	}

	public void play() {
		if (player != null && !player.isPlaying())
			player.start();
	}

	public void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	void release() {
		if (player != null)
			player.release();
		// A second call finds player null and does nothing.
		player = null;
	}
}
