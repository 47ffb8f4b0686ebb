package com.prirovio.launcher.core.idevice;

import com.sun.jna.Library;

/**
 * The native USB listener library (LauncherTools.LIBRARY_PATH), bound with JNA.
 */
public interface ICommonToolLibrary extends Library {

	public void addNotificationHandler(IAndroidDeviceListHandler handler);

	public void removeNotificationHandler();
}
