package io.dcloud.core.util;

/**
 * Measures how long the steps of a content-assist run take. Each call to {@link #getTimeLog()}
 * starts a new clock; {@link #logTaskCostTime(String, boolean)} prints the time since the start
 * (or since the last reset) to stderr. Printing is off unless the system property
 * {@code timelog} is "true" or {@link #enabled} is set.
 */
public class TimeLogUtils {

	/** Whether logTaskCostTime prints anything. */
	public static volatile boolean enabled = Boolean.getBoolean("timelog");

	private long start;

	private TimeLogUtils() {
		start = System.nanoTime();
	}

	/** A new clock, started now. */
	public static TimeLogUtils getTimeLog() {
		return new TimeLogUtils();
	}

	/**
	 * Prints "[time] task: N ms" with the time since the start or the last reset.
	 *
	 * @param task
	 *            what was measured
	 * @param reset
	 *            true to restart the clock, so the next call measures the next step only
	 */
	public void logTaskCostTime(String task, boolean reset) {
		long now = System.nanoTime();
		if (enabled) {
			System.err.println("[time] " + task + ": " + (now - start) / 1000000L + " ms");
		}
		if (reset) {
			start = now;
		}
	}
}
