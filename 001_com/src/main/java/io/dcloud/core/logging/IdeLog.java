package io.dcloud.core.logging;

/**
 * The back end's log. Everything goes to stderr: in pipe mode stdout carries the protocol (and
 * both streams are redirected to the log file under the app-data folder).
 */
public class IdeLog {

	private IdeLog() {
	}

	/**
	 * Logs an error with its stack trace.
	 *
	 * @param plugin
	 *            the reporting plug-in; unused, callers pass null
	 */
	public static void logError(Object plugin, Throwable t) {
		if (t == null) {
			return;
		}
		synchronized (System.err) {
			System.err.println("[ERROR] " + t);
			t.printStackTrace(System.err);
		}
	}

	public static void logError(Throwable t) {
		logError(null, t);
	}

	/** Logs an error message. */
	public static void logError(Object plugin, String message) {
		System.err.println("[ERROR] " + message);
	}

	/** Logs an informational message. */
	public static void logInfo(Object plugin, String message) {
		System.err.println("[INFO] " + message);
	}
}
