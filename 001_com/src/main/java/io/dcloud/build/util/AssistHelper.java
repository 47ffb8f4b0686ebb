package io.dcloud.build.util;

/**
 * Lets long assist computations give up once their request thread is interrupted.
 */
public class AssistHelper {

	/**
	 * Throws a TimeoutException when the current thread has been interrupted.
	 */
	public static void checkState() {
		if (Thread.currentThread().isInterrupted()) {
			throw new TimeoutException();
		}
	}
}
