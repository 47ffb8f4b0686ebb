package com.prirovio.launcher.core.idevice;

import com.prirovio.launcher.tools.LauncherTools;
import com.sun.jna.Native;

import java.io.File;

/**
 * Loads the native USB listener library once.
 */
public class CommonToolLibraryRegistry {

	private static ICommonToolLibrary library;

	/** The library, or null where LauncherTools.LIBRARY_PATH is missing or cannot be loaded. */
	public static synchronized ICommonToolLibrary getDeviceLibrary() {
		if (library == null && LauncherTools.LIBRARY_PATH != null && new File(LauncherTools.LIBRARY_PATH).isFile()) {
			try {
				library = Native.load(LauncherTools.LIBRARY_PATH, ICommonToolLibrary.class);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return library;
	}
}
