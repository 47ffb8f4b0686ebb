package com.prirovio.launcher.ui;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the launch UI plug-in (launch configuration type, tabs and shortcut).
 */
public class LauncherActivator implements BundleActivator {

	private static LauncherActivator plugin;

	public static LauncherActivator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
	}
}
