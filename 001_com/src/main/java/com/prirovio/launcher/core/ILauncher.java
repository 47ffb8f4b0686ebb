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

	public void setInsatallPackageDirect(boolean flag);

	public boolean checkDriver() throws OperateException;

	public void connect(Mobile selectedMobile) throws OperateException;

	public boolean isAppExists(Apps targetApp) throws OperateException;

	public void installApplication(Apps targetApp) throws OperateException;

	public void deletePackage(Apps targetApp) throws OperateException;

	public void pushPackage(Apps targetApp) throws OperateException;

	public void pushResources(Apps targetApp, String[] changeFiles) throws OperateException;

	public void pushResource(Apps targetApp, String resourcePath, String path, String relativePath) throws OperateException;

	public void sendRestartCmd(Apps targetApp) throws OperateException;

	public void wirteRefreshFile(Apps targetApp, String targetPath, Set<String> refrences) throws OperateException;

	public void startApplication(Apps targetApp) throws OperateException;

	public void stopApplication(Apps targetApp) throws OperateException;

	public void debugApplication(Apps targetApp, String proxyinfo) throws OperateException;

	public void getApplicationLog(Apps targetApp) throws OperateException;

	public void clearApplicationLog(Apps targetApp) throws OperateException;

	public void deleteResource(Apps targetApp, String resourcePath, String relativePath) throws OperateException;

	public void addLauncherListener(IMobileListener listener);

	public Apps getTestApp(Project project);

	public void listeningDeviceList();

	public List<Mobile> getMachineList();

	public void setNeedWarnCache(boolean cached);

	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile currentMobile) throws OperateException;

	public String testIp(List<String> ips) throws OperateException;

	public void setHMobileDeviceLauncher(HMobileDeviceLauncher hMobileDeviceLauncher);
}
