package com.prirovio.launcher.core.idevice;

import com.sun.jna.Callback;

/**
 * Called by the native USB listener when the attached Android devices change.
 */
public interface IAndroidDeviceListHandler extends Callback {

	public void invoke(boolean changed);
}
