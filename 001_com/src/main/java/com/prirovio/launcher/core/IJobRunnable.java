package com.prirovio.launcher.core;

/**
 * Told the outcome of a device scan.
 */
public interface IJobRunnable {

	/** The scan found devices. */
	public void hasDevices();

	/** The scan found none. */
	public void isRunnabled();
}
