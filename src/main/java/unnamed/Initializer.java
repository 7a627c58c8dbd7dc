package unnamed;

import android.content.pm.ApplicationInfo;

/**
 * Facts about the build the services read when they start.
 */
public class Initializer {

	/** True unless the app is a debuggable build. */
	public static boolean isRelease() {
		// Any build without FLAG_DEBUGGABLE counts as release; other flag bits are ignored.
		return (GameEngine.instance.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
	}
}
