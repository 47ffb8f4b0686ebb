package com.prirovio.launcher.core.iphone.jna.idevice;

/**
 * Progress callback of the IDeviceLibrary install, transfer and uninstall calls.
 */
public interface IScheduleHandler {
}
