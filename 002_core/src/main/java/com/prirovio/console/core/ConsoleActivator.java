package com.prirovio.console.core;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the console plug-in: a launcher registers here, under its hash code, to print to
 * the console client process (ConsoleLauncher) that connects to the console server.
 */
public class ConsoleActivator implements BundleActivator {

	/** Class path of the console client process: the code that holds ConsoleLauncher. */
	public static String MAIN_LAUNCHER_PATH = codePath();

	private static ConsoleActivator plugin;

	public static ConsoleActivator getDefault() {
		return plugin;
	}

	private static String codePath() {
		try {
			return new File(ConsoleLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception e) {
			return ".";
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
	}

	/** Registers the listener under its hash code, which also becomes the next console's id. */
	public void addConsoleListener(IConsoleListener listener) {
		ConsoleTools.addConsoleListener(String.valueOf(listener.hashCode()), listener);
	}

	public MessageQueue getMessageQueue(IConsoleListener listener) {
		return ConsoleTools.getMessageQueue(listener);
	}

	public void removeConsoleListener(IConsoleListener listener) {
		ConsoleTools.removeConsoleListener(listener);
	}
}
