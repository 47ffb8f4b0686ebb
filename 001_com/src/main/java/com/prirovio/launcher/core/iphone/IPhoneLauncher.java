/*
 * Drives iPhones and iPads over USB through a device library that this class builds only on Linux;
 * on other hosts library() throws an OperateException that asks to stop the run. Devices the
 * library reports go into a static uuid-to-device map and into LauncherCore, and the listener
 * hears of them. connect then records the target whose uuid looks up that device. Install goes
 * over the afc service, while the other file operations and the log reads each open the app's
 * container through house_arrest. getApplicationLog starts a job that rereads the log file every
 * second until clearApplicationLog stops it.
 */
package com.prirovio.launcher.core.iphone;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.Platform;
import com.prirovio.core.plist.PListParserFactory;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.language.Workbench;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.IDevice;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceLibrary;
import com.prirovio.launcher.core.iphone.jna.idevice.IDeviceNotificationHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.linux.LinuxDeviceLibrary;
import com.prirovio.launcher.core.iphone.jna.idevice.win.AFCConnection;
import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDeviceLibrary;
import com.prirovio.launcher.core.iphone.util.plist.PList;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Launcher for iPhones and iPads on USB. Devices are watched through the host's device library
 * (libimobiledevice on Linux); the base app is installed through it, and its files are written,
 * read and removed in the app's container through the library's file service.
 */
public class IPhoneLauncher implements ILauncher, IDeviceNotificationHandler {

	/** Port of the remote debug proxy's device list. */
	private static final int DEBUG_PROXY_PORT = 9221;
	/**
	 * Name of the log file inside the log folder that getLogFileDir derives from the app's www
	 * folder.
	 */
	private static final String LOG_FILE = "hb.log";
	/**
	 * Static, so every launcher instance sees the devices that any instance's notification handler
	 * recorded; it is synchronized because the log job and the device callbacks can reach it from
	 * different threads.
	 */
	private static final Map<String, IDevice> devices = Collections.synchronizedMap(new HashMap<String, IDevice>());
	private static IDeviceLibrary deviceLibrary;

	protected Mobile mobileTarget;
	protected Job logJob;
	public boolean isStoped = false;
	private IMobileListener listener;

	/** The device library of this host: libimobiledevice on Linux, none elsewhere. */
	private static synchronized IDeviceLibrary getDeviceLibrary() {
		// Built once, on the first call on Linux. On other hosts it stays null, checkDriver
		// answers false and listeningDeviceList watches nothing.
		if (deviceLibrary == null && com.sun.jna.Platform.isLinux()) {
			deviceLibrary = new LinuxDeviceLibrary();
		}
		return deviceLibrary;
	}

	private IDeviceLibrary library() throws OperateException {
		IDeviceLibrary library = getDeviceLibrary();
		if (library == null) {
			// needStop is true, so a missing library ends the run; custom mode only decides which
			// text is shown.
			throw new OperateException(DefaultMobileManager.isCustom() ? Messages.IPhoneLauncher_CustomOpen_Write_File_Service_Failed
					: Messages.IPhoneLauncher_Open_Write_File_Service_Failed, true);
		}
		return library;
	}

	private IDevice device() {
		// Null when no target is set, or when its device was never reported or has been unplugged.
		return mobileTarget == null ? null : devices.get(mobileTarget.getUuid());
	}

	/** The file service connection of the app's container. */
	private AFCConnection container(IDeviceLibrary library) {
		// A new container connection is opened on each call, so every push, delete, read or
		// refresh works through its own connection.
		return library.addStartHouseArrestServiceHandler(device(), "com.apple.mobile.house_arrest");
	}

	@Override
	public void setInsatallPackageDirect(boolean flag) {
	}

	@Override
	public boolean checkDriver() throws OperateException {
		return getDeviceLibrary() != null;
	}

