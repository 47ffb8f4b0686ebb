package com.prirovio.launcher.core.iphone.jna.idevice.win;

/**
 * A service or AFC connection that an IDeviceLibrary opens and takes back in its file calls.
 */
public class AFCConnection {
}
