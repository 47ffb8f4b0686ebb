package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * A device handed out by an IDeviceLibrary's notification handler.
 */
public interface IDevice {

	/** Frees the native handle; the device must not be used afterwards. */
	void releaseDevice();

	/** The device's lockdown values (DeviceName, UniqueDeviceID, ProductVersion...), or null. */
	PList getDeviceInfo();

	boolean enterRecovery();
}