	@Override
	public void connect(Mobile mobile) throws OperateException {
		mobileTarget = mobile;
		IDevice device = device();
		if (device != null) {
			// An unknown device is skipped without error, but the target is still recorded.
			library().handleConnect(device, true);
		}
	}

	@Override
	public boolean isAppExists(Apps app) throws OperateException {
		return false;
	}

	@Override
	public void installApplication(Apps app) throws OperateException {
		IDeviceLibrary library = library();
		AFCConnection afc = library.addStartServiceHandler(device(), "com.apple.afc");
		// The package at the base path is first transferred over the afc connection and then
		// installed, with no progress handler for either step.
		library.addAMDeviceTransferApplicationHandler(afc, app.getBasePath(), null);
		library.addAMDeviceInstallApplicationHandler(afc, app.getBasePath(), null);
	}

	@Override
	public void deletePackage(Apps app) throws OperateException {
		IDeviceLibrary library = library();
		library.addAFCRemovePathHandler(container(library), WinDeviceLibrary.getWWWDir(app.getAppid()), app.getId(), null, app);
	}

	@Override
	public void pushPackage(Apps app) throws OperateException {
		IDeviceLibrary library = library();
		// Writes the whole output folder into the app's www folder inside its container.
		library.addAFCFileRefWriteHandler(container(library), WinDeviceLibrary.getWWWDir(app.getAppid()), app.getProjectOutputDir(), app);
	}

	@Override
	public void pushResources(Apps app, String[] changeFiles) throws OperateException {
		// changeFiles is not used, so every change pushes the whole output folder again.
		pushPackage(app);
	}

