package com.prirovio.launcher.core.iphone.jna.idevice.win;

/**
 * Device paths of the base app's files inside its container, as the file service of the
 * device sees them.
 */
public class WinDeviceLibrary {

	private static final String APPS_DIR = "/Documents/Pandora/apps/";

	/** The www folder of the app with the given appid, ending in "/". */
	public static String getWWWDir(String appid) {
		return APPS_DIR + appid + "/www/";
	}

	/** The folder that takes the refresh, restart, update and reset files, ending in "/". */
	public static String getDebugDir() {
		return APPS_DIR + ".debug/";
	}
}
