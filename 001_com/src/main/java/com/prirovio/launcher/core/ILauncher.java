package com.prirovio.launcher.core;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A launcher drives one kind of device: installs the base app, pushes project files, starts,
 * stops and follows the app.
 */
public interface ILauncher {

	/**
	 * Source map contents by map file name, filled while files are pushed and read to map device
	 * log lines back to sources.
	 */
	public static final Map<String, String> sourceMap = Collections.synchronizedMap(new HashMap<String, String>());

	/** Whether a package is installed on its own, outside a run. */
	public void setInsatallPackageDirect(boolean flag);

	/** Whether the device tools run. */
	public boolean checkDriver() throws OperateException;

	/** Connects to the device; later calls act on it. */
	public void connect(Mobile selectedMobile) throws OperateException;

	/** Whether the app is on the device in the wanted version. */
	public boolean isAppExists(Apps targetApp) throws OperateException;

	/** Installs the app's base package. */
	public void installApplication(Apps targetApp) throws OperateException;

	/** Removes the app's pushed files from the device. */
	public void deletePackage(Apps targetApp) throws OperateException;

	/** Pushes all of the app's files. */
	public void pushPackage(Apps targetApp) throws OperateException;

	/** Pushes the given files of the app's output folder. */
	public void pushResources(Apps targetApp, String[] changeFiles) throws OperateException;

	/** Pushes one file to its path relative to the app's root. */
	public void pushResource(Apps targetApp, String resourcePath, String path, String relativePath) throws OperateException;

	/** Tells the running app to restart or refresh. */
	public void sendRestartCmd(Apps targetApp) throws OperateException;

	/** Tells the running app which files to reload. */
	public void wirteRefreshFile(Apps targetApp, String targetPath, Set<String> refrences) throws OperateException;

	/** Starts the app. */
	public void startApplication(Apps targetApp) throws OperateException;

	/** Stops the app. */
	public void stopApplication(Apps targetApp) throws OperateException;

	/** Starts the app for debugging through the proxy. */
	public void debugApplication(Apps targetApp, String proxyinfo) throws OperateException;

	/** Follows the app's log and prints it to the console. */
	public void getApplicationLog(Apps targetApp) throws OperateException;

	/** Stops following the log and clears it. */
	public void clearApplicationLog(Apps targetApp) throws OperateException;

	/** Deletes one file of the app on the device. */
	public void deleteResource(Apps targetApp, String resourcePath, String relativePath) throws OperateException;

	/** Sets the listener told of devices and printed lines. */
	public void addLauncherListener(IMobileListener listener);

	/** The app that runs the project, or null. */
	public Apps getTestApp(Project project);

	/** Starts watching for devices. */
	public void listeningDeviceList();

	/** The devices found now. */
	public List<Mobile> getMachineList();

	/** Whether to warn that the app caches its pages. */
	public void setNeedWarnCache(boolean cached);

	/** The pages that devtools can debug, by device. */
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile currentMobile) throws OperateException;

	/** A host address of the given ones that the device reaches. */
	public String testIp(List<String> ips) throws OperateException;

	/** The run that uses this launcher. */
	public void setHMobileDeviceLauncher(HMobileDeviceLauncher hMobileDeviceLauncher);
}