	@Override
	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath) throws OperateException {
		IDeviceLibrary library = library();
		library.addAFCFileWriteHandler(container(library), app.getId(), resourcePath, targetPath,
				HMobileDeviceLauncher.getFileReference(app.getProject(), resourceRefPath), app);
	}

	@Override
	public void sendRestartCmd(Apps app) throws OperateException {
		IDeviceLibrary library = library();
		library.sendRestartCmd(container(library), app);
	}

	@Override
	public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		IDeviceLibrary library = library();
		// The refresh file goes to the .debug/.debug path under the app's www folder.
		library.addWirteRefreshFile(container(library), targetPath, WinDeviceLibrary.getWWWDir(app.getAppid()) + ".debug/.debug", refrences, app);
	}

	@Override
	public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
		IDeviceLibrary library = library();
		library.addAFCRemovePathHandler(container(library), targetPath, app.getId(),
				HMobileDeviceLauncher.getFileReference(app.getProject(), resourceRefPath), app);
	}

	/** The app is opened on the device by hand; the pushed files make it reload. */
	@Override
	public void startApplication(Apps app) throws OperateException {
	}

	@Override
	public void stopApplication(Apps app) throws OperateException {
	}

	@Override
	public void debugApplication(Apps app, String proxyinfo) throws OperateException {
	}

	/** Reads the app's log file every second and prints what was added. */
	@Override
	public void getApplicationLog(final Apps app) throws OperateException {
		final IDeviceLibrary library = library();
		final int[] index = new int[] { 0 };
		// index is a one-element array so that the job, which runs again and again, and the
		// handler it creates on each run share one count of the bytes already printed.
		logJob = new Job("获取日志") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (monitor.isCanceled() || isStoped) {
					return Status.CANCEL_STATUS;
				}
				try {
					library.addAFCFileReadHandler(container(library), getLogFilePath(app), getLogHandler(index, app, monitor));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// After each read, whether it failed or not, the job schedules itself again one
				// second later, until it is canceled or stopped.
				schedule(1000);
				return Status.OK_STATUS;
			}
		};
		// A system job, which Eclipse keeps out of the user's progress views.
		logJob.setSystem(true);
		logJob.schedule();
	}

	@Override
	public void clearApplicationLog(Apps app) throws OperateException {
		if (logJob != null) {
			logJob.cancel();
		}
		// A run already under way prints no more lines, and the next run ends at once.
		isStoped = true;
	}

	public String getLogFileDir(Apps app) {
		String www = WinDeviceLibrary.getWWWDir(app.getAppid());
		// Swaps the trailing www/ of the www folder for log/, so "a/b/www/" becomes "a/b/log/";
		// this needs the www folder to end in www/.
		return www.substring(0, www.length() - "www/".length()) + "log/";
	}

	public String getDebugPath() {
		return WinDeviceLibrary.getDebugDir();
	}

	protected String getLogFilePath(Apps app) {
		return getLogFileDir(app) + LOG_FILE;
	}

	/**
	 * Prints log lines to the console. readBytes takes the whole log file and passes on the complete
	 * lines after index[0], the count of bytes already read.
	 */
	public IApplicationLogHandler getLogHandler(final int[] index, final Apps app, final IProgressMonitor monitor) {
		return new IApplicationLogHandler() {
			@Override
			public void readLine(String line) {
				if (!monitor.isCanceled() && !isStoped) {
					printLogLine(line);
				}
			}

			@Override
			public void readBytes(byte[] bytes) {
				// A file shorter than what was already read is taken as replaced or cut, so
				// reading starts over from byte 0.
				if (bytes.length < index[0]) {
					index[0] = 0;
				}
				int end = bytes.length - 1;
				// Walks back to the last CRLF and leaves end on its LF; a partial line after it
				// waits for a later pass.
				while (end > index[0] && !(bytes[end] == '\n' && bytes[end - 1] == '\r')) {
					end--;
				}
				if (end <= index[0]) {
					return;
				}
				// The text stops before the CR. For "ab CR LF cd CR LF ef" with index 0, end stops
				// at 7, the text is bytes 0 to 5 ("ab", CRLF, "cd"), index becomes 8, and "ef" is
				// printed once its own CRLF arrives.
				String text = new String(bytes, index[0], end - 1 - index[0], StandardCharsets.UTF_8);
				index[0] = end + 1;
				for (String line : text.split("\r\n")) {
					readLine(line);
				}
			}
		};
	}

	/** As the simulator prints its log: cloud function requests go to the workbench, "[ERROR]" lines print as errors. */
	private void printLogLine(String log) {
		// Drops blank lines, lines holding that run of four characters, and lines that name both
		// Vue and weex.
		if (StringUtil.isBlank(log) || log.contains("\ufffd\ufffd\ufffd\ufffd") || (log.contains("Vue") && log.contains("weex"))) {
			return;
		}
		// The tag checks below see the line as transSourceMapLog has rewritten it.
		log = HMobileDeviceLauncher.transSourceMapLog(log, sourceMap);
		String type = log.contains("[aliyun-request]") ? "aliyun" : log.contains("[tcb-request]") ? "tcb" : null;
		// Adding the type's length plus 10 skips the whole opening tag: "[tcb-request]" is 13
		// characters, 3 plus 10, so the JSON starts right after it.
		int start = type == null ? -1 : log.indexOf("[" + type + "-request]") + type.length() + 10;
		int end = type == null ? -1 : log.indexOf("[/" + type + "-request]");
		// Without a closing tag, end is -1, which is below start, so the line is printed like any
		// other.
		if (type != null && end >= start) {
			try {
				Map<?, ?> param = new Gson().fromJson(log.substring(start, end), Map.class);
				// String.valueOf turns a missing key into the text "null" instead of failing.
				Workbench.addRequestLogTask(type, String.valueOf(param.get("requestId")), String.valueOf(param.get("functionName")),
						String.valueOf(param.get("spaceId")), (IPrintlnable) listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (listener instanceof IPrintlnable) {
			// The exception without a message, passed beside the line, marks the line as an error
			// for the console.
			if (log.startsWith("[ERROR]")) {
				((IPrintlnable) listener).printlnToConsole(log, new OperateException(null));
			} else {
				((IPrintlnable) listener).printlnToConsole(log);
			}
		}
	}

	@Override
	public void addLauncherListener(IMobileListener listener) {
		// Only one listener is kept; a later call replaces it.
		this.listener = listener;
	}

	/**
	 * The base app, or the custom one in custom mode, read from its package: the bundle id from
	 * the app's Info.plist, the appid (and a custom app's version) from its www/manifest.json.
	 */
	@Override
	public Apps getTestApp(Project project) {
		boolean custom = DefaultMobileManager.isCustom();
		String ipa = custom ? DefaultMobileManager.getCustomPackageFile().getAbsolutePath() : LauncherTools.IPHONE_BASE;
		try (ZipFile zip = new ZipFile(ipa)) {
			ZipEntry info = null;
			for (ZipEntry e : Collections.list(zip.entries())) {
				// Only an Info.plist directly inside a .app folder under Payload matches. With
				// several matches the last one found wins; with none, info stays null and the
				// catch below returns null.
				if (e.getName().matches("Payload/[^/]+\\.app/Info\\.plist")) {
					info = e;
				}
			}
			Map<String, Object> plist = PListParserFactory.parse(LauncherTools.getFileByZipEntry(zip, info));
			// The .app folder's name, such as "X.app", becomes the package name and the base for
			// the manifest and control.xml lookups.
			String appDir = info.getName().split("/")[1];
			ZipEntry manifest = LauncherTools.getZipEntry(zip, "Payload/" + appDir + "/", "/www/manifest.json");
			JsonObject json = new JsonParser().parse(IOUtil.read(zip.getInputStream(manifest))).getAsJsonObject();
			// A custom package carries its version in the manifest's version.name; the standard
			// base uses the version that LauncherTools holds.
			String version = custom ? json.getAsJsonObject("version").get("name").getAsString() : LauncherTools.IPHONE_BASE_VERSION;
			String inner = LauncherTools.getBaseInnerVersionByZipEntry(zip, LauncherTools.getZipEntry(zip, "Payload/" + appDir + "/", "/control.xml"));
			Apps app = new Apps((String) plist.get("CFBundleIdentifier"), appDir, json.get("id").getAsString(), project, ipa, version, inner);
			app.setCustomPackage(custom);
			return app;
		} catch (Exception e) {
			e.printStackTrace();
			if (listener instanceof IPrintlnable) {
				((IPrintlnable) listener).printlnToConsole(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Error_RunFaild + ipa,
						new OperateException(null));
			}
			return null;
		}
	}

	/** Starts watching devices: plugged-in ones join LauncherCore and are told to the listener. */
	@Override
	public void listeningDeviceList() {
		try {
			IDeviceLibrary library = getDeviceLibrary();
			if (library != null) {
				// Registers this launcher so that the library calls onDeviceConnected and
				// onDeviceDisconnected. Throwable is caught because a failed native load raises an
				// Error, not an Exception.
				library.addNotificationHandler(this);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceConnected(IDevice device, PList info) {
		if (info == null) {
			return;
		}
		// String.valueOf turns any missing key into the text "null"; the icon is left empty.
		Mobile mobile = new Mobile(String.valueOf(info.get("DeviceName")), "");
		mobile.setUuid(String.valueOf(info.get("UniqueDeviceID")));
		mobile.setOSVersion(String.valueOf(info.get("ProductVersion")));
		mobile.setModel(String.valueOf(info.get("ProductType")));
		mobile.setPlatform("iPad".equals(info.get("DeviceClass")) ? Platform.IPAD : Platform.IPHONE);
		// The device is mapped before the listener hears of the mobile, so a connect call made
		// from connected already finds it. On a replug, the map takes the new device while
		// addMobile keeps the earlier equal Mobile.
		devices.put(mobile.getUuid(), device);
		LauncherCore.addMobile(mobile);
		if (listener != null) {
			listener.connected(mobile);
		}
	}

	@Override
	public void onDeviceDisconnected(IDevice device, PList info) {
		String uuid = info == null ? null : String.valueOf(info.get("UniqueDeviceID"));
		// The native device is released only when its uuid was mapped.
		IDevice gone = uuid == null ? null : devices.remove(uuid);
		if (gone != null) {
			gone.releaseDevice();
		}
		// The list is copy-on-write, so removing from it inside this loop is allowed; each
		// matching mobile is removed by uuid and reported to the listener.
		for (Mobile mobile : LauncherCore.getMobileList()) {
			if (mobile.getUuid() != null && mobile.getUuid().equals(uuid)) {
				LauncherCore.removeMobile(uuid, mobile.getPlatform());
				if (listener != null) {
					listener.disConnected(mobile);
				}
			}
		}
	}

	@Override
	public List<Mobile> getMachineList() {
		// Lists iPhones first and then iPads, whatever their status.
		List<Mobile> list = new ArrayList<Mobile>(LauncherCore.getMachineList(Platform.IPHONE));
		list.addAll(LauncherCore.getMachineList(Platform.IPAD));
		return list;
	}

	@Override
	public void setNeedWarnCache(boolean cached) {
	}

	/**
	 * The pages of every device that the remote debug proxy lists, by device uuid; the proxy is
	 * started first if it isn't running.
	 */
	@Override
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile currentMobile) throws OperateException {
		// Starts the debug proxy first when LauncherTools holds no process for it.
		if (LauncherTools.REMOTE_DEBUG_PROCESS == null) {
			LauncherTools.startRemoteDebug();
		}
		Map<String, List<RemoteDebugObject>> result = new HashMap<String, List<RemoteDebugObject>>();
		try {
			// The proxy's own /json lists devices, each with a url whose /json lists that device's
			// pages. A device is added to the result only after all its pages are read.
			for (JsonElement d : getJson("127.0.0.1:" + DEBUG_PROXY_PORT)) {
				JsonObject device = d.getAsJsonObject();
				List<RemoteDebugObject> pages = new ArrayList<RemoteDebugObject>();
				for (JsonElement p : getJson(device.get("url").getAsString())) {
					JsonObject page = p.getAsJsonObject();
					RemoteDebugObject obj = new RemoteDebugObject();
					String frontend = text(page, "devtoolsFrontendUrl");
					obj.setDevtoolsFrontendUrl(frontend);
					if (frontend != null && frontend.indexOf('?') > 0) {
						obj.setUri("chrome-devtools://devtools/bundled/inspector.html" + frontend.substring(frontend.indexOf('?')));
					}
					obj.setRemoteFilePath(text(page, "url"));
					obj.setId(text(page, "id"));
					obj.setTitle(text(page, "title"));
					obj.setWebSocketDebuggerUrl(text(page, "webSocketDebuggerUrl"));
					obj.setPid(text(device, "deviceId"));
					pages.add(obj);
				}
				result.put(text(device, "deviceId"), pages);
			}
		} catch (Exception e) {
			// Any failure ends the walk and returns the devices finished so far.
			e.printStackTrace();
		}
		return result;
	}

	private static JsonArray getJson(String hostPort) throws IOException {
		URLConnection connection = new URL("http://" + hostPort + "/json").openConnection();
		connection.setConnectTimeout(3000);
		// Connecting may take up to 3 seconds, and each read up to 30.
		connection.setReadTimeout(30000);
		return new JsonParser().parse(IOUtil.read(connection.getInputStream())).getAsJsonArray();
	}

	private static String text(JsonObject object, String key) {
		// Returns null for a missing key or a JSON null.
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
	}

	@Override
	public String testIp(List<String> ips) throws OperateException {
		return null;
	}

	@Override
	public void setHMobileDeviceLauncher(HMobileDeviceLauncher hMobileDeviceLauncher) {
	}
}
