package com.prirovio.launcher.core;

import com.prirovio.console.core.ConsoleActivator;
import com.prirovio.language.LanguageServer;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.remotesource.RemoteSouorceActivator;

import java.io.File;
import java.net.URL;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the launch core plug-in: sets the install folder (the framework's install area), the
 * translation file under it and the app-data folder (the bundle's data folder), then starts the
 * device watch and the console server, and the console and remote source activators that this
 * bundle holds.
 */
public class LauncherCoreActivator implements BundleActivator {

	public static final String PLUGIN_ID = "com.prirovio.launcher.core";

	private final ConsoleActivator console = new ConsoleActivator();
	private final RemoteSouorceActivator remoteSource = new RemoteSouorceActivator();

	@Override
	public void start(BundleContext context) throws Exception {
		LanguageServer.installDir = new File(new URL(context.getProperty("osgi.install.area")).getFile()).getPath();
		CTranslate.m_TranslateFilePath = LanguageServer.installDir + "/plugins/ls/i18n.ts.json";
		LanguageServer.setAppData(context.getDataFile("").getPath());
		System.setProperty("user.appdata", LanguageServer.appDataDir);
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
