// Stands in for androidx.work.Logger: the work library's log, over android.util.Log.
package androidx.work;

import android.util.Log;

public class Logger {
	private static final Logger logger = new Logger();

	public static String tagWithPrefix(String tag) {
		String prefixed = "WM-" + tag;
		return prefixed.length() > 23 ? prefixed.substring(0, 23) : prefixed;
	}

	public static Logger get() {
		return logger;
	}

	/**
	 * Always logs; the library's logger drops messages below its level.
	 */
	public void debug(String tag, String message, Throwable... throwables) {
		Log.d(tag, message, throwables.length > 0 ? throwables[0] : null);
	}

	public void warning(String tag, String message, Throwable... throwables) {
		Log.w(tag, message, throwables.length > 0 ? throwables[0] : null);
	}
}
