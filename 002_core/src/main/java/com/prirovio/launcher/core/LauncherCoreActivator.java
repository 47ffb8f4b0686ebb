package com.prirovio.launcher.core;

import com.prirovio.console.core.ConsoleActivator;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.remotesource.RemoteSouorceActivator;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the launch core plug-in: starts the device watch and the console server, and the
 * console and remote source activators that this bundle holds.
 */
public class LauncherCoreActivator implements BundleActivator {

	public static final String PLUGIN_ID = "com.prirovio.launcher.core";

	private final ConsoleActivator console = new ConsoleActivator();
	private final RemoteSouorceActivator remoteSource = new RemoteSouorceActivator();

	@Override
	public void start(BundleContext context) throws Exception {
		new DeviceStartupListener().earlyStartup();
		console.start(context);
		remoteSource.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		remoteSource.stop(context);
		console.stop(context);
	}
}
