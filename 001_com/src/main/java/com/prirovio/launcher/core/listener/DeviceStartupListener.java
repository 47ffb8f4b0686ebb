/*
 * Boots mobile-device support at startup. It readies launcher tools, creates the Android launcher,
 * picks an iPhone launcher class from the host OS name and starts the ADB server. Then each
 * launcher begins watching its device list with DefaultMobileManager as listener, and the console
 * thread starts last. The launchers live in static fields shared by the public start methods and
 * getters, and every start method returns at once while LauncherTools.m_isColdBoot is set. Any
 * Throwable is printed and swallowed, so the remaining steps are skipped without error.
 */
package com.prirovio.launcher.core.listener;

import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.launcher.core.ios_sim.IOSSimulatorLauncher;
import com.prirovio.launcher.core.iphone.IPhoneLauncher;
import com.prirovio.launcher.core.iphone.OS11HigherLauncher;
import com.prirovio.launcher.tools.LauncherTools;

public class DeviceStartupListener {
	private static AndroidLauncher androidLauncher = null;
	private static IPhoneLauncher iPhoneLauncher = null;
	private static IOSSimulatorLauncher iOSSimulatorLauncher = null;

	public void earlyStartup() {
		try {
			LauncherTools.initTools();
			androidLauncher = new AndroidLauncher();
			androidLauncher.addLauncherListener(DefaultMobileManager.getInstance());

			String mOs = System.getProperty("os.name");
			String mOSBit = LauncherTools.m_OsBit;
			String mOSVersion = System.getProperty("os.version");
			// OS11HigherLauncher serves hosts whose os.name is exactly "Mac OS X" or contains
			// "Windows"; every other host gets the base IPhoneLauncher.
			if (mOs.equals("Mac OS X") || mOs.contains("Windows")) {
				iPhoneLauncher = new OS11HigherLauncher();
			} else {
				iPhoneLauncher = new IPhoneLauncher();
			}

			androidLauncher.startADBServer(true);

			// This local shadows the static field but holds the same instance built above, so the
			// shutdown hook targets the launcher that started the ADB server.
			AndroidLauncher androidLauncher = DeviceStartupListener.getAndroidLauncher();
			startAndroidLauncher();
			addShutdownHook(androidLauncher);
			startIPhoneLauncher();
			startIOSSimulatorLauncher();

			ConsoleThreadStartup consoleThreadStartup = new ConsoleThreadStartup();
			consoleThreadStartup.earlyStartup();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void startIPhoneLauncher() {
		if (LauncherTools.m_isColdBoot) {
			return;
		}
		IPhoneLauncher iPhoneLauncher = getIPhoneLauncher();
		if (iPhoneLauncher != null) {
			iPhoneLauncher.addLauncherListener(DefaultMobileManager.getInstance());
			iPhoneLauncher.listeningDeviceList();
		}
	}

	public static void startAndroidLauncher() {
		if (LauncherTools.m_isColdBoot) {
			return;
		}
		// The launcher is created here only when earlyStartup has not built one, and the shutdown
		// hook is registered for that new instance alone, so an existing launcher does not get a
		// second hook.
		if (androidLauncher == null) {
			androidLauncher = new AndroidLauncher();
			addShutdownHook(androidLauncher);
		}
		androidLauncher.addLauncherListener(DefaultMobileManager.getInstance());
		androidLauncher.listeningDeviceList();
	}
	
	public static void startIOSSimulatorLauncher() {
		if (LauncherTools.m_isColdBoot) {
			return;
		}
		if (!PlatformUtil.isMac()) {
			return;
		}
		if (iOSSimulatorLauncher == null) {
			iOSSimulatorLauncher = new IOSSimulatorLauncher();
		}
		iOSSimulatorLauncher.addLauncherListener(DefaultMobileManager.getInstance());
		iOSSimulatorLauncher.listeningDeviceList();
	}
	

	/**
	 * On JVM exit the captured launcher first stops its jobs, then kills the ADB server.
	 */
	private static void addShutdownHook(final AndroidLauncher androidLauncher) {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				androidLauncher.stopJobs();
				androidLauncher.killADBServer(true);
			}
		}));
	}

	public static AndroidLauncher getAndroidLauncher() {
		return androidLauncher;
	}

	public static IPhoneLauncher getIPhoneLauncher() {
		return iPhoneLauncher;
	}
	
	public static IOSSimulatorLauncher getIOSSimulatorLauncher() {
		return iOSSimulatorLauncher;
	}
}
