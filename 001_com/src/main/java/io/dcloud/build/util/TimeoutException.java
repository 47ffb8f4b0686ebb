package io.dcloud.build.util;

/**
 * Thrown when an assist request has run out of time and is abandoned.
 */
public class TimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {
		super("assist timeout");
	}
}
