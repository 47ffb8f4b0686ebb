package com.prirovio.launcher.core.iphone.jna.idevice;

import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * Told by an IDeviceLibrary when a device is plugged in or removed. The info may be null.
 */
public interface IDeviceNotificationHandler {

	void onDeviceConnected(IDevice device, PList info);

	void onDeviceDisconnected(IDevice device, PList info);
}
