package com.aptana.core;

/**
 * Stand-in for the host IDE's core plug-in, which is not served: only the instance that log
 * calls name as their source.
 */
public class CorePlugin {

	private static final CorePlugin plugin = new CorePlugin();

	public static CorePlugin getDefault() {
		return plugin;
	}
}
