package com.prirovio.launcher.core.factory;

import com.prirovio.core.Platform;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.android.Android11Launcher;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.ios_sim.IOSSimulatorLauncher;
import com.prirovio.launcher.core.iphone.IOS13HigherLauncher;
import com.prirovio.launcher.core.iphone.IPhoneLauncher;
import com.prirovio.launcher.core.iphone.OS11HigherLauncher;
import com.prirovio.launcher.core.wp.WindowPhoneLauncher;

/**
 * Builds a new launcher for each call, by platform and, for a mobile, by its OS version.
 */
public class LauncherFactory {

	/**
	 * A launcher for the mobile: Android 11 and up get their own; iOS 13 and up, and on hosts
	 * without Apple's libraries every iPhone, are reached through the mdb tool.
	 */
	public static ILauncher buildLauncher(Mobile selectedMobile) {
		Platform platform = selectedMobile.getPlatform();
		String version = selectedMobile.getOSVersion();
		if (platform == Platform.ANDROID && toFloat(version) >= 11) {
			return new Android11Launcher();
		}
		if ((platform == Platform.IPHONE || platform == Platform.IPAD)
				&& (!hasAppleLibraries() || version != null && toFloat(version.split("\\.")[0]) >= 13)) {
			return new IOS13HigherLauncher();
		}
		return buildLauncher(platform);
	}

	/** A launcher for the platform; iPhones get OS11HigherLauncher on Mac and Windows hosts. */
	public static ILauncher buildLauncher(Platform platform) {
		if (platform == Platform.IOS_SIMULATOR) {
			return new IOSSimulatorLauncher();
		}
		if (platform == Platform.WINDOWPHONE) {
			return new WindowPhoneLauncher();
		}
		if (platform == Platform.IPHONE || platform == Platform.IPAD) {
			return hasAppleLibraries() ? new OS11HigherLauncher() : new IPhoneLauncher();
		}
		return new AndroidLauncher();
	}

	/** Mac and Windows hosts have Apple's device libraries. */
	private static boolean hasAppleLibraries() {
		String os = System.getProperty("os.name");
		return os.equals("Mac OS X") || os.contains("Windows");
	}

	/** As the launchers read Android versions: "8.1" gives 8.1, "8.1.0" gives 0. */
	private static float toFloat(String version) {
		try {
			return Float.parseFloat(version);
		} catch (Exception e) {
			return 0;
		}
	}
}
