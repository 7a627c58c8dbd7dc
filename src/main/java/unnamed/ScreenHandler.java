package unnamed;

/**
 * Hears which screen the game shows and reports it to the analytics service.
 */
public class ScreenHandler {

	public void onScreen(String name) {
		// Analytics here is only this log line under the tag Analytics.
		GameEngine.logInfo("Analytics", "screen " + name);
	}
}
