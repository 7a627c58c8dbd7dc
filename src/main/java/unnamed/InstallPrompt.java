package unnamed;

/**
 * The instant app's prompt to install the full app.
 */
public class InstallPrompt {

	/**
	 * Reads GameEngine.instance, so call it only once the engine exists.
	 */
	public static void show() {
		GameEngine.instance.showInstallDialog("");
	}
}
