package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * Callback for IDeviceLibrary.addLookupApplicationsNotificationHandler.
 */
public interface ILookupApplicationsNotificationHandler {
}
