/*
 * Drives an app on a phone, tablet or simulator for one project. It connects through an ILauncher
 * built for the device, installs or reuses the test app, copies or compiles the project into a
 * temporary directory, pushes it, and starts or debugs the app; after that it keeps the device in
 * sync as single files change. The entry points runDevice, debugDevice, weexDebug and
 * installPackage fill the shared fields targetMobile, mobileLauncher and targetApp, and later
 * calls such as startApp, pushPackage or resourceChanged depend on them, so one of these entry
 * points must run first. Console output goes through the MessageQueue registered for this
 * instance, and consoleStoped tears down the listeners and device state. Static helpers choose
 * which files are sent, record per-project excluded paths read from manifest.json, and rewrite
 * JavaScript stack trace lines through stored source maps.
 */
package com.prirovio.launcher.core;

import com.atlassian.sourcemap.Mapping;
import com.atlassian.sourcemap.SourceMap;
import com.atlassian.sourcemap.SourceMapImpl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirovio.console.core.ConsoleTools;
import com.prirovio.console.core.IConsoleListener;
import com.prirovio.console.core.MessageQueue;
import com.prirovio.core.Platform;
import com.prirovio.core.mobile.model.ManifastConfiguration;
import com.prirovio.core.mobile.verification.ManifastConfigurationVerification;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.IndexUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.core.utils.URIUtils;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.Workbench;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.listener.IAutoTransfor;
import com.prirovio.launcher.tools.LauncherTools;
import com.prirovio.nview.IProjectProcessor;
import com.prirovio.nview.ProcessorResult;
import com.prirovio.nview.ProjectProcessors;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Acts as launcher listener, mobile listener and console listener at once; isRunning gates file
 * syncing and is cleared again in consoleStoped.
 */
public class HMobileDeviceLauncher extends MobileEventAdapter implements IMobileListener, IPrintlnable, IConsoleListener {
	private static final String MANIFEST_JSON = "/manifest.json";
	public static final String DEBUG_MODE = "debug";
	public static final String RUN_MODE = "run";
	public static final String LAUNCHER_TYPE = "com.prirovio.launcher.ui.hMobileApplication";
	public static final String PROCESS_TYPE = "com.prirovio.launcher.ui.hMobileApplication";
	public static final String ATTR_PROJECT = "HMobileDeviceLauncher.ATTR_PROJECT";

	private Mobile targetMobile = null;
	public Mobile getMobile(){
		return targetMobile;
	}
	private Apps targetApp = null;
	private ILauncher mobileLauncher = null;
	private boolean isRunning = false;
	private boolean isDebug = false;
	public void setRunning(boolean running) {
		this.isRunning = running;
	}

	/**
	 * Shared by all instances: maps a project's location string to the files and directories its
	 * manifest lists under unpackage. getNewManifestJSonFile fills it and isSpecName reads it to
	 * skip those paths when copying or syncing. An entry is replaced only when a manifest that has
	 * an unpackage key is processed, so a later manifest without that key leaves the old set in
	 * place.
	 */
	private static HashMap<String, Set<File>> unpackageFiles = new HashMap<String, Set<File>>();
	/**
	 * Optional environment map set through setRunEnv; getRemoteDebugIPAddress reads only its
	 * IPAddress entry.
	 */
	private Map runEnv = null;
	/**
	 * Static hook that getNewLaunchFile uses to find the script name injected into the launch
	 * page; it stays null until setAutoTransfor is called.
	 */
	private static IAutoTransfor autoTransfor;
	private String id;
	/**
	 * The id keys this instance's console listener registration, and printlnToConsole later looks
	 * up its queue by this object.
	 */
	public HMobileDeviceLauncher(String id) {
		this.id = id;
		ConsoleTools.addConsoleListener(id, this);
	}

	protected void addDebugScript(File resourcePath) {

	}

	protected void startNestedServer() {

	}

	public void debugDevice(final Project project, IProgressMonitor monitor) {

	}

