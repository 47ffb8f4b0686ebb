package com.prirovio.core.utils;

import java.util.Locale;

/** Which operating system the back end runs on, from the os.name property. */
public class PlatformUtil {

	public static enum PlatformOs {
		WINDOWS, MAC, LINUX, OTHER
	}

	/** The operating system of this JVM. */
	public static PlatformOs platform = detect(System.getProperty("os.name", ""));

	private PlatformUtil() {
	}

	static PlatformOs detect(String osName) {
		String name = osName.toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return PlatformOs.WINDOWS;
		}
		if (name.startsWith("mac") || name.startsWith("darwin")) {
			return PlatformOs.MAC;
		}
		if (name.startsWith("linux")) {
			return PlatformOs.LINUX;
		}
		return PlatformOs.OTHER;
	}

	public static boolean isWindows() {
		return platform == PlatformOs.WINDOWS;
	}

	public static boolean isMac() {
		return platform == PlatformOs.MAC;
	}

	public static boolean isLinux() {
		return platform == PlatformOs.LINUX;
	}
}
