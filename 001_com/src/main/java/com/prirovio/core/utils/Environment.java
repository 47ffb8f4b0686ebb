package com.prirovio.core.utils;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;

/**
 * Sets an environment variable of this process, so that native libraries loaded afterwards (and
 * child processes started by native code) see it. System.getenv() keeps the values it had at
 * start: Java offers no way to change its copy.
 */
public class Environment {

	private interface CLibrary extends Library {
		int setenv(String name, String value, int overwrite);
	}

	private Environment() {
	}

	/** Returns true if the variable was set. */
	public static boolean setEnv(String name, String value) {
		try {
			if (PlatformUtil.isWindows()) {
				return Kernel32.INSTANCE.SetEnvironmentVariable(name, value);
			}
			CLibrary c = Native.load("c", CLibrary.class);
			return c.setenv(name, value, 1) == 0;
		} catch (Throwable t) {
			System.err.println("Environment.setEnv " + name + ": " + t);
			return false;
		}
	}
}