	/**
	 * Runs the project in a fixed order: mark it running, build a launcher, resolve the test app,
	 * warn on an SDK inner-version mismatch, connect, install or refresh and push the package,
	 * then stop the app and start it with logging. A null device only closes the console. A null
	 * test app returns quietly after the listeners are already registered. Any failure is printed
	 * as a console error and triggers consoleStoped, so listeners and running state are cleared.
	 */
	public void runDevice(final Mobile mobile, final Project project) {
		isDebug = false;
		final Mobile selectedMobile = mobile;
		if (selectedMobile == null) {
			closeConsole();
			return;
		}

		setRunning(true);

		DefaultMobileManager.getInstance().running(project, mobile);

		targetMobile = selectedMobile;
		// A new launcher is built for each run and replaces any previous one held here. It gets
		// this object both as owner and as listener, so device events come back to this instance.
		mobileLauncher = LauncherFactory.buildLauncher(selectedMobile);
		mobileLauncher.setHMobileDeviceLauncher(this);
		mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);
		targetApp = mobileLauncher.getTestApp(project);
		if (targetApp == null)
			return;
		// A blank inner version skips the check, and a differing version only prints a warning
		// while the run continues.
		if (StringUtil.isNotBlank(targetApp.getInnerVersion())) {
			if (targetMobile.getPlatform() == Platform.ANDROID && !targetApp.getInnerVersion().equals(LauncherTools.ANDROID_BASE_INNER_VERSION)) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_CurrentSDK + targetApp.getInnerVersion() + "，" + Messages.HMobileDeviceLauncher_Tip_StandardSDK + LauncherTools.ANDROID_BASE_INNER_VERSION + "，" + Messages.HMobileDeviceLauncher_Tip_DiffSDK,
						new OperateException(""));
			}
			if (targetMobile.getPlatform() == Platform.IPHONE && !targetApp.getInnerVersion().equals(LauncherTools.IPHONE_BASE_INNER_VERSION)) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_CurrentSDK + targetApp.getInnerVersion() + "，" + Messages.HMobileDeviceLauncher_Tip_StandardSDK + LauncherTools.IPHONE_BASE_INNER_VERSION + "，" + Messages.HMobileDeviceLauncher_Tip_DiffSDK,
						new OperateException(""));
			}
		}
		targetApp.setAppName(project.getAppName());
		try {

			if (selectedMobile.getPlatform() == Platform.IOS_SIMULATOR) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_StartingSimulator);
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Connection_1);
			}

			// Connecting must come before installApplication, because installing and pushing both
			// go through the connected launcher.
			setupConnection(mobileLauncher, selectedMobile);
			installApplication(false);
			String mMobileVersion = "";
			float mfVersion = 0;
			// Only an Android OS version is parsed. A value that is not a float, such as "8.1.0",
			// makes parseFloat throw, and mfVersion stays 0.
			if (selectedMobile.getPlatform() == Platform.ANDROID) {
				mMobileVersion = selectedMobile.getOSVersion();
				try {
					mfVersion = Float.parseFloat(mMobileVersion);
				} catch (Exception e) {
				}

			}
			if (mfVersion >= 11) { // 安卓11及以上系统
				stopApp();
				startApp(true);
			} else {
				stopApp();
				startApp(true);
			}

		} catch (OperateException e) {
			printlnToConsole(e.getMessage(), e);
			consoleStoped();
		} catch (Exception e) {
			printlnToConsole(Messages.HMobileDeviceLauncher_Error_RunFaild + e.getMessage(), new OperateException(""));
			consoleStoped();
		}
	}

	/**
	 * Writes a small JSON file named __nvue_debug__ that holds the debug server address, pushes it
	 * to the app and restarts the app. State set by an earlier run is reused, and only fields that
	 * are still null are filled from the arguments. The ips list passed in is modified in place.
	 */
	public void weexDebug(Mobile mobile, Project project, String ip, String port, String channelId,List<String> ips) {
		try {
			if (targetMobile == null) {
				targetMobile = mobile;
			}
			if (mobileLauncher == null) {
				mobileLauncher = LauncherFactory.buildLauncher(targetMobile);
			}
			if (targetApp == null) {
				targetApp = mobileLauncher.getTestApp(project);
			}
	 
			JsonObject json = new JsonObject();
			
			// remove drops only the first equal entry, so a second copy of ip in the list would
			// still be appended below.
			if(!ips.isEmpty()) {
				//移除重复信息
				ips.remove(ip);
			}
	 
			if(!ips.isEmpty()) {
				//添加多IP信息
				for (String str : ips) {
					if(StringUtil.isBlank(str)) {
						continue;
					}
					ip+=","+str;
				}
			}
			
			json.addProperty("ip", ip);
			// Integer.valueOf throws NumberFormatException on a non-numeric port, and the generic
			// catch reports it as a run failure.
			json.addProperty("port", Integer.valueOf(port));
			json.addProperty("channelId", channelId);
			Gson gson = new Gson();
			String content = gson.toJson(json);
			String tmpPath = LauncherTools.getTmpPath();
			File nvueDebugFile = new File(tmpPath, "__nvue_debug__");
			FileUtils.writeStringToFile(nvueDebugFile, content, Charset.forName("UTF-8"));
			final String path = nvueDebugFile.getAbsolutePath();

			targetApp.setNeedSendFlush(true);
			// The temporary file's absolute path is passed as both source arguments, and its bare
			// name is the relative path on the device.
			mobileLauncher.pushResource(targetApp, path, path, nvueDebugFile.getName());
			// 等待3秒
			Thread.sleep(3 * 1000L);

			// On Android the restart flag brackets a plain stop and start without the logger.
			// Other platforms go through restartApp, which for isUniAppVue projects sends a
			// restart command instead.
			if (mobile.getPlatform() == Platform.ANDROID) {
				targetApp.setRestart(true);
				stopApp();
				startApp(false);
				targetApp.setRestart(false);
			} else {
				restartApp(false);
			}
			printlnToConsole(Messages.HMobileDeviceLauncher_Tip_Tip1);

		} catch (OperateException e) {
			printlnToConsole(e.getMessage(), e);
			consoleStoped();
		} catch (Exception e) {
			printlnToConsole(Messages.HMobileDeviceLauncher_Error_RunFaild + e.getMessage(), new OperateException(""));
			consoleStoped();

		}
	}

	/**
	 * Follows the same connect-and-install sequence as runDevice, but stops the app and then
	 * starts it in debug mode with proxyinfo passed to the launcher. A project for which neither
	 * isUniApp nor isQuickApp holds only gets a warning and is left stopped.
	 */
	public void debugDevice(final Mobile mobile, final Project project, final String proxyinfo) {
		final Mobile selectedMobile = mobile;
		if (selectedMobile == null) {
			closeConsole();
			return;
		}

		setRunning(true);

		DefaultMobileManager.getInstance().running(project, mobile);

		targetMobile = selectedMobile;
		mobileLauncher = LauncherFactory.buildLauncher(selectedMobile);

		mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);
		targetApp = mobileLauncher.getTestApp(project);
		if (targetApp == null)
			return;
		targetApp.setAppName(project.getAppName());
		try {

			if (selectedMobile.getPlatform() == Platform.IOS_SIMULATOR) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_StartingSimulator);
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Connection_1);
			}

			setupConnection(mobileLauncher, selectedMobile);
			installApplication(false);
			stopApp();

			if(!project.isUniApp() && !project.isQuickApp()) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Warning_OnlyUniAppAndQuickApp, new OperateException(""));
			}else {
				debugApp(true, proxyinfo);
			}
			 
		} catch (OperateException e) {
			printlnToConsole(e.getMessage(), e);
			consoleStoped();
		} catch (Exception e) {
			printlnToConsole(Messages.HMobileDeviceLauncher_Error_RunFaild + e.getMessage(), new OperateException(""));
			consoleStoped();
		}
	}

	/**
	 * Treats a cleared running flag as cancellation by marking the monitor canceled. Any canceled
	 * monitor is then finished with done() before true is returned.
	 */
	protected boolean isCanceled(IProgressMonitor monitor) {
		if (!isRunning)
			monitor.setCanceled(true);
		if (monitor.isCanceled()) {
			monitor.done();
			return true;
		}
		return false;
	}

	public void restartApp() throws OperateException {
		restartApp(true);
	}

	/**
	 * For isUniAppVue projects the restart is a command sent to the running app, and startLogger
	 * is ignored. Other projects are started again. Only projects for which neither isQuickApp nor
	 * isUniApp holds are stopped first.
	 */
	public void restartApp(boolean startLogger) throws OperateException {
		if (targetApp.getProject().isUniAppVue()) {
			if (DefaultMobileManager.isCustom()) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_CustomerAppRestarting, null);
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_AppRestarting, null);
			}
			mobileLauncher.sendRestartCmd(targetApp);
			return;
		}
		if (!targetApp.getProject().isQuickApp() && !targetApp.getProject().isUniApp())
			stopApp();
		startApp(startLogger);
	}

	/**
	 * Only isUniAppVue projects are refreshed. The debugRefresh flag is true only while
	 * sendRestartCmd runs, and finally clears it even when the send throws.
	 */
	public void debugRefreshApp() throws OperateException {

		if (targetApp.getProject().isUniAppVue()) {
			printlnToConsole(Messages.HMobileDeviceLauncher_Tip_AppHotRefreshing, null);
			targetApp.setDebugRefresh(true);
			try {
				mobileLauncher.sendRestartCmd(targetApp);
			} finally {
				targetApp.setDebugRefresh(false);
			}
		}
	}

	/**
	 * 下发刷新文件
	 *
	 * @param targetPath
	 *            目标路径
	 * @param refrences
	 *            引用列表
	 */
	public void wirteRefreshFile(String targetPath, String[] refrences) {
		// Returns early only when the target path is blank and there are also no references;
		// either one alone is enough to continue.
		if (StringUtil.isBlank(targetPath) && refrences.length < 1) {
			return;
		}
		// Collecting into a set drops duplicate references before they reach the launcher.
		Set<String> set = new HashSet<String>();
		for (String refrence : refrences) {
			set.add(refrence);
		}
		try {
			mobileLauncher.wirteRefreshFile(targetApp, targetPath, set);
		} catch (OperateException e) {
			e.printStackTrace();
			printlnToConsole(e.getMessage(), e);
		}
	}

	/**
	 * Needs mobileLauncher and targetApp from an earlier run. When startLogger is true, the device
	 * log is attached after the start.
	 */
	public void startApp(boolean startLogger) throws OperateException {
		mobileLauncher.startApplication(targetApp);
		if (startLogger)
			mobileLauncher.getApplicationLog(targetApp);
	}

	public void debugApp(boolean startLogger, final String proxyinfo) throws OperateException {
		mobileLauncher.debugApplication(targetApp, proxyinfo);
		if (startLogger)
			mobileLauncher.getApplicationLog(targetApp);
	}

	public void stopApp() throws OperateException {
		mobileLauncher.stopApplication(targetApp);
	}

	private void setupConnection(final ILauncher launcher, final Mobile selectedMobile) throws OperateException {
		DefaultMobileManager.setCurrentMobile(selectedMobile);
		launcher.connect(selectedMobile);
	}

	/**
	 * Installs a given package file without a real project: a Project with an empty path is used,
	 * and DefaultMobileManager is switched to custom mode with the package path, which
	 * installApplication and restartApp check later through isCustom. The package is installed
	 * only when isAppExists reports no existing app; otherwise only a warning is shown.
	 */
	public void installPackage(final Mobile AMobile, final String APackagePath) throws OperateException {
		String mStr = "android";
		if (AMobile.getPlatform() == Platform.IPHONE || AMobile.getPlatform() == Platform.IPAD) {
			mStr = "iOS";
		}
		File mFile = new File(APackagePath);
		String mFileName = mFile.getName();
		mStr = Messages.HMobileDeviceLauncher_Tip_StartInstall + mFileName + Messages.HMobileDeviceLauncher_Tip_To + AMobile.getName() + Messages.HMobileDeviceLauncher_Tip_Deviceing;
		Workbench.showNomalMessage(mStr, "normal");
		final Project mProject = new Project("");
		isDebug = false;
		final Mobile mSelectMobile = AMobile;
		if (mSelectMobile == null) {
			return;
		}
		if (APackagePath.equals("")) {
			Workbench.showNomalMessage(Messages.HMobileDeviceLauncher_Tip_NotFindPackage, "error");
			return;
		}

		DefaultMobileManager.getInstance().running(mProject, AMobile);
		DefaultMobileManager.setCustomPackageFile(APackagePath);
		DefaultMobileManager.setCustom(true);

		targetMobile = mSelectMobile;
		mobileLauncher = LauncherFactory.buildLauncher(mSelectMobile);
		// Unlike runDevice, the connection is made here before getTestApp and before the listeners
		// are registered.
		setupConnection(mobileLauncher, mSelectMobile);
		mobileLauncher.setInsatallPackageDirect(true);
		mobileLauncher.addLauncherListener(this);
		DefaultMobileManager.getInstance().addMobileListener(this);
		targetApp = mobileLauncher.getTestApp(mProject);
		if (targetApp == null)
			return;
		boolean bExist = mobileLauncher.isAppExists(targetApp);
		if (bExist) {
			Workbench.showNomalMessage(Messages.HMobileDeviceLauncher_Tip_FoundOldVersion, "warning");
		} else {
			mobileLauncher.installApplication(targetApp);
			Workbench.showNomalMessage(Messages.HMobileDeviceLauncher_Tip_InstallFinished, "normal");
			if (mSelectMobile.getPlatform() == Platform.IPHONE || mSelectMobile.getPlatform() == Platform.IPAD) {
				Workbench.showNomalMessage(Messages.HMobileDeviceLauncher_Warning_AboveIOS9, "warning");
			}
		}
	}

	/**
	 * Points the app's resources at the project directory. It then either deletes the launcher's
	 * package when the app already exists or installs the app, and in both cases pushes the
	 * project through pushPackage(null). The isDebug parameter, not the field of the same name,
	 * decides whether addDebugScript runs.
	 */
	private void installApplication(boolean isDebug) throws OperateException {
		Project project = targetApp.getProject();
		// A missing project prints an error and returns without installing or pushing anything.
		if (project == null) {
			String errorMessage = Messages.HMobileDeviceLauncher_Tip_NotMobileProject;
			printlnToConsole(errorMessage, new OperateException(errorMessage, true));
			return;
		}
		targetApp.setResourcePath(new File(project.getURI()));
		if (isDebug) {
			addDebugScript(targetApp.getResourcePath());
		}

		if (mobileLauncher.isAppExists(targetApp)) {
			printlnToConsole(Messages.HMobileDeviceLauncher_Tip_DebugVersionIs + targetApp.getDispalyVersion() + "，" + Messages.HMobileDeviceLauncher_Tip_SameVersionSkipUpdate);
			mobileLauncher.deletePackage(targetApp);
		} else {
			if (DefaultMobileManager.isCustom()) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Installing_CustomerApp);
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Installing_App);
			}

			mobileLauncher.installApplication(targetApp);
		}
		pushPackage(null);
	}

	public void pushPackage(File manifestFile) throws OperateException {
		pushPackage(manifestFile, false);
	}

	/**
	 * Syncs the whole project to the app. Projects for which none of isQuickApp, isUniApp and
	 * isUniAppVue hold are copied (or only compiled, when onlyCompile is true) into the temporary
	 * directory, which becomes the resource path, and get a rewritten manifest. isUniAppVue
	 * projects may get their compiled manifest patched. Finally the launcher pushes targetApp.
	 */
	public void pushPackage(File manifestFile, boolean onlyCompile) throws OperateException {
		printlnToConsole(Messages.HMobileDeviceLauncher_AppInstalled_Synchronizing_Resource);
		Project project = targetApp.getProject();
		// needSendFlush becomes true only when onlyCompile is true, and only for isUniAppVue
		// projects or projects with none of the three flags. It is handed to the launcher for this
		// single push and reset afterwards.
		boolean needSendFlush = false;
		if (project.isUniAppVue()) {
			needSendFlush = onlyCompile;
		}

		if (!project.isQuickApp() && !project.isUniApp() && !project.isUniAppVue()) {
			needSendFlush = onlyCompile;
			if (!onlyCompile) {
				try {
					// Loads the manifest's unpackage entries before the project files are copied.
					getNewManifestJSonFile(project, project.getFile("manifest.json"), mobileLauncher);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			targetApp.setResourcePath(copyProjectFiles(project, mobileLauncher, onlyCompile));
		}

		File configFile = project.getFile("manifest.json");
		// This second manifest rewrite runs after copyProjectFiles has deleted and recreated the
		// directory from LauncherTools.getTmpPath(), which is where it writes manifest.json.
		// Unlike the first call, a failure here aborts the push with an OperateException that
		// carries the stop flag.
		if (!project.isQuickApp() && !project.isUniApp() && !project.isUniAppVue() && !onlyCompile) {
			try {
				// The cache warning is first set from the device's cache flag.
				// getNewManifestJSonFile then overwrites it with the opposite value when the
				// manifest has a plus section.
				mobileLauncher.setNeedWarnCache(targetMobile.isCached());
				manifestFile = getNewManifestJSonFile(project, configFile, mobileLauncher);
			} catch (Exception e) {
				e.printStackTrace();
				throw new OperateException("manifest.json" + Messages.HMobileDeviceLauncher_Error_SyncFaild + e.getMessage(), true);
			}
		}

		try {
			// Runs only for isUniAppVue projects whose appid is blank or "__UNI__temp__", or that
			// have a page path, and edits the compiled manifest.json under getCompilePath in
			// place. Any error here is printed and ignored, so the push below still happens.
			if (project.isUniAppVue() && (StringUtil.isBlank(project.getAppid()) || project.getAppid().equals("__UNI__temp__") || StringUtil.isNotBlank(project.getPagePath()))) {
				String compilePath = project.getCompilePath();
				File cManifestFile = new File(compilePath, "manifest.json");
				JsonElement jsonElement = new JsonParser().parse(FileUtils.readFileToString(cManifestFile, Charset.forName("UTF-8")));
				JsonObject json = jsonElement.getAsJsonObject();
				// A missing or temporary appid is forced to "__UNI__temp__". Removing the key
				// first leaves a single id property.
				if (StringUtil.isBlank(project.getAppid()) || project.getAppid().equals("__UNI__temp__")) {
					String idKey = "id";
					json.remove(idKey);
					json.addProperty(idKey, "__UNI__temp__");
				}
				if (StringUtil.isNotBlank(project.getPagePath())) {
					JsonElement plusJsonElement = json.get("plus");
					String argumentsKey = "arguments";
					JsonObject plusJsonObject = plusJsonElement.getAsJsonObject();
					// Example: page path "pages/a/a" with query "x=1" gives
					// {"pathName":"pages/a/a","query":"x=1"}, stored under plus.arguments as a
					// string, not as a nested object. If plus is absent, getAsJsonObject fails and
					// the catch below skips the whole rewrite.
					String argumentsValue = "{\"pathName\":\"" + project.getPagePath() + "\",\"query\":\"" + project.getPageQuery() + "\"}";
					plusJsonObject.remove(argumentsKey);
					plusJsonObject.addProperty(argumentsKey, argumentsValue);
				}
				Gson gson = new Gson();
				String content = gson.toJson(json);
				FileUtils.writeStringToFile(cManifestFile, content, Charset.forName("UTF-8"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flush flag stays on targetApp only for this push; finally resets it to false even if
		// pushPackage throws.
		try {
			targetApp.setNeedSendFlush(needSendFlush);
			mobileLauncher.pushPackage(targetApp);
		} finally {
			targetApp.setNeedSendFlush(false);
		}
		printlnToConsole(Messages.HMobileDeviceLauncher_Tip_SyncMobileProgramFileEnd);
	}

	/**
	 * Replaces mobileLauncher with a fresh one for the device, connects, and asks the launcher
	 * which of the given addresses works. A connection failure returns an empty string instead of
	 * throwing.
	 */
	public String testIP(final List<String> ips, final Mobile selectedMobile) {
		mobileLauncher = LauncherFactory.buildLauncher(selectedMobile);
		try {
			setupConnection(mobileLauncher, selectedMobile);
			return mobileLauncher.testIp(ips);
		} catch (OperateException e) {
			return "";
		}
	}

	/**
	 * Builds a copy of the manifest's launch page with a script tag prepended that loads the
	 * auto-transform script, using a path relative to the launch page. It writes the copy to a
	 * temporary file and pushes that file to the device under the launch path. Returns the
	 * original launch file, or null when that file is missing or any step fails. Without
	 * setAutoTransfor the null hook fails inside the try, and null is returned.
	 */
	public File getNewLaunchFile(Project project, File configFile, ILauncher launcher) {
		try {
			Gson gs = new Gson();
			ManifastConfiguration appconfig = gs.fromJson(FileUtils.readFileToString(configFile, Charset.forName("UTF-8")), ManifastConfiguration.class);
			String launchPath = appconfig.getLaunch_path();
			File launchFile = project.getFile(launchPath);
			if (launchFile != null && launchFile.exists()) {
				String rPath = URIUtils.relativeURI(launchPath, getAutoTransfor().getSpecJsFileName());
				launchFile.getName();
				String charset = "UTF-8";
				String launchContent = FileUtils.readFileToString(launchFile, charset);
				launchContent = "<script type=\"text/javascript\" src=\"" + rPath + "\"></script>\r\n" + launchContent;

				// The temporary copy is removed when the JVM exits, not after the push.
				File tempFile = File.createTempFile("launch", null);
				tempFile.deleteOnExit();
				FileUtils.writeStringToFile(tempFile, launchContent, charset);

				String releasePath = tempFile.getAbsolutePath();
				launcher.pushResource(targetApp, releasePath, releasePath, launchPath);
				return launchFile;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For projects without the isQuickApp or isUniApp flag, it parses manifest.json and sets
	 * plus.ramcachemode to "enable" for a cached device or "debugdisable" otherwise. It then fills
	 * defaults through ManifastConfigurationVerification, records the unpackage list, drops
	 * dependencies, and returns a new manifest.json written in the temporary directory. Other
	 * projects get configFile back unchanged. A null configFile returns null.
	 */
	private File getNewManifestJSonFile(Project project, File configFile, ILauncher launcher) throws JsonSyntaxException, IOException, CoreException {
		if (!project.isQuickApp() && !project.isUniApp()) {
			if (configFile == null)
				return null;
			Gson gs = new Gson();

			ManifastConfiguration appconfig = gs.fromJson(FileUtils.readFileToString(configFile), ManifastConfiguration.class);
			if (appconfig != null && appconfig.getPlus() != null) {
				// The launcher's cache warning is turned off exactly when the cache mode is
				// enabled.
				if (targetMobile.isCached()) {
					appconfig.getPlus().setRamcachemode("enable");
					launcher.setNeedWarnCache(false);
				} else {
					appconfig.getPlus().setRamcachemode("debugdisable");
					launcher.setNeedWarnCache(true);
				}
			}
			targetApp.setAppName(appconfig.getAppName());
			JsonObject appConfigJson = ManifastConfigurationVerification.setDefaultValues(appconfig, configFile, project, ManifastConfigurationVerification.VerificationPlatform.ALL, false, true);
			Set<File> projectUnpackageFiles = new HashSet<File>();
			try {
				// 记录manifest中unpackage配置的不打包文件
				if (appConfigJson.has("unpackage")) {
					// Only primitive entries count, and each is resolved against the project
					// location, so "docs" in a project at /work/app becomes /work/app/docs.
					// Objects or arrays inside the list are ignored.
					JsonArray array = appConfigJson.getAsJsonArray("unpackage");
					String projectPath = project.getLocation();
					if (array != null && array.size() > 0) {
						for (JsonElement jsonElement : array) {
							if (jsonElement.isJsonPrimitive()) {
								projectUnpackageFiles.add(new File(projectPath, jsonElement.getAsString()));
							}
						}
					}
					// The set is stored even when the array is empty, which clears any earlier
					// exclusions for this project.
					unpackageFiles.put(projectPath, projectUnpackageFiles);
				}
				// dependencies is removed from the JSON sent to the device. A failure inside this
				// block is printed, and the manifest is still written.
				appConfigJson.remove("dependencies");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String content = gs.toJson(appConfigJson);
			String tmpPath = LauncherTools.getTmpPath();
			File file = new File(tmpPath, "manifest.json");
			FileUtils.writeStringToFile(file, content, Charset.forName("UTF-8"));
			return file;
		} else {
			return configFile;
		}
	}

	/**
	 * 获取调试IP地址
	 *
	 * @return
	 */
	protected String getRemoteDebugIPAddress() {
		String result = "127.0.0.1";

		// 集成环境获取IP
		if (runEnv != null && runEnv.get("IPAddress") != null) {
			result = runEnv.get("IPAddress").toString();
		}

		// When no interface qualifies, or enumeration throws, the loopback default is returned.
		if ("127.0.0.1".equals(result)) {
			Enumeration<NetworkInterface> netInterfaces = null;
			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
				while (netInterfaces.hasMoreElements()) {
					NetworkInterface ni = netInterfaces.nextElement();
					Enumeration<InetAddress> ips = ni.getInetAddresses();
					while (ips.hasMoreElements()) {
						InetAddress address = ips.nextElement();
						if (address.getHostAddress().indexOf(".") > 0 && !"127.0.0.1".equals(address.getHostAddress())) {
							return address.getHostAddress();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 推送调试App，指定资源文件
	 *
	 * @param changeFiles
	 */
	public void pushResources(String[] changeFiles) throws OperateException {
		// Returns silently when no launcher exists yet. Sync errors are printed to the console
		// instead of being thrown, and the flush flag is reset in finally either way.
		if (mobileLauncher == null)
			return;
		try {
			printlnToConsole(Messages.HMobileDeviceLauncher_AppInstalled_Synchronizing_Resource);
			targetApp.setNeedSendFlush(true);
			mobileLauncher.pushResources(targetApp, changeFiles);
			printlnToConsole(Messages.HMobileDeviceLauncher_Tip_SyncMobileProgramFileEnd);
		} catch (Exception e) {
			e.printStackTrace();
			printlnToConsole(Messages.HMobileDeviceLauncher_Error_SyncFaild + e.getMessage());
		} finally {
			targetApp.setNeedSendFlush(false);
		}
	}

	/**
	 * Syncs one created, changed or deleted project file to the running app. Files outside the
	 * project are dropped, and so are names and paths excluded by isSpecName (with isSingle true)
	 * or by isSpecFile. manifest.json is regenerated when it changes. The project processors then
	 * decide what happens: compiled outputs are pushed instead of their sources, deleted sources
	 * remove their compiled output, and other files are pushed or deleted as they are. For
	 * isWap2AppProject projects, a pushed JavaScript file re-pushes the manifest and restarts the
	 * app.
	 */
	private void pushSingleResource(final Project project, final File resource, boolean isDelete) {
		if (resource == null)
			return;
		if (project == null) {
			return;
		}
		File projectFile = new File(project.getLocation());
		String srcRootPath = projectFile.getAbsolutePath();
		if (mobileLauncher == null)
			return;
		try {
			String resourcePath = resource.getAbsolutePath();
			// A path that does not start with the project root, such as a file from another
			// project, is ignored.
			if (!resourcePath.startsWith(srcRootPath))
				return;
			if (isSpecName(projectFile, resource, true))
				return;
			String relativePath = URIUtils.relativeLocation(resourcePath, srcRootPath);
			if (StringUtil.isBlank(relativePath))
				return;
			// Separators become forward slashes, so isSpecFile and the manifest check match on
			// every OS. The manifest check compares against "/manifest.json", with a leading
			// slash.
			relativePath = relativePath.replace("\\", "/");
			if (isSpecFile(relativePath))
				return;

			// isManifest is false for a deleted manifest, so its deletion goes through the
			// ordinary delete path below.
			boolean isManifest = StringUtil.isNotBlank(relativePath) && relativePath.equals("/manifest.json") && !isDelete;
			// For a manifest change, the generated file in the temporary directory replaces the
			// source path, so the device receives the rewritten manifest. On failure, the
			// OperateException is created with true, which the outer catch reads through
			// isNeedStop to stop the console.
			if (isManifest && !project.isQuickApp() && !project.isUniApp()) {
				File file = null;
				try {
					file = getNewManifestJSonFile(project, resource, mobileLauncher);
				} catch (Exception e) {
					e.printStackTrace();
					throw new OperateException("manifest.json" + Messages.HMobileDeviceLauncher_Error_SyncFaild + e.getMessage(), true);
				}
				if (file != null && file.exists()) {
					resourcePath = file.getAbsolutePath();
				}
			}
			
			// When the isDebug field is set, nothing is pushed past this point.
			if (isDebug)
				return;
			// 查找编译后资源
			ProcessorResult result = ProjectProcessors.processorFileInProject(project, resource, IProjectProcessor.Profile.DEVELOPMENT);
			boolean hasJS = false;
			// A non-empty result means the processors handled this file. The two flags below
			// record whether the resource is itself a compile source, or sits under srcDir where a
			// compiled output path points.
			if (!result.isEmpty()) {

				boolean isCompileSrcFile = false;
				// A compile source is not pushed raw; only its compiled outputs from the loop
				// below are sent.
				for (String path : result.compileSrcFiles) {
					File file = new File(result.srcDir, path);
					if (file.equals(resource)) {
						isCompileSrcFile = true;
						break;
					}
				}
				// 判断是否为destFiles
				boolean isCompileDestFile = false;
				// Each existing compiled output is pushed by its relative path, and missing
				// outputs are skipped. Example: path "pages/a.js" pushes destDir/pages/a.js as
				// "pages/a.js" and sets hasJS.
				for (String path : result.compileDestFiles) {
					File file = new File(result.destDir, path);
					if (!file.exists()) {
						continue;
					}
					if (!isCompileDestFile) {
						File file1 = new File(result.srcDir, path);
						if (file1.equals(resource)) {
							isCompileDestFile = true;
						}
					}
					String destPath = file.getAbsolutePath().replace("\\", "/");
					String destRelativePath = path.replace("\\", "/");
					printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + destRelativePath + Messages.HMobileDeviceLauncher_File);
					mobileLauncher.pushResource(targetApp, destPath, destPath, destRelativePath);
					printlnToConsole(Messages.HMobileDeviceLauncher_Tip_File + destRelativePath + Messages.HMobileDeviceLauncher_Tip_SyncEnd);
					hasJS = isJsFile(destPath, hasJS);
				}
				// For a deletion the processor names the output to remove, and that name is
				// resolved against srcDir before deleteResource is called.
				if (isDelete && StringUtil.isNotBlank(result.deleteDestFile)) {
					resourcePath = new File(result.srcDir, result.deleteDestFile).getAbsolutePath().replace("\\", "/");
					relativePath = result.deleteDestFile;
					printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + relativePath + Messages.HMobileDeviceLauncher_File);
					mobileLauncher.deleteResource(targetApp, resourcePath, relativePath);
					printlnToConsole(Messages.HMobileDeviceLauncher_Tip_File + relativePath + Messages.HMobileDeviceLauncher_Tip_SyncEnd);
					hasJS = isJsFile(resourcePath, hasJS);
				} else if (!isDelete && !isCompileSrcFile && !isCompileDestFile) {
					printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + relativePath + Messages.HMobileDeviceLauncher_File);
					mobileLauncher.pushResource(targetApp, resourcePath, resourcePath, relativePath);
					printlnToConsole(Messages.HMobileDeviceLauncher_Tip_File + relativePath + Messages.HMobileDeviceLauncher_Tip_SyncEnd);
					hasJS = isJsFile(resourcePath, hasJS);
				}

				// 存储SourceMap文件
				for (String sourceMapFilePath : result.sourceMapFiles) {
					File sourceMapFile = new File(result.destDir, sourceMapFilePath);
					if (!sourceMapFile.exists()) {
						continue;
					}
					// Maps are keyed by file name only, which matches the name-based lookup in
					// transSourceMapLog. Two maps with the same name in different folders
					// overwrite each other.
					ILauncher.sourceMap.put(sourceMapFile.getName(), IOUtil.read(new FileInputStream(sourceMapFile)));
				}
			} else {
				printlnToConsole(Messages.HMobileDeviceLauncher_Synchronizing + relativePath + Messages.HMobileDeviceLauncher_File);
				if (isDelete) {
					mobileLauncher.deleteResource(targetApp, resourcePath, relativePath);
				} else {
					mobileLauncher.pushResource(targetApp, resourcePath, resourcePath, relativePath);
				}
				printlnToConsole(Messages.HMobileDeviceLauncher_Tip_File + relativePath + Messages.HMobileDeviceLauncher_Tip_SyncEnd);
				hasJS = isJsFile(resourcePath, hasJS);
			}
			if (isManifest) {
				printlnToConsole(Messages.HMobileDeviceLauncher_Warning_ChangeManifest, null);
			}
			// hasJS is true once any pushed or deleted path ends in .js, in any letter case. The
			// manifest is then regenerated and pushed to its fixed device path before a restart
			// command is sent.
			if (hasJS && project != null && project.isWap2AppProject()) {
				File file = null;
				try {
					file = getNewManifestJSonFile(project, project.getFile(MANIFEST_JSON), mobileLauncher);
				} catch (Exception e) {
					e.printStackTrace();
					throw new OperateException("manifest.json" + Messages.HMobileDeviceLauncher_Error_SyncFaild + e.getMessage(), true);
				}
				if (file != null && file.exists()) {
					String manifestPath = file.getAbsolutePath();
					mobileLauncher.pushResource(targetApp, manifestPath, manifestPath, MANIFEST_JSON);
				}
				printlnToConsole(Messages.HMobileDeviceLauncher_Warning_Wap2AppConfigureChange, null);
				mobileLauncher.sendRestartCmd(targetApp);
			}
		} catch (OperateException e) {
			e.printStackTrace();
			printlnToConsole(e.getMessage(), e);
			// Only exceptions flagged with needStop end the session; other sync errors are just
			// reported.
			if (e.isNeedStop()) {
				consoleStoped();
			}
		} catch (Exception e) {
			e.printStackTrace();
			printlnToConsole(Messages.HMobileDeviceLauncher_Error_SyncFaild + e.getMessage(), new OperateException(""));
		}
	}

	/**
	 *
	 * 资源是否为js文件
	 *
	 * @param resourcePath
	 *            资源路径
	 * @param hasJS
	 *            初始是否包含js文件
	 * @return
	 */
	public boolean isJsFile(String resourcePath, boolean hasJS) {
		// The flag is sticky: once true it stays true, so callers can fold it over several paths.
		// For example, ("a.css", false) gives false and ("b.JS", false) gives true.
		if (!hasJS) {
			hasJS = StringUtil.isNotBlank(resourcePath) && resourcePath.toLowerCase().endsWith(".js");
		}
		return hasJS;
	}

	/**
	 *
	 * 判断是否为特殊文件（.svn/.git/.settings/.project）
	 *
	 * @param line
	 *            文件路径
	 * @return 是否为特殊文件判断
	 */
	public static boolean isSpecFile(String line) {
		if (StringUtil.isBlank(line)) {
			return false;
		}
		// Checks the raw path text with either separator, so "/.git/config" matches but
		// ".git/config", which has no leading separator, does not. "/.project" is matched as a
		// substring, so "/.projectrc" counts too.
		return (line.contains("/.svn/") || line.contains("\\.svn\\") || line.contains("/.git/") || line.contains("\\.git\\") || line.contains("/.settings/") || line.contains("\\.settings\\") || line.contains("/.project") || line.contains("\\.project"));
	}

	/**
	 * copy项目资源文件到临时目录
	 *
	 * @param project
	 * @return
	 */
	 public static File copyProjectFiles(Project project, ILauncher mobileLauncher, boolean onlyCompile) throws OperateException {
		 // Rebuilds the temporary directory from scratch. Unless onlyCompile is true, the project
		 // is copied without excluded entries, processed in place, and its source maps are stored.
		 // After that, the compile output directory, if one exists, is copied over the top, so its
		 // files replace same-named copies. Any failure, including an Error, becomes an
		 // OperateException with the original message.
		 File f = new File(project.getLocationURI());
		 File tmp = new File(LauncherTools.getTmpPath());

		 // Deleting first keeps files removed from the project since the last run from lingering
		 // in the copy.
		 if (tmp.exists())
			 FileUtils.deleteQuietly(tmp);
		 tmp.mkdirs();
		 try {
			 if (!onlyCompile) {
				 FileUtils.copyDirectory(f, tmp, new FileFilter() {
					 public boolean accept(File pathname) {
						 // isSpecName runs with isSingle false, so only unpackage entries,
						 // unpackage and node_modules, getUnicloudRoot paths and the fixed VCS/IDE
						 // names are skipped. Sources such as .scss are still copied for the
						 // processors.
						 if (isSpecName(f, pathname, false))
							 return false;
						 return true;
					 }
				 });
				 // tmp is both input and output, so compiled files are written next to their
				 // sources inside the copy.
				 ProcessorResult result = ProjectProcessors.processorProject(project, tmp, tmp, true, IProjectProcessor.Profile.DEVELOPMENT);
				 if (!result.isEmpty()) {
					 for (String sourceMapFilePath : result.sourceMapFiles) {
						 File sourceMapFile = new File(result.destDir, sourceMapFilePath);
						 if (!sourceMapFile.exists()) {
							 continue;
						 }
						 ILauncher.sourceMap.put(sourceMapFile.getName(), IOUtil.read(new FileInputStream(sourceMapFile)));
					 }

				 }
			 }

			 String compilePath = project.getCompilePath();
			 if (StringUtil.isNotBlank(compilePath)) {
				 final File compileFile = new File(project.getCompilePath());
				 if (compileFile.exists())
					 FileUtils.copyDirectory(compileFile, tmp, new FileFilter() {
						 public boolean accept(File pathname) {
							 if (isSpecName(compileFile, pathname, false))
								 return false;
							 return true;
						 }
					 });
			 }
		 } catch (Throwable e) {
			 throw new com.prirovio.launcher.core.exception.OperateException(e.getMessage());
		 }
		 return tmp;
	 }

	/**
	 *
	 * 转换SourceMap源文件到日志
	 *
	 * @param message
	 *            日志
	 * @param sourceMap
	 *            SourceMap文件名与内容
	 */
	public static String transSourceMapLog(String message, Map<String, String> sourceMap) {
		try {
			// Lines that mention <anonymous> are dropped entirely by returning an empty string.
			if (StringUtil.isNotBlank(message) && message.contains("<anonymous>")) {
				return "";
			}
			// Two formats are tried: "at path:N", where the greedy group takes everything up to
			// the last colon-and-number pair, and "(path:line:column)". Only the second fills a
			// column, so rowNum stays 0 for the first.
			Pattern p = Pattern.compile("at(\\s+)(.*):(\\d+)");
			Matcher m = p.matcher(message);
			String filePath = "";
			int lineNum = 0;
			int rowNum = 0;
			boolean isMached = false;
			if (m.find()) {
				filePath = m.group(2);
				lineNum = Integer.valueOf(m.group(3));
				isMached = true;
			} else {
				p = Pattern.compile("\\((.*):(\\d+):(\\d+)\\)");
				m = p.matcher(message);
				if (m.find()) {
					filePath = m.group(1);
					lineNum = Integer.valueOf(m.group(2));
					rowNum = Integer.valueOf(m.group(3));
					isMached = true;
				}
			}
			if (isMached) {
				File tFile = new File(filePath + ".map");
				String fName = tFile.getName();
				// A name that is not found directly is retried with only the part after its last
				// '=', so "x=app.js.map" is looked up as "app.js.map".
				if (!sourceMap.containsKey(fName)) {
					// 取最后一个=后的文件名
					int index = fName.lastIndexOf("=");
					fName = fName.substring(index + 1);
				}
				String contnet = sourceMap.get(fName);
				if (StringUtil.isNotBlank(contnet)) {
					SourceMap map = new SourceMapImpl(contnet);
					Mapping mapping = map.getMapping(lineNum - 1, rowNum);
					if (mapping != null) {
						String newFilePath = mapping.getSourceFileName();
						int newLineNum = mapping.getSourceLine() + 1;
						String rowPrefix = ":" + rowNum;
						int index = message.lastIndexOf(rowPrefix);
						if (index > 0) { // 去掉列号
							message = message.substring(0, index);
						}
						message = message.replace(filePath, newFilePath);
						message = message.replace(":" + lineNum, ":" + newLineNum);
						if (message.trim().startsWith("(")) { // 去掉开头的(
							message = message.trim();
							message = message.substring(1, message.length());
							message = " at " + message;
						}
						if (message.endsWith(")")) { // 去掉结尾多出的)
							message = message.substring(0, message.length() - 1);
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, such as a malformed map, leaves the message unchanged.
			e.printStackTrace();
		}
		return message;
	}

	/**
	 *
	 * 获取需要处理的文件
	 *
	 * @param project
	 *            项目根路径
	 * @param file
	 *            需要定义的文件
	 * @param isSingle
	 *            是否为单个文件
	 * @return 是否为特殊定义，ture为需要进行特殊处理
	 */
	public static boolean isSpecName(File project, File file, boolean isSingle) {
		// Checks run in order. First comes the recorded unpackage set for this project, which
		// matches an exact file or anything under a listed directory. Next, the path relative to
		// the root is tested against unpackage/, node_modules/ and each getUnicloudRoot value.
		// Last comes the file name: .svn, .git, .settings, .project and .ds_store match in both
		// modes, and isSingle adds the extensions .nvue, .less, .sass, .scss, .nview and .map.
		// Null arguments give false.
		boolean result = false;
		if (project != null && file != null) {
			String projectPath = project.getAbsolutePath();
			String filePath = file.getAbsolutePath();
			// The key is the absolute path of the project File, so it matches only when it equals
			// the location string used in getNewManifestJSonFile.
			if (unpackageFiles != null && unpackageFiles.containsKey(projectPath)) {
				Set<File> fs = unpackageFiles.get(projectPath);
				if (fs != null && fs.contains(file)) {
					return true;
				}
				for (File f : fs) {
					if (!f.isDirectory()) {
						continue;
					}
					String dirPath = f.getAbsolutePath();
					// The separator suffix keeps a sibling such as "docs2" from matching a listed
					// directory "docs".
					if (filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator)) {
						return true;
					}
				}
			}

			// Example: project /w/app and file /w/app/node_modules/x.js give "node_modules/x.js"
			// once the root and its separator are dropped. A file path no longer than the root
			// skips these checks.
			int length = projectPath.length();
			if (filePath.length() > length) {
				filePath = filePath.substring(length + 1);
				filePath = filePath.replace("\\", "/");
				// The bare folder names unpackage and node_modules match only when the file is a
				// directory.
				if (filePath.startsWith("unpackage/") || filePath.startsWith("node_modules/") || (file.isDirectory() && (filePath.equals("unpackage") || filePath.equals("node_modules")))) {
					return true;
				}

				// A new Project is built from the root path on each call to read its cloud
				// provider roots. A relative path that starts with any of those roots is excluded.
				Project pro = new Project(project.getAbsolutePath());
				//是否为云函数目录
				String[] providers =pro.getUniCloudProviders();
				for (String provider : providers) {
					String uniCloud =pro.getUnicloudRoot(provider);
					if (filePath.startsWith(uniCloud)){
						return  true;
					}
				}
			}

			String fileName = file.getName();
			if (StringUtil.isBlank(fileName)) {
				return false;
			}
			fileName = fileName.toLowerCase();
			if (isSingle) {
				result = (fileName.equals(".svn") || fileName.equals(".git") || fileName.equals(".settings") || fileName.equals(".project") || fileName.equals(".ds_store") || fileName.endsWith(".nvue") || fileName.endsWith(".less") || fileName.endsWith(".sass") || fileName.endsWith(".scss") || fileName.endsWith(".nview") || fileName.endsWith(".map"));
			} else {
				result = (fileName.equals(".svn") || fileName.equals(".git") || fileName.equals(".settings") || fileName.equals(".project") || fileName.equals(".ds_store"));
			}
		}
		return result;
	}

	/**
	 * The message is dropped silently when no queue is registered for this instance.
	 */
	public void printlnToConsole(String message) {
		MessageQueue queue = ConsoleTools.getMessageQueue(this);
		if (queue != null) {
			queue.putMessage(message);
		}
	}

	/**
	 * The exception argument is not used. Only the message is queued, with a CONSOLE_ERROR: prefix
	 * that marks it as an error line.
	 */
	public void printlnToConsole(String message, OperateException e) {
		MessageQueue queue = ConsoleTools.getMessageQueue(this);
		if (queue != null) {
			queue.putMessage("CONSOLE_ERROR:" + message);
		}
	}

	/**
	 * Picks the first device reported by LauncherCore, or returns null when that list is null or
	 * empty.
	 */
	public static Mobile handleMobileList() {
		List<Mobile> mobileList = LauncherCore.getMachineList();
		if (mobileList == null || mobileList.isEmpty()) {
			showMessage(Messages.HMobileDeviceLauncher_No_Phone, 8);
			return null;
		} else {
			return mobileList.get(0);
		}
	}

	public static void showMessage(String string, int style) {
	}

	/**
	 * Ignores changes outside the running project, and any change made while isRunning is false. A
	 * resource that no longer exists is treated as a deletion.
	 */
	public void resourceChanged(Project project, File resource) { // 资源改变，向设备推送资源文件
		if (!project.getLocation().equals(targetApp.getProject().getLocation())) {
			return;
		}
		if (isRunning && resource != null) {
			pushSingleResource(project, resource, !resource.exists());
		}
	}

	public void connected(Mobile mobile) {
		if (mobile == targetMobile) {
		}
	}

	/**
	 * Matches by identity or by UUID, so a fresh Mobile object for the same device still ends the
	 * session.
	 */
	public void disConnected(Mobile mobile) {
		if (mobile == targetMobile || targetMobile.getUuid().equals(mobile.getUuid())) {
			DefaultMobileManager.getInstance().removeMobileListener(this);
			closeConsole();
		}
	}
	
	/**
	 * Sends a fixed marker line through the console queue instead of closing anything directly.
	 */
	public void closeConsole() {
		printlnToConsole("EXIT PROCESS FROM JAVA");
	}

	/**
	 * Only a stop for the device this instance targets closes the console; the project argument is
	 * not compared.
	 */
	public void stoped(Project project, Mobile mobile) {
		if (mobile != null && mobile.getUuid().equals(targetMobile.getUuid())) {
			closeConsole();
		}
	}

	public void consoleStarted() {

	}

	/**
	 * Tears down the session. Without a target device, only the console listener is removed.
	 * Otherwise: the launcher entry keyed by the device UUID is removed, running is cleared so
	 * resourceChanged stops pushing, the mobile listener is removed, the manager is told the app
	 * stopped, the device log is cleared, and finally the console listener is removed. A failure
	 * while clearing the log is printed and does not skip the last step.
	 */
	@Override
	public void consoleStoped() {
		if (targetMobile == null) {
			ConsoleTools.removeConsoleListener(this);
			return;
		}
		LanguageServer.launchers.remove(targetMobile.getUuid());
		setRunning(false);
		DefaultMobileManager.getInstance().removeMobileListener(this);
		DefaultMobileManager.getInstance().stoped(targetApp.getProject(), targetMobile);
		try {
			mobileLauncher.clearApplicationLog(targetApp);
		} catch (OperateException e) {
			e.printStackTrace();
		}
		ConsoleTools.removeConsoleListener(this);
	}

	/**
	 * Accepts any map; only its IPAddress key is ever read.
	 */
	public void setRunEnv(Map runEnv) {
		this.runEnv = runEnv;
	}

	public static Set<String> getFileReference(Project project, String jsFile) {
		return IndexUtil.getFileReference(project, jsFile);
	}

	/**
	 * Shared by all instances; returns null until setAutoTransfor runs.
	 */
	public static IAutoTransfor getAutoTransfor() {
		return autoTransfor;
	}

	public static void setAutoTransfor(IAutoTransfor at) {
		autoTransfor = at;
	}

	public static void openPerspective() {
	}
	
	/**
	 * <p>
	 * 判断SDK版本是否支持热刷新功能
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean supportHotRefresh() {
		// The inner version is compared numerically, component by component.
		if(targetApp != null && StringUtil.isNotEmpty(targetApp.getInnerVersion())) {
			// Example: inner version "1.9.10" ranks above "1.9.9.72786", because its third part 10
			// is longer than 9. "1.9.9" ranks below it, because its missing fourth part counts as
			// empty.
			return compareVersion(targetApp.getInnerVersion(), "1.9.9.72786") >= 0;
		}
		return false;
	}

	/**
	 * Compares dotted versions part by part as whole numbers without parsing them. Each part keeps
	 * only its digits and loses leading zeros; a longer digit string is larger, and strings of
	 * equal length are compared as text. A missing part counts as empty, the same as "0", so "1.0"
	 * equals "1". The result is negative, zero or positive, not necessarily -1 or 1.
	 */
	private static int compareVersion(String v1, String v2) {
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String s = (i < a.length ? a[i] : "").replaceAll("\\D", "").replaceFirst("^0+", "");
			String t = (i < b.length ? b[i] : "").replaceAll("\\D", "").replaceFirst("^0+", "");
			// Example: parts "10" and "9" return 2 - 1 = 1, while "12" and "13" have equal length
			// and compareTo gives -1.
			if (s.length() != t.length())
				return s.length() - t.length();
			int c = s.compareTo(t);
			if (c != 0)
				return c;
		}
		return 0;
	}
}
