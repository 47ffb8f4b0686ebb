package com.prirovio.launcher.core.iphone;

/**
 * The iPhone launcher of macOS and Windows hosts, which reach devices through Apple's own
 * libraries.
 */
public class OS11HigherLauncher extends IPhoneLauncher {
}
