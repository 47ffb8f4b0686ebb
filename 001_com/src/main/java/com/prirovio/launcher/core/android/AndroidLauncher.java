/*
 * Drives Android devices through the adb command-line tool: it lists attached devices, installs
 * the base APK, pushes project files into the app's www folder on device storage, starts, stops
 * and debugs the app, streams its log to the console and finds WebView devtools sockets. Nearly
 * all device work goes through executeADBCommand, which runs adb with the given arguments and
 * hands each output line to an IConsoleLineReader. Readers pass results back through one-element
 * arrays or PrimitiveValue, since anonymous classes can capture only final locals. connect has to
 * come first: it sets targetMobile, forwards a local port to device port 13131 and resolves the
 * sdcard directory that getWWWROOTDir and the push, install and flush methods build on. Reload and
 * update commands travel as plain text over a socket to that forwarded port, while device-list
 * changes arrive through a handler on the shared tool library and are reconciled with
 * LauncherCore's list in a background Job.
 */
package com.prirovio.launcher.core.android;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirovio.core.Platform;
import com.prirovio.core.stats.Stats;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.InputStreamRunnable;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LauncherRequest;
import com.prirovio.language.Project;
import com.prirovio.language.Workbench;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.IJobRunnable;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.IMobileListener;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.IProgressMonitorAware;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.idevice.CommonToolLibraryRegistry;
import com.prirovio.launcher.core.idevice.IAndroidDeviceListHandler;
import com.prirovio.launcher.core.idevice.ICommonToolLibrary;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.listener.IAutoTransfor;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * @Description: Android 调试器
 * 
 */
public class AndroidLauncher implements ILauncher,IProgressMonitorAware{
   
	/**
	 * Command strings of the plain-text protocol that sendFlushCommand writes to the app over the
	 * forwarded socket. In the single-file form, MessageFormat fills {0} with one path or with
	 * several paths joined by "|", e.g. "snc:update pages/a.js|pages/b.js".
	 */
	public static final String UPDATE_ALL_COMMAND = "snc:update all";
	public static final String UPDATE_CURRENT_COMMAND = "snc:update current";
	public static final String UPDATE_SINGLE_FILE_PATTERN = "snc:update {0}";
	public static final String NOTIFY_FILE_COPY_END = "snc:pull";
	public static final String NOTIFY_DELETE_SENDBOX = "snc:delete";
	/**
	 * sendFlushCommand reads a reply only for a command containing this text: the storage root the
	 * app is using, which it compares with the sdcard directory found at connect.
	 */
	public static final String ROOT_PATH_COMMAND = "sconn:request_root_path";
	private static int CHROME_DEBUG_PORT = 9323;
	private static String CHROME_DEBUG_PORT_PROXY_SERVER = "127.0.0.1";
	/**
	 * Static and shared by every instance: connect takes the current value as its local forward
	 * port and then increments it, so the first connection forwards 13131, the next 13132, and so
	 * on for the life of the JVM.
	 */
	public static int BASE_PORT = 13131;
	private int forwardPort = BASE_PORT;
	
	/**
	 * Character class for the common CJK ideograph block; the push methods match it against
	 * failed-push output or target paths and refuse file names containing such characters.
	 */
	private static String regEx = "[\u4e00-\u9fa5]";   
	protected static Pattern pattern = Pattern.compile(regEx);   
	/**
	 * Captures the text between "model:" and "device:" in a device-list line; processMobileMessage
	 * uses it only as the fallback model when the device properties give none.
	 */
	private static String  modelReg= "model:(.*)device:";
	protected String m_WWWPath = "";
	protected int m_TempFilePathIndex = 0;
	/**
	 * Filled by the log reader with "success" or "fail" from the app's pull-result log lines, but
	 * only while m_isAndriod11_NoPermission_Device is true; it stays "" until such a line arrives.
	 */
	String m_isPullSuccess = "";//推送结果，通过读取应用日志获取
	protected Apps m_CurrentAPP;
	// 是否处于安装过程中
	protected boolean m_isInstall = false;
	protected HMobileDeviceLauncher m_HLauncher;

	// Android 11 无权限推送 sdcard 文件的设备
	boolean m_isAndriod11_NoPermission_Device = false;

	/**
	 * deviceLibrary is static, so only the first instance fetches it from the registry; later
	 * instances keep the same library and the device notification handler registered on it.
	 */
	public AndroidLauncher() {
		super();
		deviceLibrary = deviceLibrary == null ? CommonToolLibraryRegistry.getDeviceLibrary() : deviceLibrary;
	}

	/**
	 * Runs "adb version" only to show the tool can be launched, and ignores its output. The result
	 * is true unless executeADBCommand throws; when the adb file is absent executeADBCommand
	 * returns without starting anything, so that case also yields true.
	 */
	@Override
	public boolean checkDriver() throws OperateException{
		executeADBCommand(new IConsoleLineReader(){
			@Override
			public boolean readLine(String line) {
				return false;
			}
		}, "version");
		return true;
	}


	/**
	 * Order matters: the optional handler removal stops new device-change callbacks, stopJobs
	 * interrupts the logcat thread, and killADBProcess then ends adb processes on the host.
	 * listAndroidDevices passes false so that its own callback stays registered.
	 */
	public void killADBServer(boolean needRemoveHandler) {
		if(needRemoveHandler){
			removeNotificationHandler();
		}
        stopJobs();
		killADBProcess();
	}

	/**
	 * One builder is shared by the adb and tool calls outside executeADBCommand, which builds its
	 * own. Each caller sets the command
	 * and redirectErrorStream right before start, so nothing may run between setting them and
	 * starting.
	 */
	private final ProcessBuilder pb = new ProcessBuilder();
	
	/**
	 * Single listener slot, replaced by addLauncherListener; it receives connected and
	 * disConnected events, and println writes to the console only when the listener also
	 * implements IPrintlnable, otherwise console output is dropped.
	 */
	private IMobileListener launcherListener = null;
	protected Mobile targetMobile = null;
	/**
	 * When true, installApplication shows the screen-unlock and trust warning as a workbench
	 * message instead of a console line.
	 */
	private boolean bInStallPackage = false;
	@Override
	public void setInsatallPackageDirect(boolean installPackageDirect) {
		this.bInStallPackage = installPackageDirect;
	}

	/**
	 * Optional progress monitor; worked, setTaskName and isExited do nothing when it is null, so
	 * the launcher also runs without one.
	 */
	private IProgressMonitor monitor = null;

	private static ICommonToolLibrary deviceLibrary = null;
	
	@Override
	public void setHMobileDeviceLauncher(HMobileDeviceLauncher launcher) {
		this.m_HLauncher = launcher;
	}

	/**
	 * 移除设备监听
	 */
	private void removeNotificationHandler() {
		if(deviceLibrary!=null){
			deviceLibrary.removeNotificationHandler();		
		}
	}

	private void stopAdbServer(){
		try {
			executeADBCommand(new IConsoleLineReader(){
				@Override
				public boolean readLine(String line) {
					return false;
				}				
			}, "kill-server");
		} catch (OperateException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Interrupting does not end the running adb logcat process; the log reader checks the flag on
	 * each line and drops everything after the flag is set.
	 */
	public void stopJobs(){
        if(logThread != null){
         logThread.interrupt();
        }
	}

	/**
	 * A non-null exception makes the listener print the line in its error form; many callers pass
	 * new OperateException("") only for that effect, and no exception is raised.
	 */
	protected void println(String line, OperateException exception) {
		if (launcherListener instanceof IPrintlnable) {
			IPrintlnable print = (IPrintlnable) launcherListener;
			if(exception == null){
				print.printlnToConsole(line);
			}else{
				print.printlnToConsole(line, exception);
			}
		}
	}

	/**
	 * Order: record the device, reserve a forward port, check which adb binary is running, confirm
	 * the device is listed and usable, forward the port, tell the listener, and then resolve the
	 * sdcard directory that every later push path is built from.
	 */
	@Override
	public void connect(Mobile mobile) throws OperateException {
		this.targetMobile = mobile;
		this.forwardPort = BASE_PORT ++;
		// Reset so that clearApplicationLog does nothing on this device until getApplicationLog
		// starts a new stream.
		this.isLogcating = false;
		// Cleared here and set again by setSDcardDir only when the device reports a secondary
		// storage path; that flag then routes installs through reInstallApplication.
		setNeedSetInstallLoation(false);
		checkAdb();
		// Maps serial to the status read from "adb devices". Only lines whose serial equals the
		// target's name are recorded, and a missing entry leaves the status null, which passes the
		// checks below.
		final Map<String,String> seriaNums = new HashMap<>();
		String offLineStatus = "offline";
		String unauthorizedStatus = "unauthorized";
		executeADBCommand(new IConsoleLineReader() {
			public boolean readLine(String line) throws BreakException,OperateException {
				if(StringUtil.isNotBlank(line)){
					// Lines look like "serial<TAB>status": every field except the last is
					// concatenated into the serial, and the last is lowercased as the status. For
					// example, "abc123\tdevice" gives "abc123" and "device", while the header line
					// has a single field and yields an empty serial that is skipped.
					String[] results = line.split("\t");
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<results.length -1;i++){
						if (StringUtil.isNotBlank(results[i])){
							sb.append(results[i]);
						}
					}
					String seriaNum = sb.toString();
					String status = "";
					int length = results.length;
					if(length > 1){
						status = results[length -1];
						status = status.toLowerCase();
					}
					if (StringUtil.isNotEmpty(seriaNum) && (seriaNum.equals(targetMobile.getName()))) {
						// The same serial listed twice triggers a console warning; the stored
						// status is replaced only when the earlier one was offline or
						// unauthorized, so one usable entry wins over a bad one.
						if (seriaNums.containsKey(seriaNum)) {
							println(Messages.Tip_SameDeviceID+"\n"+Messages.Tip_IfFailedReRun, new OperateException(""));
							String status_ = seriaNums.get(seriaNum);
							if(StringUtil.isNotBlank(status_) && (status_.equals(offLineStatus) || status_.equals(unauthorizedStatus))){
								seriaNums.put(seriaNum, status);
							}
						}else{
							seriaNums.put(seriaNum,status);
						}
					}
				}
				return false;
			}
			
		}, "devices");
		
		String status = seriaNums.get(targetMobile.getName());
		if(offLineStatus.equals(status)){
			throw new OperateException(Messages.Error_MobileDisconnectReRun);
		} else if(unauthorizedStatus.equals(status)) {
		    throw new OperateException(Messages.Error_MobileNoTrust);
		}

		forwardToMobile();
		
		if(launcherListener!=null){
			launcherListener.connected(mobile);
		}	
		
		setSDcardDir(EXTERNAL_STORAGE);
	}
	
	/**
	 *  解决ADB被劫机
	 */
	public void checkAdb(){
		// LauncherTools.setADB returns the running adb's pid, executable name and path in that
		// order; a null result or a blank pid or path ends the check silently.
		try{
			String[] paths = LauncherTools.setADB(null);
			if (paths == null){
				return;
			}
			String pid = paths[0];
			if (StringUtil.isBlank(pid)){
				return;
			}

			String exeName = paths[1];
			String path = paths[2];
			if (StringUtil.isBlank(path)){
				return;
			}
			// Both sides are lowercased, so the prefix test ignores case. The running adb is
			// accepted if it lives under the bundled tools/adbs directory or, when one is
			// configured, under the custom adb path; otherwise only a console warning is printed.
			String fPath = path.toLowerCase();
			String adbFilePath = getAdbFileDir();
			boolean needWarning = false;
			if (StringUtil.isNotBlank(LauncherTools.CUSTOM_ADB_PATH)){
				if( !fPath.startsWith(adbFilePath) && !fPath.startsWith(LauncherTools.CUSTOM_ADB_PATH.toLowerCase())){
					needWarning = true;
				}
			}else {
				if(!fPath.startsWith(adbFilePath)){
					needWarning = true;
				}
			}
			if (needWarning){
				String warnMsg = Messages.Warning_NotRightADB + "\n" + Messages.Tip_PIDIS + pid 
					  + Messages.Tip_ProcessName + exeName +"\n"+ Messages.Tip_PathIS + path+"\n"
					  + Messages.Warning_ADBConflict1 +"\n"+Messages.Warning_ADBConflict2;
				println(warnMsg,new OperateException(""));
			}
		}catch(Exception e){
			// Failures of the check are printed and swallowed, so they never stop connect or
			// device listing.
			e.printStackTrace();
		}
	}

	private String installPath;
	/**
	 * Returns the lowercased absolute path of tools/adbs under the launcher directory, the form
	 * that checkAdb and the ACK-failure handling in executeADBCommand compare against process
	 * paths.
	 */
	public String getAdbFileDir(){
		String adbFilePath = "";
		initAdbDir();
		File adbFile = new File(installPath + "/tools/adbs/");
		adbFilePath = adbFile.getAbsolutePath();
		adbFilePath = adbFilePath.toLowerCase();

		return adbFilePath;
	}

	/**
	 * Caches the lowercased launcher directory once it is known; while it is still blank, every
	 * call tries again, and a null LAUNCHER_DIR leaves it unset.
	 */
	private void initAdbDir(){
		if(StringUtil.isBlank(installPath)){
			try{
				if (LauncherTools.LAUNCHER_DIR != null){
					installPath = LauncherTools.LAUNCHER_DIR.getAbsolutePath();
					installPath = installPath.toLowerCase();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Runs "adb -s <serial> forward tcp:<forwardPort> tcp:13131" and ignores the output;
	 * sendFlushCommand also calls it to rebuild the forward after a failed socket write.
	 */
	private void forwardToMobile() throws OperateException {
		executeADBCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws BreakException {
				if(StringUtil.isNotEmpty(line)){
				}
				return false;
			}
			
		}, new String[] { "-s", targetMobile.getName(), "forward",
				"tcp:" + forwardPort, "tcp:13131" });
	}
	
	/**
	 * Passed to "echo" through adb shell, so the device shell expands the variable and prints the
	 * device's own path; the host never expands it.
	 */
	private static String EXTERNAL_STORAGE = "$EXTERNAL_STORAGE";
	private static String ENV_SECONDARY_STORAGE = "$SECONDARY_STORAGE";
	
	private boolean needSetInstallLoation = false;	
	private Job listenDeviceThread;
	
	public boolean isNeedSetInstallLoation() {
		return needSetInstallLoation;
	}

	public void setNeedSetInstallLoation(boolean needSetInstallLoation) {
		this.needSetInstallLoation = needSetInstallLoation;
	}
	
	private void setSDcardDir(String evn) throws OperateException {	
		// The one-element array lets the anonymous reader hand back the last absolute path it
		// sees.
		final String[] sdcard = new String[1];
		executeADBCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				if(StringUtil.isNotBlank(line) && line.startsWith("/")){
					sdcard[0] = line;
				}
				return false;
			}
			
		}, new String[] { "-s",  targetMobile.getName(),"shell", "echo", EXTERNAL_STORAGE});
		
		// The echoed root is adopted when <root>/Android/data exists. If currentApp is set and its
		// www directory exists, the app's sitemap must exist too. Otherwise the device keeps its
		// earlier sdcard directory.
		if(StringUtil.isNotBlank(sdcard[0])){
			String dataPath = sdcard[0] + "/Android/data";
			boolean dataExits = exitsPathOnMobile(dataPath);
			boolean exits = dataExits;
			if(dataExits){
				if(currentApp != null){
					String wwwPath = sdcard[0] + "/Android/data/"
							+ currentApp.getId() + "/apps/" + currentApp.getAppid() + "/www/";

					boolean wwwExits = exitsPathOnMobile(wwwPath);
					if(wwwExits){
						String sitemapPath = sdcard[0] + "/Android/data/"
								+ currentApp.getId() + "/sitemap";
						exits = exitsPathOnMobile(sitemapPath);
					}
					
				}
			}	
			
		    if(exits){
			    targetMobile.setSdcardDir(sdcard[0]);
		    }
		}
		
		// Any absolute path printed for $SECONDARY_STORAGE flags a second storage volume, which
		// makes installs push the APK and pin the install location.
		executeADBCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				if(StringUtil.isNotBlank(line) && line.startsWith("/")){
					setNeedSetInstallLoation(true);
				}
				return false;
			}
			
		}, new String[] { "-s",  targetMobile.getName(),"shell", "echo", ENV_SECONDARY_STORAGE});
	}
	
	/**
	 * Uses "cat" as an existence probe: the result is true unless some output line contains "no
	 * such file or directory". A directory therefore counts as existing, and an error with other
	 * wording reads as present.
	 */
	private boolean exitsPathOnMobile(String path) throws OperateException {
		final boolean[] exits = new boolean[1];
		exits[0] = true;
		executeADBCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				if(StringUtil.isNotBlank(line) && line.toLowerCase().contains("no such file or directory")){
					exits[0] = false;
				}
				return false;
			}
			
		}, new String[] { "-s",  targetMobile.getName(),"shell", "cat", path});
	    return exits[0];
	}

	/**
	 * 判断应用是否存在
	 *  本地调试 应用如果已经存在就不需要卸载之后重新安装了
	 */
	@Override
	public boolean isAppExists(Apps app) throws OperateException {
		// The shared ProcessBuilder runs "pm list packages". With no target device the serial is
		// "", and a missing adb file returns false before any process starts.
		boolean appExists = false;
		String adbPath = LauncherTools.ADB_PATH;
		File file = new File(adbPath);
		if (!file.exists()) {
			return appExists;
		}

		String mName = "";
		if (targetMobile != null){
			mName = targetMobile.getName();
		}
		pb.command(file.getAbsolutePath(), "-s", mName, "shell","pm", "list","packages");
        pb.redirectErrorStream(true);

		BufferedReader reader = null;
		Process process = null;
		InputStream is = null;
		try {
			process = pb.start();
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines read "package:<id>", so the match is by suffix; the app counts as present
				// only when needUpdate did not uninstall it for a version change.
				if (line.endsWith(app.getId())) {
					appExists = !needUpdate(app);

				}
				// 卸载旧的 com.dheaven.HBuilder 基座
				if (line.endsWith("com.dheaven.HBuilder")) {
					uninstallApplication(new Apps("com.dheaven.HBuilder", "io.dcloud.PandoraEntry", "HBuilder", app.getProject(), app.getBasePath(), app.getBaseVersion(), app.getInnerVersion()));
				}
			}
			// Reports 15 units of progress whether or not the app was found.
			worked(15);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(reader, process, is);
		}
		return appExists;
	}

	/**
	 * Runs "dumpsys package <id>" and compares the text after "versionName=" with the base APK's
	 * version. With base "1.9.9", the line "versionName=1.9.9" is skipped, while "1.9.8", or any
	 * version when the app is marked force-install, uninstalls the app and returns the uninstall
	 * result.
	 */
	private boolean needUpdate(Apps app) {
		boolean needUpdate = false;
		String adbPath = LauncherTools.ADB_PATH;
		File file = new File(adbPath);
		if (!file.exists()) {
			return needUpdate;
		}
		pb.command(file.getAbsolutePath(), "-s", targetMobile.getName(), "shell",
				"dumpsys", "package", app.getId());
		pb.redirectErrorStream(true);

		BufferedReader reader = null;
		Process process = null;
		InputStream is = null;
		try {
			process = pb.start();
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.contains("versionName")) {
					String versionCode = line.substring(
							line.indexOf("versionName=") + "versionName="
									.length(), line.length());
					if(app.getBaseVersion().equals(versionCode) && !app.isForceInstall()){
						continue;
					}
					// 卸载
					needUpdate = uninstallApplication(app);
					return needUpdate;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(reader, process, is);
		}
		return needUpdate;
	}

	private void worked(int i) {
		if(monitor != null){
			monitor.worked(i);
		}
	}

	public Job getListenDeviceThread() {
		return listenDeviceThread;
	}

	/**
	 * Time of the last accepted device scan; listAndroidDevices uses it to ignore repeated change
	 * notifications within 3 seconds.
	 */
	private long previousTimeStamp = 0;
	@Override
	public void listeningDeviceList() {
		System.out.println(Messages.AndroidLauncher_Start_Andriod_Lisener);
		addNotificationHandler();

		listAndroidDevices();
	}

	/**
	 * A notification that arrives while a scan is still running is dropped if that scan started
	 * under 3000 ms ago. After that window, a still-running scan is treated as stuck: adb is
	 * killed with the handler kept, and a fresh scan starts. When no scan is running, a new one
	 * always starts.
	 */
	public void listAndroidDevices(){

		long timeStamp = System.currentTimeMillis();
		if (isRunning()) {

			if (previousTimeStamp != 0 && timeStamp - previousTimeStamp < 3000) {
				return;
			}
			killADBServer(false);
		}
		previousTimeStamp = timeStamp;
		listenDeviceThread = new Job("正在检测手机，请稍后...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				if(monitor.isCanceled()){
					return Status.CANCEL_STATUS;
				}
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					// getMachineList blocks on adb; its result is then reconciled with
					// LauncherCore's list, using Mobile's equals for membership.
					List<Mobile> mobiles = getMachineList();
					if(monitor.isCanceled()){
						return Status.CANCEL_STATUS;
					}
					if(mobiles != null){
						List<Mobile> mobileList = LauncherCore.getMobileList();
						List<Mobile> removeList = new ArrayList<Mobile>();
						// Only Android entries missing from the fresh scan are removed, and each
						// removal is announced to the listener and on the status line; entries of
						// other platforms are left alone.
						for(Mobile m : mobileList){
							if(m.getPlatform() == Platform.ANDROID){
								if(!mobiles.contains(m)){
									removeList.add(m);
								}
							}
						}
						for(Mobile m : removeList){
							LauncherCore.removeMobile(m.getName(), Platform.ANDROID);

							if (launcherListener != null) {
								launcherListener.disConnected(m);
							}
							String message = Messages.AndroidLauncher_Phone + (StringUtil.isNotBlank(m.getModel())?m.getModel():m.getName()) + Messages.AndroidLauncher_Connected_Existed;
							LauncherTools.showStatusLine(message);
						}
						
						if(monitor.isCanceled()){
							return Status.CANCEL_STATUS;
						}
						
						// Devices found now but absent from the stored list are reported to the
						// listener before being added to LauncherCore.
						for (Mobile m : mobiles) {
							if (!mobileList.contains(m)) {
								if (launcherListener != null) {
									launcherListener.connected(m);
								}
								LauncherCore.addMobile(m);
								String message = Messages.AndroidLauncher_Phone + (StringUtil.isNotBlank(m.getModel())?m.getModel():m.getName()) + Messages.AndroidLauncher_Connected;
								LauncherTools.showStatusLine(message);
							}
						}
						// Tells the waiting runnable whether at least one device is present: an
						// empty list calls isRunnabled instead of hasDevices.
						if(jobRunnable != null){
							if(mobiles.size() > 0){
								jobRunnable.hasDevices();
							}else{
								jobRunnable.isRunnabled();
							}
						}
						if(monitor.isCanceled()){
							return Status.CANCEL_STATUS;
						}
					}
				} catch (Throwable e) {
					// Every failure is recorded in Stats and the job still ends with OK, so a
					// failed scan never shows up as a job error.
					Stats.addExceptionInfo(e);
				}
				return Status.OK_STATUS;
			}

			

		};
		// A system, non-user job runs in the background without a progress dialog.
		listenDeviceThread.setSystem(true);
		listenDeviceThread.setUser(false);
		listenDeviceThread.schedule();

	}

	/**
	 * Static, so the device-change handler is registered once per JVM, however many launchers are
	 * created.
	 */
	private static boolean isAdded = false;
	/**
	 * The callback ignores the changed flag and always rescans through listAndroidDevices, which
	 * applies the 3-second throttle.
	 */
	public void addNotificationHandler(){
		if (!isAdded && deviceLibrary != null) {
			System.out.println("添加Android设备监听......");
			deviceLibrary.addNotificationHandler(new IAndroidDeviceListHandler() {
				@Override
				public void invoke(boolean changed) {
					listAndroidDevices();
				}
			});
			isAdded = true;
		}
	}

	/**
	 * Only the RUNNING state counts; a job that is scheduled but waiting, or already finished,
	 * reads as not running.
	 */
	public boolean isRunning(){
		if(listenDeviceThread == null){
			return false;
		}
		if(listenDeviceThread.getState() == Job.RUNNING){
			return true;
		}
		return false;
	}

	/**
	 * Checks that the base APK path is set and exists, then tries up to three installs, each
	 * followed by a package-list check.
	 */
	@Override
	public void installApplication(Apps app) throws OperateException {
	    m_isInstall = true;
		boolean appExists = false;
		if(StringUtil.isBlank(app.getBasePath())){
			if(DefaultMobileManager.isCustom()){
				throw new OperateException(Messages.Error_NoCustomBase);
			}else{
				throw new OperateException(Messages.Error_NoBase);
			}
		}
        File basePath = new File(app.getBasePath());
		if(!basePath.exists()){
			if(DefaultMobileManager.isCustom()){
				throw new OperateException(Messages.Error_NoCustomBase);
			}else{
				throw new OperateException(Messages.Error_NoBase);
			}
		}
		// A true checkVersion means the device must have its screen opened and the computer
		// trusted before installing; the warning goes to a dialog or to the console, depending on
		// setInsatallPackageDirect.
		if(checkVersion()){
			if (bInStallPackage) {
				Workbench.showNomalMessage(Messages.Warning_OpenScreenAndTrust, "warning");
			}else {
				println(Messages.Warning_OpenScreenAndTrust, new OperateException(""));
			}
		}
		// Pass 0 installs and checks; pass 1 first prints the unlock hint; pass 2 throws if the
		// package is still missing. Any pass that finds the package leaves the loop at once.
		for(int i = 0;i < 3; i++){
			if(i == 1){
				println(Messages.Warning_OpenScreenInstall, null);
			}
			installApp(app);
			appExists = checkAppExists(app);
			if(appExists){
				break;
			}
			if(i == 2){
				if(DefaultMobileManager.isCustom()){
					throw new OperateException(Messages.Error_InstallCustomFailed + Messages.Tip_PleaseUseAssistant
							+ app.getBasePath() + Messages.Tip_ToMobileReRun);
				}else{
					throw new OperateException(Messages.Error_InstallBaseFailed + "，"
							+ Messages.Tip_PleaseUseAssistant
							+ app.getBasePath() + Messages.Tip_ToMobileReRun);
				}
			}
		}
		worked(10);
		app.onInstallSuccess(false);
	}
	/**
	 * Returns true only for one device brand (compared in lowercase) with a system version of
	 * 6.5.5 or later; anything unparsable returns false.
	 */
	public boolean checkVersion(){
		try{
			// 只针对小米手机，系统版本 6.5.5 及以上返回 true
			if(StringUtil.isBlank(targetMobile.getBrand())){
				return false;
			}
			if(!"xiaomi".equals(targetMobile.getBrand().toLowerCase())){
				return false;
			}
			String version = targetMobile.getVersion();
			if(StringUtil.isBlank(version)){
				return false;
			}
			String [] versions = version.split("\\.");
			if(versions.length <= 0){
				return false;
			}
			// The major number is the first run of digits followed by a dot, so "V12.0.1" gives
			// 12; without such a match, the first dot-separated part is used.
			Matcher matcher = Pattern.compile("(\\d+)\\.").matcher(version);
			String versionText = versions[0];
			if(matcher.find()){
				versionText = matcher.group(1);
			}
			// "7.0" returns true. "6.5.5" reaches its third part, 5, which is not below 5, so it
			// returns true. "6.5.4" returns false and "6.6" returns true. "6" has one part and
			// returns false, and a non-numeric part throws inside the try and returns false.
			int value = Integer.valueOf(versionText);
			if(value > 6){
				return true;
			}else if(value == 6){
				if(versions.length <= 1){
					return false;
				}
				versionText = versions[1];
				value = Integer.valueOf(versionText);
				if(value > 5){
					return true;
				}else if(value == 5){
					if(versions.length <= 2){
						return false;
					}
					versionText = versions[2];
					value = Integer.valueOf(versionText);
					if(value < 5){
						return false;
					}
					return true;
				}
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same package listing as isAppExists but without version checks: the first line ending with
	 * the id makes the result true, and an IO error or a missing adb gives false.
	 */
	private boolean checkAppExists(Apps app) throws OperateException {
		boolean appExists = false;
		String adbPath = LauncherTools.ADB_PATH;
		File file = new File(adbPath);
		if(file.exists()){
			pb.command(file.getAbsolutePath(), "-s", targetMobile.getName(), "shell","pm", "list","packages");
	        pb.redirectErrorStream(true);

			BufferedReader reader = null;
			Process process = null ;
			InputStream is = null;
			try {		
				process = pb.start();
				is = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while((line = reader.readLine()) != null) {
					if(line.endsWith(app.getId())){
						appExists = true;
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				close(reader,process,is);
			}
		}
		return appExists;
	}

	/**
	 * With a secondary storage volume flagged, the APK is pushed and installed on the device;
	 * otherwise "adb install -r" replaces any existing install.
	 */
	private void installApp(final Apps app) throws OperateException {
		if(isNeedSetInstallLoation()){	
			reInstallApplication(app);
		}else{
			
			String mName = "";
			if (targetMobile != null){
				mName = targetMobile.getName();
			}
			
		   executeADBCommand(new IConsoleLineReader() {
			
				@Override
				public boolean readLine(String line) throws OperateException  {
					// A line with "failed" falls back to reInstallApplication from inside this
					// reader, which starts a nested adb run. "failure" lines throw, with a
					// separate hint when the user cancelled on the device, and other lines are
					// printed.
					if(line.toLowerCase().indexOf("failed")>-1){
						reInstallApplication(app);
					} else if (line.toLowerCase().indexOf("failure") > -1) {
						if (line.toLowerCase().indexOf("install_canceled_by_user") > -1) {
							throw new OperateException(Messages.Error_InstallFailed+line +"。\n" + Messages.Tip_OpenScreenAndReDebug);
						}
						throw new OperateException(Messages.Error_InstallFailed+line +"。\n" + Messages.Tip_PleaseUseAssistant
								+ app.getBasePath() + Messages.Tip_ToMobileReRun);
					}else{
						println(line, null);
					}
					return false;
				}
			}, new String[]{"-s", mName, "install", "-r",   app.getBasePath()});
		}
	}
	
	/**
	 * Copies the APK to the sdcard root, optionally pins the install location to internal storage,
	 * runs "pm install -r" on the device copy, removes the copy after "Success", and then restores
	 * the saved location.
	 */
	protected void reInstallApplication(final Apps app) throws OperateException{
        // Needs connect to have set the sdcard directory; the trailing slash makes adb push place
        // the APK inside that directory.
        String sdcardAPKDir = getSdcardDir() + "/";
		executeADBCommand(new IConsoleLineReader() {
			
			@Override
			public boolean readLine(String line) throws OperateException  {
				if(line.toLowerCase().indexOf("failed")>-1 || line.toLowerCase().indexOf("failure") > -1){
					throw new OperateException(Messages.Error_InstallFailed+line +"。\n" + Messages.Tip_PleaseUseAssistant
						+ app.getBasePath() + Messages.Tip_ToMobileReRun);
				}else{
					println(line, null);
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "push",   app.getBasePath(), sdcardAPKDir});
		
		// The location to restore defaults to "0"; only an output line that is exactly "0", "1" or
		// "2" after trimming replaces it.
		final String[] options = {"0"};
		//记录当前安装位置，并强制安装到手机内部存储
		if(isNeedSetInstallLoation()){
			 executeADBCommand(new IConsoleLineReader(){
					@Override
					public boolean readLine(String line) {
						line = line.trim();
						if(StringUtil.isNotBlank(line) && (line.equals("0")
								 || line.equals("1") || line.equals("2"))){
							options[0] = line;
						}
						return false;
					}
			    }, new String[]{"-s", targetMobile.getName(), "shell", "pm","get-install-location"});
			 
			 executeADBCommand(new IConsoleLineReader(){
			    @Override
			    public boolean readLine(String line) {
						return false;
				}
			    }, new String[]{"-s", targetMobile.getName(), "shell", "pm","set-install-location","1"});
		}

        final File apkFile = new File(app.getBasePath());
		final String sdcardAPKPath = sdcardAPKDir + apkFile.getName();
		// The device path is built from the APK's local file name, which is where the push above
		// put it.
		executeADBCommand(new IConsoleLineReader() {
			
			@Override
			public boolean readLine(String line) throws OperateException  {
				if(line.toLowerCase().indexOf("failed")>-1){
					throw new OperateException(Messages.Error_InstallFailed+line +"。\n" + Messages.Tip_PleaseUseAssistant
							+ app.getBasePath() + Messages.Tip_ToMobileReRun);
				} else  if (line.toLowerCase().indexOf("failure") > -1){
					if (line.toLowerCase().indexOf("install_canceled_by_user") > -1) {
						throw new OperateException(Messages.Error_InstallFailed+line +"。\n" + Messages.Error_OpenScreenAndReDebug1);
					}
					throw new OperateException(Messages.Error_InstallFailed+line +"。\n" + Messages.Tip_PleaseUseAssistant
							+ app.getBasePath() + Messages.Tip_ToMobileReRun);
				}else{
					println(line, null);
					// The copy is removed by a nested adb command only after the exact line
					// "Success", so a failed install leaves the copy on the device.
					if("Success".equals(line)){
						executeADBCommand(new IConsoleLineReader() {
							
							@Override
							public boolean readLine(String line) {
								return false;
							}
						}, new String[]{"-s", targetMobile.getName(),
							    "shell", "rm", "-r",  	sdcardAPKPath});
					}
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "shell", "pm","install","-r", sdcardAPKPath});	
		//安装完成，恢复原安装位置
		if(isNeedSetInstallLoation()){
		    executeADBCommand(new IConsoleLineReader(){
                @Override
                public boolean readLine(String line) {
                    return false;
                }
            }, new String[]{"-s", targetMobile.getName(), "shell", "pm","set-install-location",options[0]});
		}
	}

	
	/**
	 * Depends on connect having set targetMobile.
	 */
	public String getSdcardDir(){
		return targetMobile.getSdcardDir();
	}
	
	/**
	 * Set by getTestApp; setSDcardDir uses it to check the app's www and sitemap paths when
	 * choosing the sdcard root.
	 */
	private Apps currentApp = null;
	/**
	 * Clears the project files first, then runs "adb uninstall <id>". The result is what the
	 * reader returned for the last output line, which is true only when that line is exactly
	 * "Success".
	 */
	private boolean uninstallApplication(Apps app) throws OperateException {
		final Apps currentApp = app;
		deletePackage(currentApp);
		if(DefaultMobileManager.isCustom()){
			println(Messages.Warning_FindNewCustomApp, null);
		}else{
			println(Messages.Warning_FindNewBaseApp, null);
		}
	    boolean uninstallSuccess = executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if("Success".equals(line)){
					if(DefaultMobileManager.isCustom()){
						println(Messages.Tip_DeleteCustomAppSuccess, null);
					}else{
						println(Messages.Tip_DeleteBaseAppSuccess, null);
					}

					return true;
				}else{
					if(DefaultMobileManager.isCustom()){
						println(Messages.Error_DeleteCustomAppFailed, null);
					}else{
						println(Messages.Error_DeleteBaseAppFailed, null);
					}
					return false;
				}
			}
		}, new String[]{"-s", targetMobile.getName(), "uninstall", app.getId()});
		return uninstallSuccess;
	}

	/**
	 * 删除项目文件，不删除基座文件
	 */
	@Override
	public void deletePackage(Apps app)throws OperateException {
		// Empties the www directory with "rm -r <www>*", whose wildcard the device shell expands,
		// and then recreates the directory; mkdir's "File exists" message is hidden.
		setTaskName(Messages.AndroidLauncher_Delecting_Resource);
		final String wwwroot = getWWWROOTDir(app);
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if(line.indexOf("failed") > -1){
					println(line, new OperateException(line,true));
				}else{
					println(line, null);
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot + "*"});

		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if(line.indexOf("failed") > -1){
					if(!line.endsWith(" File exists")){
						println(line, new OperateException(line,true));
					}
				}else{
					if(!line.endsWith(" File exists")){
						println(line, null);
					}
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "shell", "mkdir", wwwroot});
	}


	/**
	 * Picks the local folder to push: the compile output for quick, uni and uni-vue projects when
	 * one is set, else the app's resource path when it exists on disk, else the project location.
	 */
	protected String getSourcePath(Apps app) {
        Project project = app.getProject();
		PrimitiveValue<String> prefixPath = new PrimitiveValue<String>("");
		if ((project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) && StringUtil.isNotBlank(project.getCompilePath())) {
		    prefixPath.setValue(project.getCompilePath());
        } else {
            if (app.getResourcePath() != null && app.getResourcePath().exists()) {
                prefixPath.setValue(app.getResourcePath().getAbsolutePath());
            } else {
                prefixPath.setValue(project.getLocation());
            }
        }
		return prefixPath.getValue();
	}

	/**
	 * Normalises androidPrivacy.json in the source folder, then pushes the folder's contents into
	 * the www root and, for projects with compile files, sends one update command.
	 */
	@Override
	public void pushPackage(Apps app) throws OperateException {
		setTaskName(Messages.AndroidLauncher_Synchronizing_Resource);
		final String wwwroot = getWWWROOTDir(app);
		Project project = app.getProject();
		final PrimitiveValue<String> prefixPath = new PrimitiveValue<String>("");
		// Rewrites the local androidPrivacy.json in compact form before the push, so the file on
		// disk is changed and the device receives that form.
		operateJsonFile(getSourcePath(app),false);
		prefixPath.setValue(getSourcePath(app));
		// The "/." suffix makes adb copy the folder's contents into wwwroot instead of creating a
		// nested folder named after the source.
		executeADBCommand(new IConsoleLineReader() {	
			@Override
			public boolean readLine(String line) throws BreakException, OperateException {
                // A permission error on Android 11 or later prints a help message. A "failed" line
                // is stripped of both roots and throws if the remaining path has CJK characters.
                // Lines for files accepted by HMobileDeviceLauncher.isSpecFile are ignored, a
                // missing path throws an sdcard access error, and other failures are printed.
                if (line.endsWith("Permission denied") && isAndroidOSVersionGreater11(targetMobile)) {
                    println(Messages.Error_Andriod11NotSupport + "https://help.example/article/97", new OperateException(""));
                } else if (line.startsWith("failed")) {
					String rLine = line.replace(wwwroot, "");
					rLine = rLine.replace(prefixPath.getValue(), "");
					Matcher m=pattern.matcher(rLine); 
					if(m.find()){
						println(line, new OperateException(""));
						throw new OperateException(Messages.Error_NotSupportChineseFileName);
					}
					
					if (HMobileDeviceLauncher.isSpecFile(line)){						
					}else{
						if (line.endsWith("No such file or directory")){
							println(Messages.Error_SyncFaild+line, new OperateException(""));
							throw new OperateException(Messages.Error_AccessSDCardFailed);
						}else{
						    println(Messages.Error_SyncFaild + line, new OperateException(""));
					    }
					}
				}
				
				// A cancelled monitor raises a plain BreakException, which stops reading the push
				// output without raising an error.
				if(isExited()){
					throw new BreakException();
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "push", prefixPath.getValue() + "/.", wwwroot});
		
        //执行完刷新命令
        String[] compileFiles = project.getCompileFiles();
        // Projects with compile files get one update command listing those files joined by "|";
        // for example, {"a.js","b.js"} gives "snc:update a.js|b.js".
        if (app.isNeedSendFlush() && compileFiles != null && compileFiles.length > 0) {
            // 特殊项目文件更新
            String[] files = app.getProject().getCompileFiles();
            if (files != null && files.length > 0) {
            	StringBuffer sb = new StringBuffer();
        		for(String refrence : files){
        			sb.append(refrence);
        			sb.append("|");
        		}
        		if(StringUtil.isNotBlank(sb.toString())){
	        		String targetPath = sb.toString();
	        		if(targetPath.endsWith("|")){
	        			targetPath = targetPath.substring(0, targetPath.length() - 1);
	        		}
	        		if(targetPath.startsWith("|")){
	        			targetPath = targetPath.substring(1);
	        		}
	                sendFlushCommand(MessageFormat.format(UPDATE_SINGLE_FILE_PATTERN,targetPath), true, app);
        		}
            }
        }

	}
	
	/**
	 * Also marks the monitor done when it reports cancellation, so callers only need to stop.
	 */
	protected boolean isExited(){
		if(monitor != null){
			if(monitor.isCanceled()){
				monitor.done();
				return true;
			}
		}
		return false;
	}
	
	protected void setTaskName(String string){
		if(monitor != null){
			monitor.setTaskName(string);
		}
	}
	
	
	/**
	 * Pushes one file to wwwroot plus the target path, then sends an update command naming that
	 * file or the files that reference it.
	 */
	@Override
	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath) throws OperateException {
		String wwwroot = getWWWROOTDir(app);
		final String fileTPath = targetPath;
		String mProjectPath = app.getProject().getLocation();
		// The privacy-file path is built with a backslash, so this case applies only when
		// resourcePath uses the same form. The file is copied to the temp folder and compacted
		// there, and the copy is pushed, which leaves the project file untouched.
		String mPrivacyJsonFilePath = mProjectPath + "\\androidPrivacy.json";
		if(resourcePath.equals(mPrivacyJsonFilePath)){
			File mSrcFile = new File(mPrivacyJsonFilePath);
			String mDestFilePath = LauncherTools.getTmpPath() +"androidPrivacy.json";
			File mDestFile = new File(mDestFilePath);
			try {
				FileUtils.copyFile(mSrcFile, mDestFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			operateJsonFile(mDestFilePath,true);
			resourcePath = mDestFilePath;
		}
		// The leading slash is removed because wwwroot already ends with one.
		if(targetPath.startsWith("/")){
			targetPath = targetPath.substring(1);
		}
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException,
					OperateException {
				// Out-of-date notices are ignored. A "failed" line is printed unless it is for a
				// special file, and a target path with CJK characters then throws.
				if(line.contains("out of date")){
					return false;
				}
				 if(line.startsWith("failed")){
					if (HMobileDeviceLauncher.isSpecFile(line)){						
					}else{
					    println(line, new OperateException(""));
					}
					
					Matcher m = pattern.matcher(fileTPath);
					if(m.find()){
						throw new OperateException(Messages.Error_NotSupportChineseFileName);
					}
				 }else{
					 println(line, null);
				 }
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "push", resourcePath, wwwroot + targetPath});
		//执行完刷新命令
        sendFlushCommand(app,resourceRefPath, targetPath);
	}
	
	/**
	 * Pushes each changed file from the output folder to the same relative path under wwwroot.
	 * sourceRoot is joined without a separator, and no update command is sent here.
	 */
	@Override
	public void pushResources(Apps targetApp, String[] changeFiles) throws OperateException {
		String wwwroot = getWWWROOTDir(targetApp);
		final String sourceRoot = targetApp.getProjectOutputDir();
		for(final String targetPath : changeFiles){
			final String fileTPath = targetPath;
			String fromFilePath = targetPath;
			if(fromFilePath.startsWith("/")){
				fromFilePath = fromFilePath.substring(1);
			}
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException,
						OperateException {
					if(line.contains("out of date")){
						return false;
					}
					 if(line.startsWith("failed")){
						 if (HMobileDeviceLauncher.isSpecFile(line)){						
							}else{
						     println(line, new OperateException(""));
							}
						 
							Matcher m = pattern.matcher(fileTPath);
							if(m.find()){
							 throw new OperateException(Messages.Error_NotSupportChineseFileName);
						 }
					 }else if(line.startsWith("adb: error: failed")){
						 
						 // "adb: error: failed" lines do not start with "failed", so they reach
						 // this branch and throw at once, which ends the loop over the remaining
						 // files.
						 throw new OperateException(line);
					 } else{
						 println(line, null);
					 }
					return false;
				}
			}, new String[]{"-s", targetMobile.getName(), "push", sourceRoot + fromFilePath, wwwroot + fromFilePath});
		}
	}

	/**
	 * Sends a script command, debugRefresh when the app asks for it and otherwise restart; a null
	 * project does nothing, and errors are only printed.
	 */
	@Override
	public void sendRestartCmd(Apps app) throws OperateException {
		Project project = app.getProject();
		try {
			if(project == null){
				return ;
			}
            if (app.isDebugRefresh()) {
                sendFlushCommand("snc:script debugRefresh", true, app);
            } else {
                sendFlushCommand("snc:script restart", true, app);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 发送刷新命令
     */
    public void sendFlushCommand(String command, boolean needReConnect, Apps app) throws OperateException {
        if (StringUtil.isEmpty(command)) {
            return;
        }
        // The socket goes to the local end of the adb forward made in connect; the command bytes
        // use the platform default charset, and no terminator is written.
        Socket socket = null;
        OutputStream commandExecutor = null;
        InputStream input = null;
        try {
            socket = new Socket("127.0.0.1", forwardPort);
            commandExecutor = socket.getOutputStream();
            commandExecutor.write(command.getBytes());
            commandExecutor.flush();

            try {
                //等待服务端读取命令后再关闭链接
                Thread.sleep(50);
            } catch (Throwable e) {
            }
            // Only the root-path request expects a reply: the whole stream is read until the app
            // closes it, which gives the storage root the app uses.
            if (command.contains(ROOT_PATH_COMMAND)) {
                input = socket.getInputStream();

                String line = IOUtils.toString(input);
                input.close();
                if (StringUtil.isBlank(line)) {
                    return;
                }
                String oldDir = getSdcardDir();
                // Nothing changes when the reply ends with "/0" or equals the current sdcard
                // directory, with or without a trailing slash, as "/storage/emulated/0" does. Any
                // other root means the app reads from a different volume.
                if (line.endsWith("/0") || line.equals(oldDir) || line.equals(oldDir + "/")) {
                    return;
                }
                final boolean[] isSetted = {false};
                // A secondary storage path becomes the new sdcard directory; if none is reported,
                // nothing else happens.
                executeADBCommand(new IConsoleLineReader() {
                    @Override
                    public boolean readLine(String line) throws OperateException {
                        if (StringUtil.isNotBlank(line) && line.startsWith("/")) {
                            println("获取外置sdcard目录为：" + line, null);
                            targetMobile.setSdcardDir(line);
                            isSetted[0] = true;
                        }
                        return false;
                    }
                }, new String[]{"-s", targetMobile.getName(), "shell", "echo", ENV_SECONDARY_STORAGE});

                boolean isSuccessed = false;
                if (isSetted[0]) {
                    println(Messages.Tip_SDPathIS + getSdcardDir(), null);
                    println(Messages.Tip_DefaultSDPathIS + oldDir, null);
                    if (DefaultMobileManager.isCustom()) {
                        println(Messages.Warning_CustomAppDiffSourcePath, new OperateException(""));
                    } else {
                        println(Messages.Warning_BaseAppDiffSourcePath, new OperateException(""));
                    }
                    // The whole package is pushed again under the new root. On success the app is
                    // stopped and restarted without another root request, so this cannot loop.
                    try {
                        //重新push文件
                        println(Messages.Tip_ReSyncSources, null);
                        pushPackage(app);
                        isSuccessed = true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
                // If the re-push failed, the sdcard directory is reset from $EXTERNAL_STORAGE so
                // that later pushes use the primary volume again.
                if (!isSuccessed) {
                    if (isSetted[0]) {
                        executeADBCommand(new IConsoleLineReader() {
                            @Override
                            public boolean readLine(String line) throws OperateException {
                                if (StringUtil.isNotBlank(line) && line.startsWith("/")) {
                                    targetMobile.setSdcardDir(line);
                                }
                                return false;
                            }
                        }, new String[]{"-s", targetMobile.getName(), "shell", "echo", EXTERNAL_STORAGE});
                    }
                }else {
                    //如果sdcard 发生变化的场景下，重启载入页面
                    stopApplication(app);
                    startHBuilderApp(app, false);
                }
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (Throwable e2) {
            // Any other failure, such as a refused connection after the forward was lost or an
            // error in the reply handling, rebuilds the forward and retries once with
            // needReConnect false, so there is at most one retry.
            if (needReConnect) {
                forwardToMobile();
                needReConnect = false;
                sendFlushCommand(command,needReConnect, app);
            }
        } finally {
            try {
                close(null, null, input);
                if (socket != null) {
                    socket.close();
                }
                if (commandExecutor != null) {
                    commandExecutor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Starts with the root-path check enabled; the debug perspective opens only when a process for
	 * the app is seen.
	 */
	@Override
	public void startApplication(Apps app) throws OperateException {
		if(DefaultMobileManager.isCustom()){
			setTaskName(Messages.Tip_StartCustomBase);
		}else{
			setTaskName(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Starting_App);
		}
		boolean isStarted = startHBuilderApp(app, true);
		if(isStarted){
			HMobileDeviceLauncher.openPerspective();
		}
	}

	/**
	 * Finds WebView devtools sockets on the device, forwards each one to a free local port and
	 * reads its /json target list. The result maps socket name to targets and is empty when no
	 * socket is found.
	 */
	@Override
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile mobile) throws OperateException {
		this.targetMobile = mobile;
		final Map<String, List<RemoteDebugObject>> remoteDebugObjectMap = new HashMap<String, List<RemoteDebugObject>>();
		mobile.clearPid();
		final boolean[] added = {false};
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws OperateException {
				String wdr = "webview_devtools_remote_";
				// From a /proc/net/unix line, the text from "webview_devtools_remote_" to the end
				// is the abstract socket name; for example, "... @webview_devtools_remote_4321"
				// gives "webview_devtools_remote_4321".
				if(StringUtil.isNotBlank(line) && line.contains(wdr)){
					int index = line.indexOf(wdr);
					mobile.addPid(line.substring(index));
					added[0] = true;
				}
				return false;
			}
		}, new String[]{"-s", mobile.getName(), "shell", "grep", "-a", "webview_devtools_remote", "/proc/net/unix"});

		if(!added[0]){
			// Fallback when grep -a found nothing. "|" is an ordinary argument here, and adb shell
			// joins its arguments into one device command, so the pipe runs on the device.
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws OperateException {
					String wdr = "webview_devtools_remote_";
					if(StringUtil.isNotBlank(line) && line.contains(wdr)){
						int index = line.indexOf(wdr);
						mobile.addPid(line.substring(index));
						added[0] = true;
					}
					return false;
				}
			}, new String[]{"-s", mobile.getName(), "shell", "cat", "/proc/net/unix","|","grep","webview_devtools_remote"});
		}

		Set<String> pids = mobile.getPids();
		if(pids.size() < 1) {
			return remoteDebugObjectMap;
		}
		// Ports start from the first free one at or above 9888 and move past each used one, so
		// every socket gets its own local port.
		int port = 9888;
		port = IOUtil.findFreePort(port);
		for(String pid : pids){
			// appName is reset for each socket, so transferRemoteDebugObject pulls the manifest
			// once per socket and reuses the name for that socket's other targets.
			appName = null;
			if(StringUtil.isNotBlank(pid)){
				executeADBCommand(new IConsoleLineReader() {
					@Override
					public boolean readLine(String line) throws OperateException {
						return false;
					}
				}, new String[]{"-s", mobile.getName(), "forward", "tcp:" + port, "localabstract:" + pid});
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParams = httpclient.getParams();
				// Both timeouts are 30 seconds, and the HTTP client is shut down in finally for
				// every socket.
				httpParams.setParameter("http.connection.timeout",30000);
				httpParams.setParameter("http.socket.timeout",30000);
				httpParams.setParameter("http.protocol.content-charset","UTF-8");
				httpParams.setParameter("http.protocol.element-charset","UTF-8");
				try {
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String httpResponse = httpclient.execute(new HttpGet("http://127.0.0.1:" + port + "/json"), responseHandler);
					JSONArtifact jsonArtifact = JSON.parse(httpResponse);
					List<RemoteDebugObject> urls = new ArrayList<RemoteDebugObject>();

					if(jsonArtifact instanceof JSONArray){
						JSONArray jsonArray = (JSONArray) jsonArtifact;
						for(int i = 0; i < jsonArray.size(); i++){
							try{
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								RemoteDebugObject obj = transferRemoteDebugObject(mobile, jsonObject,pid);
								// Targets whose page is "__uniappview.html" are hidden when titled
								// "View"; otherwise their file path is cleared so they are not
								// mapped to a project file.
								if ("__uniappview.html".equalsIgnoreCase(obj.getFilePath())) {
									//隐藏 View 调试页面
									if("View".equals(obj.getTitle())) {
										continue;
									}else{
										obj.setFilePath("");
									}
								}
								urls.add(obj);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}else if(jsonArtifact instanceof JSONObject){
						try{
							JSONObject jsonObject = (JSONObject) jsonArtifact;
							urls.add(transferRemoteDebugObject(mobile, jsonObject, pid));
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					// A socket whose request or parse fails gets no map entry, and targets that
					// fail to convert are skipped one by one.
					remoteDebugObjectMap.put(pid, urls);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// When HttpClient instance is no longer needed,
					// shut down the connection manager to ensure
					// immediate deallocation of all system resources
					httpclient.getConnectionManager().shutdown();
				}
			}
			port = IOUtil.findFreePort(port + 1);
		}
		return remoteDebugObjectMap;
	}

	/**
	 * Copies the known keys of one /json target into a RemoteDebugObject, deriving an inspector
	 * URI and, for base-app pages, the www-relative file path and the app name.
	 */
	private RemoteDebugObject transferRemoteDebugObject(Mobile mobile, JSONObject jsonObject,String pid) throws JSONException, OperateException, JsonSyntaxException, FileNotFoundException, IOException {
		RemoteDebugObject remoteDebugObject = new RemoteDebugObject();
		 String key = "devtoolsFrontendUrl";
		 if(jsonObject.containsKey(key)){			 
			 String devtoolsFrontendUrl = jsonObject.getString(key);
			 if(StringUtil.isNotBlank(devtoolsFrontendUrl)){
				 remoteDebugObject.setDevtoolsFrontendUrl(devtoolsFrontendUrl);
				 // Keeps only the query part of the frontend URL and puts the bundled inspector
				 // page in front, so "/devtools/inspector.html?ws=host/devtools/page/1" keeps
				 // "?ws=host/devtools/page/1". A URL without "?", or starting with it, gets no
				 // URI.
				 int index = devtoolsFrontendUrl.indexOf("?");
				 if(index > 0){
					 String uri = devtoolsFrontendUrl.substring(index);
					 uri = "chrome-devtools://devtools/bundled/inspector.html" + uri;
					 remoteDebugObject.setUri(uri);
				 }
						 
			 }
		 }
		 key = "url";
		 if(jsonObject.containsKey(key)){			 
			 String url = jsonObject.getString(key);
			 if(StringUtil.isNotBlank(url)){
				 remoteDebugObject.setRemoteFilePath(url);
				 String p = "www";
				 // For URLs under the base app's package directory, the file path is what follows
				 // the first "www/"; for example, ".../apps/X/www/pages/index.html" gives
				 // "pages/index.html".
				 int index = url.indexOf(p);
				 if(url.indexOf("/io.dcloud.HBuilder/") > 0 && index > 1){
					 String filePath = url.substring(index + p.length() + 1);
					 remoteDebugObject.setFilePath(filePath);
					 if(StringUtil.isBlank(appName)){
						 //获取手机端www路径
						 String wwwPath = url.substring(0, index + p.length() + 1);
						 wwwPath = wwwPath.replace("file://","");
						 String manifestPath = wwwPath + "manifest.json";
						 
						 String tmpPath = LauncherTools.getTmpPath();
						 File tmpManifest = new File(tmpPath,"manifest.json");
						 File parent = tmpManifest.getParentFile();
						 if(!parent.exists() || !parent.isDirectory()){
							 parent.mkdirs();
						 }
						 executeADBCommand(new IConsoleLineReader() {
							@Override
							public boolean readLine(String line) throws OperateException {
								return false;
							}
						}, new String[]{"-s", mobile.getName(), "pull", manifestPath, tmpManifest.getAbsolutePath()});
						 if(tmpManifest.exists()){
							 try{								 
								 JsonElement jsonElement = new JsonParser().parse(FileUtils.readFileToString(tmpManifest, Charset.forName("UTF-8")));
								 JsonObject jsonObiect = jsonElement.getAsJsonObject();
								 appName = jsonObiect.get("name").getAsString();
							 }catch(Throwable e){
								 e.printStackTrace();
							 }
						 }
					 }
				 }
			 }
		 }
		 key = "id";
		 if(jsonObject.containsKey(key)){
			 remoteDebugObject.setId(jsonObject.getString(key));
		 }
		 key = "title";
		 if(jsonObject.containsKey(key)){
			 remoteDebugObject.setTitle(jsonObject.getString(key));
		 }
		 key = "webSocketDebuggerUrl";
		 if(jsonObject.containsKey(key)){
			 remoteDebugObject.setWebSocketDebuggerUrl(jsonObject.getString(key));
		 }
		 remoteDebugObject.setPid(pid);
		 remoteDebugObject.setAppName(appName);
		return remoteDebugObject;
	}	
	
	private String appName;
	
	/**
	 * Starts the app up to three times, waiting one second after each start and then checking ps.
	 * On success it can ask the app for its storage root, which may move the sdcard directory and
	 * re-push the package.
	 */
	public boolean startHBuilderApp(Apps app, boolean needSend) throws OperateException {
		if(DefaultMobileManager.isCustom()){
			if(app.isRestart()){
				println(Messages.Tip_StartingCustomApp, null);
			}else{
				println(Messages.Tip_StartCustomBase, null);
			}
			
		}else{
			if(app.isRestart()){
				println(Messages.Tip_StartingBaseApp, null);
			}else{
			    println(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Starting_App, null);
			}
		}
		boolean isStarted = false;
		for(int i = 0;i < 3; i++){
			startApp(app);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
			}
			isStarted = checkAppIsStarted(app);
			if(isStarted){
				break;
			}
		}
		boolean isFirstRunIphoe = false;
		if(isFirstRunIphoe){
			if(!DefaultMobileManager.isCustom()){
				println(Messages.Tip_FirstUsingNotice1
						+ Messages.Tip_FirstUsingNotice2
						+ Messages.Tip_FirstUsingNotice3
						+ Messages.Tip_FirstUsingNotice4, new OperateException(null));
			}else{
				println(Messages.Tip_FirstUsingNotice1
						+ Messages.Tip_FirstUsingNotice3
						+ Messages.Tip_FirstUsingNotice4, new OperateException(null));
			}
		}
		if (isNeedWarnCache()) {
			println(Messages.Tip_RunningNotice
					+ Messages.Tip_RunningNotice1, new OperateException(null));
		}
		if(isStarted){
			println(Messages.Tip_App1 + app.getAppName()
					+ Messages.Tip_App2, new OperateException(null));

            if (needSend) {
                sendFlushCommand(ROOT_PATH_COMMAND, true, app);
            }

		}else{
			if(DefaultMobileManager.isCustom()){
				println(Messages.Tip_CustomAppRunningNotice, new OperateException(null));				
			}else{
					println(Messages.Tip_BaseAppRunningNotice, 
							new OperateException(null));			
			}
		}
		return isStarted;
	}

	//调试模式启动应用
	public boolean debugHBuilderApp(Apps app, boolean needSend, String proxyip) throws OperateException {
		// Uses the same retry and check as startHBuilderApp, but each try goes through debugApp.
		// debugApp sends a command only for uni and quick projects, so for other kinds the result
		// reflects only whether the app is already running.
		println(Messages.Tip_StartingDebug, null);
		boolean isStarted = false;
		for(int i = 0;i < 3; i++){
			debugApp(app, proxyip);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

			}
			isStarted = checkAppIsStarted(app);
			if(isStarted){
				break;
			}
		}

		if(isStarted){
			println(Messages.Tip_App1 + app.getAppName()
					+ Messages.Tip_App2, new OperateException(null));

			if (needSend) {
				sendFlushCommand(ROOT_PATH_COMMAND, true, app);
			}

		}else{
			if(DefaultMobileManager.isCustom()){
				println(Messages.Error_CustomAppRunFailed, new OperateException(null));
			}else{
				println(Messages.Tip_NotFoundBaseAppRuning,new OperateException(null));
			}
		}
		return isStarted;
	}

	/**
	 * Starts the entry activity "<id>/<activity>", adding the app id and reload flags for uni and
	 * quick projects. Any output line containing "error" stops reading and becomes an
	 * OperateException.
	 */
	private void startApp(Apps app) throws OperateException {	
	    if(app.getProject().isQuickApp() || app.getProject().isUniApp()){
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException {
					if(line.indexOf("error") > -1){
						throw new BreakException(line,true);
					}
					return false;
				}
			}, new String[]{"-s", targetMobile.getName(), "shell", "am", "start", "-n",
				    app.getId() + "/" + app.getPackageName(), 
					 "--es", "appid", app.getAppid(),
					 "--ez","needUpdateApp", "false",
					 "--ez","reload", "true"});
		}else{
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException {
					if(line.indexOf("error") > -1){
						throw new BreakException(line,true);
					}
					return false;
				}
			}, new String[]{"-s", targetMobile.getName(), "shell", "am", "start", "-n",
				    app.getId() + "/" + app.getPackageName()});
		}
	}

	private void debugApp(Apps app, String proxyinfo) throws OperateException {
		if( app.getProject().isUniApp() || app.getProject().isQuickApp()){
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException {
					if(line.indexOf("error") > -1){
						throw new BreakException(line,true);
					}
					return false;
				}
			}, new String[]{"-s", targetMobile.getName(), "shell", "am", "start", "-n",
					app.getId() + "/" +  app.getPackageName(),
					"--es", "appid", app.getAppid(),
					"--ez","reload", "true",
					"--ez","needUpdateApp", "false",
					"--ez","sDebugServerConnectable", "true",
					"--es","sRemoteDebugProxyUrl", "ws://" + proxyinfo + "/debugProxy/native"
			});
		}
	}
		
	/**
	 * True if any "ps" line ends with the app id, the process name being the last column; a null
	 * app returns false without running adb.
	 */
	public boolean checkAppIsStarted(final Apps app) throws OperateException {
		final boolean[] isStarts = {false};
		if (app == null) {
			return isStarts[0];
		}
		
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException {
				if(line.endsWith(app.getId())){
					isStarts[0] = true;
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "shell", "ps" });
		return isStarts[0];
	}

	/**
	 * "am force-stop" ends the app's processes; the output is ignored.
	 */
	@Override
	public void stopApplication(final Apps app) throws OperateException {
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException {
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "shell", "am", "force-stop",
				    app.getId()});
	}

    /**
     * True once getApplicationLog has started a stream; cleared by connect and when the device
     * disappears during a command.
     */
    private boolean isLogcating = false;
	private Thread logThread;
	/**
	 * Streams logcat on a new thread for as long as the adb process runs, passing each line
	 * through filtering, request capture, and level and chunk handling before printing it; each
	 * call replaces logThread.
	 */
	@Override
	public void getApplicationLog(final Apps app) {
        isLogcating = true;
		final Project project = app.getProject();
    	logThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String[] level = new String[1];
					// Holds partial chunked messages, keyed by their connect tag, until the
					// closing tag arrives; the map lives as long as the stream.
					final Map<String, String> connectMap = new HashMap<String, String>();
					executeADBCommand(new IConsoleLineReader() {
						@Override
						public boolean readLine(String line) throws BreakException {
							if (logThread.isInterrupted()) {
								return false;
							}
							// Separator lines and lines containing both of the two marker words
							// are never printed.
							if (line.startsWith("--------")
								|| (line.contains("Vue") && line.contains("weex"))) {
								return false;
							}
							// On devices flagged for missing storage permission, the app's pull
							// and remove status lines are consumed, and the pull result goes to
							// m_isPullSuccess.
							if (m_isAndriod11_NoPermission_Device) {
								if (line.contains("nativeApp pull success")) {
									m_isPullSuccess = "success";
									return false;
								} else if (line.contains("nativeApp pull fail")) {
									m_isPullSuccess = "fail";
									return false;
								}else if(line.contains("rm file fail")){
									return false;
								}else if(line.contains("rm file success")){
									return false;
								}
							}

							// For either request tag, the JSON between the opening and closing
							// tags is parsed with Gson, and its spaceId, functionName and
							// requestId are handed to Workbench as a request-log task. Such lines
							// are not printed, and bad JSON is only printed as a stack trace.
							int yun_offset_begin = -1;
							int yun_offset_end = -1;
							int yun_offset_start = 0;
							String yun_type = "";
							// 解析云函数请求
							if (line.contains("[aliyun-request")) {
								yun_offset_begin = line.indexOf("[aliyun-request]");
								yun_offset_end = line.indexOf("[/aliyun-request]");
								yun_offset_start = yun_offset_begin + "[aliyun-request]".length();
								yun_type = "aliyun";
							}else if (line.contains("[tcb-request")){
								yun_offset_begin = line.indexOf("[tcb-request]");
								yun_offset_end = line.indexOf("[/tcb-request]");
								yun_offset_start = yun_offset_begin + "[tcb-request]".length();
								yun_type = "tcb";
							}
							if (yun_offset_begin != -1 && yun_offset_end != -1) {
								String mRequest = line.substring(yun_offset_start, yun_offset_end);
								try{
									Gson gson = new Gson();
									Map<?, ?> mParam = gson.fromJson(mRequest, Map.class);
									String mSpaceID = String.valueOf(mParam.get("spaceId"));
									String mFunctionName = String.valueOf(mParam.get("functionName"));
									String mRequestID = String.valueOf(mParam.get("requestId"));
									Workbench.addRequestLogTask(yun_type,mRequestID,mFunctionName,mSpaceID,(IPrintlnable) launcherListener);
								}catch(Exception e){
									e.printStackTrace();
								}
								return false;
							}
							int index = line.indexOf(":");
							if (index != -1) {
								String start = line.substring(0, index);
								line = line.substring(index + 1, line.length());
								String iConsole = "I console :";
								index = line.indexOf(iConsole);

								if(index > -1){
									line = line.substring(index + iConsole.length(), line.length());
								}
								boolean isStreamJson = start.contains(".stream_json") || line.contains(".stream_json");
								if (isStreamJson) {
							    	processAppStreamJSonLine(project,line);
								} else {
									line = line.trim();
									String regStr = "\\[.*?\\]";
									// A leading bracketed tag is taken as the level and removed,
									// so "[ERROR] boom" leaves " boom" with level "[ERROR]"; lines
									// starting with the cloud-function prefix keep their tag.
									// level persists across lines, so a line without a tag is
									// judged by the last level seen.
									if (line.startsWith("[") && !line.startsWith("[云函数:")) {
										Pattern pattern = Pattern.compile(regStr);
										Matcher matcher = pattern.matcher(line);
										while (matcher.find()) {
											level[0] = matcher.group(0);
											if(line.indexOf(level[0]) != -1){
												String levelStr = line.substring(line.indexOf(level[0]) + level[0].length());
												line = levelStr;
												break;
											}
										}
										
									}
									// Checked after the level tag is gone, so a chunk reads
									// "[level][___Connect_N]text". Parts are appended under their
									// key until one ends with "[___Connect_NEND]":
									// "[___Connect_7]abc" is held, and then
									// "[___Connect_7]def[___Connect_7END]" prints "abcdef".
									if (line.startsWith("[___Connect_")) {
										Pattern pattern = Pattern.compile(regStr);
										Matcher matcher = pattern.matcher(line);
										while (matcher.find()) {
											String connectKey = matcher.group(0);
											if(line.indexOf(connectKey) < 0){
												continue;
											}
											
											String connectStr = "";
											if (connectMap.containsKey(connectKey)) {
												connectStr = connectMap.get(connectKey);
											}
											line = line.substring(line.indexOf(connectKey) + connectKey.length());
											String endConnectKet = connectKey.replace("]", "END]");
											boolean isEnd = false;
											if (line.endsWith(endConnectKet)) {
												line = line.replace(endConnectKet, "");
												isEnd = true;
											}
											connectStr += line;
											if (!isEnd) {
												connectMap.put(connectKey, connectStr);
												return false;
											} else {
												connectMap.remove(connectKey);
												line = connectStr;
											}
											break;
										}
										
									}

									line = HMobileDeviceLauncher.transSourceMapLog(line,sourceMap);
									
									// Shortens stack frames that carry this prefix by dropping the
									// prefix and the query between "?" and the first ":". For
									// example, "at <prefix>pages/index.vue?vue&type=script:12:5"
									// becomes "at pages/index.vue:12:5".
									String prefix = "at uni-app:///";
									int pindex = line.indexOf(prefix);
									if(pindex > 0){
										String startSrt = line.substring(0, pindex + 3);
										String endStr = line.substring(pindex + prefix.length());
										String qpstr = "?";
										String cpstr = ":";
										int qpindex = endStr.indexOf(qpstr);
										int cpindex = endStr.indexOf(cpstr);
										if(qpindex > 0 && cpindex > 0){
											endStr = endStr.substring(0, qpindex) + endStr.substring(cpindex);
											line = startSrt + endStr;
										}
									}

									// Error-level lines are printed as errors, with a hint
									// appended to "plus is not defined". Other lines are printed,
									// unless an auto-transfer is active and the line carries its
									// completion marker, in which case completed is called
									// instead.
									if (level[0] != null && ( level[0].equals("[ERROR]") ||  level[0].equals("[error]"))) {
										line = line.replace(": plus is not defined", ": plus is not defined (提示: 请在plus ready后再调用plus api)");
										println(line, new OperateException(""));
									} else {
										IAutoTransfor at = HMobileDeviceLauncher.getAutoTransfor();
										if(at != null) {
											if (line.contains(at.getCompletedLog())) {
												at.completed();
											} else {
												println(line, null);
											}
										}else{
											println(line, null);
										}
									}

								}
							} else {
								// A line without ":" is printed unchanged.
								println(line, null);
							}
							return false;
						}
					},
					new String[] { "-s", targetMobile.getName(), "logcat", "-s", "console .stream_json" }
					);
				} catch (OperateException e) {
					// On failure, including loss of the device, the stream ends without a console
					// message.
					e.printStackTrace();
				}
			}
		
    	});		
    	logThread.start();
	}


	public IProgressMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Interrupts the reader first. Only if a stream was started does it clear the device log
	 * buffer and kill every logcat process on the device.
	 */
	@Override
	public void clearApplicationLog(Apps app) throws OperateException {
		if (logThread != null) {
			logThread.interrupt();
		}
	    if (!isLogcating) {
	        return;
	    }
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException {
				println(line, null);
				return false;
			}
		}, new String[] { "-s", targetMobile.getName(), "logcat", "-c" });
		
		try {
			List<String> pidCMDS = new ArrayList<String>();
			// On Windows, cmd runs the pipe and findstr on the host. Elsewhere ProcessBuilder uses
			// no shell, so "|", "grep" and "logcat" reach adb shell and the filter runs on the
			// device.
			if(PlatformUtil.isWindows()){
				pidCMDS.add("cmd");
				pidCMDS.add("/c");
				pidCMDS.add(LauncherTools.ADB_PATH);
				pidCMDS.add("-s");
				pidCMDS.add(targetMobile.getName());
				pidCMDS.add("shell");
				pidCMDS.add("ps");
				pidCMDS.add("|");
				pidCMDS.add("findstr");
				pidCMDS.add("logcat");
			}else{
				pidCMDS.add(LauncherTools.ADB_PATH);
				pidCMDS.add("-s");
				pidCMDS.add(targetMobile.getName());
				pidCMDS.add("shell");
				pidCMDS.add("ps");
				pidCMDS.add("|");
				pidCMDS.add("grep");
				pidCMDS.add("logcat");
			}
			
			ProcessBuilder pPB = new ProcessBuilder(pidCMDS);
			Process pidProcess = pPB.start();
			pidProcess.getOutputStream().flush();
			pidProcess.getOutputStream().close();
			Scanner pidIn = new Scanner(pidProcess.getInputStream());
			String line;
			while(pidIn.hasNextLine()){
				line = pidIn.nextLine();
				if(StringUtil.isBlank(line)){
					continue;
				}
				// The first column of ps output is the user, so dropping a leading "shell" and
				// taking the first space-separated token gives the PID; for example, "shell   4321
				// 1 ... logcat" gives "4321".
				if(line.startsWith("shell")){
					line = line.replaceFirst("shell", "");
					line = line.trim();
				}
				String[] pids = line.split(" ");
				String pid = pids[0];
				killAdbByPid(pid);
			}
			pidIn.close();
			pidProcess.destroy();
			pPB.directory();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs "kill -9 <pid>" in the device shell.
	 */
	private void killAdbByPid(String pid) throws OperateException {
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException {

				return false;
			}
		}, new String[] { "-s", targetMobile.getName(), "shell", "kill", "-9", pid });
	}

	/*
	 * 结束本工具目录下的adb进程
	 */
	public void killADBProcess(){
		// Ends adb processes on the host: on Windows through PowerShell or by matching WMIC
		// executable paths, and on macOS by checking each process's working directory; other
		// systems are left alone.
		stopJobs();
        try{
			initAdbDir();
			if(PlatformUtil.isWindows()){
				String pName = "adb.exe";
				String mCMDStr = "wmic "+ "process where caption="+"'"+pName+"'" + " get executablePath,handle";
				int winVersion = LauncherTools.getWinVersion();
				// When getWinVersion returns 1, every process named adb is stopped through
				// PowerShell, wherever it lives.
				if(winVersion == 1){
					mCMDStr = "cmd /c powerShell \"Get-Process -Name "+pName.replace(".exe", "")+" | Stop-Process\"";
					Runtime.getRuntime().exec(mCMDStr);
				}else{
					Process process = Runtime.getRuntime().exec(mCMDStr);
					process.getOutputStream().flush();
					process.getOutputStream().close();
					// WMIC prints "path handle" rows, which are read as GBK and lowercased. Only
					// rows whose path starts with the bundled adb.exe or with ADB_PATH_31 are
					// killed, the text after the path being the PID; for example,
					// "c:\tools\adbs\adb.exe   5678" gives "5678".
					Scanner in = new Scanner(process.getInputStream(),"GBK");
					String line = null;
					while(in.hasNextLine()){
						line = in.nextLine();
						if(StringUtil.isBlank(line)){
							continue;
						}
						line = line.toLowerCase();
						if(line.contains(pName)){
							File adbFile = new File(installPath + "/tools/adbs/" + pName);
							String adbFilePath = adbFile.getAbsolutePath();
							adbFilePath = adbFilePath.toLowerCase();
							if(line.startsWith(adbFilePath)){
								line = line.replace(adbFilePath, "");
								line = line.trim();
								Runtime.getRuntime().exec("Taskkill /pid "+line+" /F");
							}else{
								adbFile = new File(LauncherTools.ADB_PATH_31);
								adbFilePath = adbFile.getAbsolutePath();
								adbFilePath = adbFilePath.toLowerCase();
								if(line.startsWith(adbFilePath)){
									line = line.replace(adbFilePath, "");
									line = line.trim();
									Runtime.getRuntime().exec("Taskkill /pid "+line+" /F");
								}
							}
						}
					}			
					in.close();
					process.destroy();
				}
			}else if(PlatformUtil.isMac()){
				List<String> pidCMDS = new ArrayList<String>();
				pidCMDS.add("sh");
				pidCMDS.add("-c");
				// Lists the PID of every ps line containing "adb", including the grep itself, and
				// lets processPID decide which ones to kill.
				pidCMDS.add("ps aux | grep adb | awk '{print $2}'");
				
				ProcessBuilder pidPB = new ProcessBuilder(pidCMDS);
				Process pidProcess = pidPB.start();
				pidProcess.getOutputStream().flush();
				pidProcess.getOutputStream().close();
				Scanner pidIn = new Scanner(pidProcess.getInputStream());
				String pid;
				while(pidIn.hasNextLine()){
					pid = pidIn.nextLine();
					if(StringUtil.isBlank(pid)){
						continue;
					}
					processPID(pid);
				}
				pidIn.close();
				pidProcess.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the process's current working directory with lsof and kills the process with -9 only
	 * when that directory contains the application bundle name checked here, so adb copies
	 * belonging to other tools survive.
	 */
	public void processPID(String pid)throws Exception{
		List<String> pathCMDS = new ArrayList<String>();
		pathCMDS.add("sh");
		pathCMDS.add("-c");
		pathCMDS.add("lsof -p "+pid+" | awk '$4 == "+ "\"cwd\" { print $9 }'");
		ProcessBuilder pathPB = new ProcessBuilder(pathCMDS);
		Process pathProcess = pathPB.start();
		pathProcess.getOutputStream().flush();
		pathProcess.getOutputStream().close();
		Scanner pathIN = new Scanner(pathProcess.getInputStream());
		String line;
		while(pathIN.hasNextLine()){
			line = pathIN.nextLine();
			if(StringUtil.isBlank(line)){
				continue;
			}
			if(line.toLowerCase().contains("hbuilderx.app")){
				Runtime.getRuntime().exec("kill -9 "+pid);
			}
		}
		pathIN.close();
		pathProcess.destroy();
		pathPB.directory();
	}

	/**
	 * 获取输出进程id
	 */
	public String getProcessID(final Apps app) throws OperateException {
		// On "ps" lines that contain the id and whose last token equals it, the second non-empty
		// token is the PID, so "u0_a88   4567   890 ... <id>" gives "4567". The result is null
		// when no line matches and the last match when several do.
		final PrimitiveValue<String> processId = new PrimitiveValue<String>(null);
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException {

				if(line.indexOf(app.getId()) > -1){
					String[] strArr = line.split(" ");
					if(app.getId().equals(strArr[strArr.length - 1])){
						int index = 0;
						for(String str : strArr){
							if(StringUtil.isNotEmpty(str)){
								if(index == 1){
									processId.setValue(str);
								}
								index ++ ;
							}
						}
					}
				}
				
				return false;
			}
		}, new String[] { "-s", targetMobile.getName(), "shell", "ps" });
		return processId.getValue();
	}

	@Override
	public void addLauncherListener(IMobileListener listener) {
		this.launcherListener = listener;
	}

	/**
	 * Connects adb to the emulator port first, then lists devices; an "out of date" report
	 * switches to ADB_PATH_31 and reruns that step once. Devices are appended by
	 * processMobileMessage, and an OperateException ends the scan with whatever was collected.
	 */
	@Override
	public List<Mobile> getMachineList() {
		final List<Mobile> mobileList = new ArrayList<Mobile>();
		try {
			checkAdb();
			final boolean[] needReRun = {false};
			String simUrl = "127.0.0.1:" + LauncherCore.ANDROID_SIM_PORT;
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException {
					if(StringUtil.isNotBlank(line) && line.contains("out of date")){
						LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
						needReRun[0] = true;
					}
					return false;
				}
			}, new String[]{"connect", simUrl});
			if(needReRun[0]){
				executeADBCommand(new IConsoleLineReader() {
					@Override
					public boolean readLine(String line) throws BreakException {
						return false;
					}
				}, new String[]{"connect", simUrl});
			}
			needReRun[0] = false;
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException {
					if(StringUtil.isNotBlank(line)){
						if(line.contains("out of date")){
							LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
							needReRun[0] = true;
						}
						if(line.contains("List of devices attached")){
							return false;
						}
						processMobileMessage(mobileList, line);
					}
					return false;
				}
			}, new String[]{"devices"});
			if(needReRun[0]){
				executeADBCommand(new IConsoleLineReader() {
					@Override
					public boolean readLine(String line) throws BreakException {
						if(StringUtil.isNotBlank(line)){
							if(line.contains("List of devices attached")){
								return false;
							}
							processMobileMessage(mobileList, line);
						}
						return false;
					}
				}, new String[]{"devices"});
			}
		} catch (OperateException e1) {
			e1.printStackTrace();
		}
		return mobileList;
	}

	private String getIcon(){
		return "/icons/android.png";
	}

	/**
	 * Builds the app descriptor from the custom base package when one is configured, else from the
	 * default base for plain projects, else from the quick-app base; each result is also stored in
	 * currentApp.
	 */
	@Override
	public Apps getTestApp(Project project) {
		if(DefaultMobileManager.isCustom()){
			try {
				File packageFile = DefaultMobileManager.getCustomPackageFile();
				ZipFile zipfile = new ZipFile(packageFile);
				try {
					String packageName = null;
					String appid = null;
					String version = null;
					String androidManifestFileName = "AndroidManifest.xml";
					File file = LauncherTools.getFileByEntryName(androidManifestFileName, zipfile);
					packageName = getPackageName(file);
					// The app id and version come from www/manifest.json in the package; without
					// that entry the package is rejected, and null is returned after a console
					// error.
					ZipEntry entry = LauncherTools.getZipEntry(zipfile, "", "/www/manifest.json");
					if(entry == null){
						throw new OperateException(Messages.Error_UnkownCustomApp, true, true);
					}
					InputStream input = zipfile.getInputStream(entry);
					String content = IOUtil.read(input);
					JsonElement jsonElement = new JsonParser().parse(content);
					JsonObject jsonObiect = jsonElement.getAsJsonObject();
					appid = jsonObiect.get("id").getAsString();
					version = jsonObiect.get("version").getAsJsonObject().get("name").getAsString();
					String innerVer = LauncherTools.getBaseInnerVersion(zipfile, "assets/data/dcloud_control.xml");
					currentApp = new Apps(packageName, "io.dcloud.PandoraEntry", appid, project,
							packageFile.getAbsolutePath(), version, innerVer);
					// A ".roid.ins" file beside the package holding exactly "forceInstall" forces
					// a reinstall; a missing or unreadable file leaves the status "installed".
					File ins = new File(packageFile.getParentFile(), ".roid.ins");
					String status = "installed";
					try {
						status = FileUtils.readFileToString(ins);
					} catch (Exception e) {
						e.printStackTrace();
					}
					currentApp.setForceInstall("forceInstall".equals(status));
					currentApp.setCustomPackage(true);
					return currentApp;
				} catch (Exception e) {
					println(Messages.Error_UnkownCustomApp, new OperateException(null));
					e.printStackTrace();
					return null;
				} finally {
					zipfile.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
		if(!project.isQuickApp() && !project.isUniApp()){
			return currentApp = new Apps("io.dcloud.HBuilder", "io.dcloud.PandoraEntry", "HBuilder", project,
					LauncherTools.ANDROID_BASE, LauncherTools.ANDROID_BASE_VERSION,
					LauncherTools.ANDROID_BASE_INNER_VERSION);
		}
		return currentApp = new Apps("io.dcloud.hbuilderx", "io.dcloud.qapp.QuickAppBaseActivity", project.getAppid(),
				project, LauncherTools.QUICKAPP_BASE, LauncherTools.QUICKAPP_BASE_VERSION, "");
	}

	/**
	 * 通过工具解析 AndroidManifest.xml，获取包名
	 */
	public String getPackageName(File file) throws IOException {
		// Runs the manifest tool under the bundled JRE, or under the "java" on PATH when that is
		// missing. It returns the first value matched by package="..." in the tool's output, so
		// package="com.example.app" gives "com.example.app", or null when no line matches or the
		// run fails.
		String installDir = LanguageServer.installDir;
		String javaPath = "";
		if(PlatformUtil.isWindows()){
			javaPath = installDir + "/plugins/jre/bin/java.exe";
		}else{
			javaPath = installDir + "/plugins/jre/Contents/Home/bin/java";
		}
		File jfile = new File(javaPath);
		if(!jfile.exists()){
			javaPath = "java";
		}
		pb.command(javaPath, "-jar", LauncherTools.ANDROID_MANIFEST_TRANCE_TOOL, file.getAbsolutePath());
		pb.redirectErrorStream(true);
		BufferedReader reader = null;
		Process process = null;
		InputStream is = null;
		try {
			process = pb.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			String reg = "package[\\s]*=[\\s]*[\"|']([^\"]*)[\"|']";
			while((line = reader.readLine()) != null){
				if(StringUtil.isNotBlank(line)){
					String[] values = RegularUtils.matchs(reg, line);
					if(values != null && values.length > 0){
						return values[0].trim();
					}
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(reader, process, is);
		}
	}

	@Override
	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.monitor = progressMonitor;
	}

	/**
	 * Runs adb with the given arguments and hands each output line to the reader. It returns false
	 * without running when the adb path is empty or missing, and otherwise the reader's return
	 * value for the last line read.
	 */
	protected boolean executeADBCommand(IConsoleLineReader lineReader, String... command)
			throws OperateException {
		String adbPath = "";
        try{
        	adbPath = LauncherTools.ADB_PATH;
        }catch(Throwable e){
			e.printStackTrace();
        }

		boolean result = false;
        if(StringUtil.isEmpty(adbPath)){
        	return result;
        }
        
		File file = new File(adbPath);
		if(!file.exists()){
			return result;
		}else{			
			List<String> commands = new ArrayList<String>();
			commands.add(file.getAbsolutePath());
			commands.addAll(Arrays.asList(command));
			// A fresh builder for each call, not the shared pb, so readers can start nested adb
			// commands.
			ProcessBuilder pb = new ProcessBuilder(commands);
			// stderr is merged into stdout, so readers see adb's error messages as ordinary lines.
			pb.redirectErrorStream(true);
	
			BufferedReader reader = null;
			Process process = null ;
			InputStream is = null;
			boolean needRestart = false;
			boolean needRestartCommand = false;
			try {	

				process = pb.start();
				Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(), "ADB Error"));
				t.start();
				// Closing stdin keeps adb from waiting for input.
				process.getOutputStream().flush();
				process.getOutputStream().close();	
				is = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				final Process pc = process;
				// The list holds whole arguments, so this is true only when one argument is
				// exactly "webview_devtools_remote", as in both socket lookups of
				// getRemoteDebugUrls.
				final boolean contains = commands.contains("webview_devtools_remote");
				// Watchdog that destroys the adb process: after 2 s for devtools-socket lookups,
				// and after 60 s for all other commands except logcat, which may run indefinitely.
				Job job = new Job("processJob"){

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						try{
							pc.destroy();
						}catch(Exception e){
							e.printStackTrace();
						}
						return Status.OK_STATUS;
					}
					
				};
				if(contains){
					//谷歌Debug方式
					job.schedule(2000);
				}else if(!commands.contains("logcat")){
					job.schedule(60000);
				}
				try{
					if(commands.contains("logcat")){
						while((line = reader.readLine()) != null) {
							try{
								if (StringUtil.isNotEmpty(line)) {
									// A lost device while streaming stops the log thread, clears
									// isLogcating, removes the target from LauncherCore and
									// throws.
									if (line.contains("device not found")) {
										if (logThread != null) {
											logThread.interrupt();
										}
										isLogcating = false;
										String name = null;
										if(targetMobile != null){
											name = StringUtil.isNotBlank(targetMobile.getModel())?targetMobile.getModel():targetMobile.getName();
										}
										LauncherCore.removeMobile(targetMobile.getName(), Platform.ANDROID);
										throw new OperateException(Messages.Tip_AndriodDevice + name + Messages.Tip_AndriodDeviceDisconnect, true, true);	
									}
									result = lineReader.readLine(line);
								}					
							} catch (BreakException e) {
								close(reader,process,is);
								if (e.isStop()) {
									throw new OperateException(e.getMessage());
								}
								break;
							}					
						}
					}else{
						while((line = reader.readLine()) != null) {				
							try{
								if(StringUtil.isEmpty(line)){
									continue;
								}
								// The lost device is identified by the "-s" argument, falling back
								// to the target. It is removed from LauncherCore and named by its
								// model when it is the target, otherwise by its serial.
								if (line.contains("device not found")) {								
									if (logThread != null) {
										logThread.interrupt();
									}
									isLogcating = false;
									String name = null;
									String serial = targetMobile != null ? targetMobile.getName() : null;
									int sIndex = commands.indexOf("-s");
									if (sIndex > -1 && sIndex + 1 < commands.size()) {
										serial = commands.get(sIndex + 1);
									}
									if(targetMobile != null && targetMobile.getName().equals(serial)){
										name = StringUtil.isNotBlank(targetMobile.getModel())?targetMobile.getModel():targetMobile.getName();
									}else{
										name = serial;
									}
									if (serial != null) {
										LauncherCore.removeMobile(serial, Platform.ANDROID);
									}
									throw new OperateException(Messages.Tip_AndriodDevice + name + Messages.Tip_AndriodDeviceDisconnect, true, true);
								}else if(line.contains("ADB server didn't ACK")){
									if(LauncherTools.ADB_PATH.equals(LauncherTools.ADB_PATH_32) && !contains){
										LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
										needRestartCommand =true;
										break;
									}else if(LauncherTools.ADB_PATH.equals(LauncherTools.ADB_PATH_31) && !contains){
										String pid = LauncherTools.getADBPID();
										if(StringUtil.isNotBlank(pid)){
											String[] adbPaths = LauncherTools.getAdbByPid(pid);

											String exeName = adbPaths[0];
											String adbp = adbPaths[1];
											String adbFilePath = getAdbFileDir();

											if(adbp.startsWith(adbFilePath)){
												throw new OperateException(Messages.Tip_AbnormalADBProcessID + pid + "，" + Messages.Tip_ProcessName+ exeName + "，" + Messages.Tip_KillProcessAndRestart, true,true);
											}else{
												throw new OperateException(Messages.Error_ADBConflict + pid + "，" + Messages.Tip_ProcessName+ exeName + "，" + Messages.Tip_KillProcessAndRestart, true,true);
											}
										}
										break;	
									}else{
										needRestartCommand =true;
										LauncherTools.setAdbPath(LauncherTools.ADB_PATH_32);
										break;
									}
								}else if(!commands.contains("start-server") && line.contains("out of date")){
									continue;
								}else if(line.startsWith("*") && line.endsWith("*")){//忽略 * daemon started successfully *
									if(!commands.contains("start-server") && (
											(line.contains("daemon not running") && line.contains("starting it now on port 5037"))
											|| line.contains("daemon started successfully"))){
									}
									continue;
								}
								result = lineReader.readLine(line);
							} catch (BreakException e) {
								// A BreakException marked stop becomes an OperateException with
								// its message; an unmarked one just ends reading.
								close(reader, process, is);
								if (e.isStop()) {
									throw new OperateException(e.getMessage());
								}
								break;
							}					
						}
					}
				}finally{
					//谷歌Debug方式
					if(contains && job != null){
						job.cancel();
					}
				}
				close(reader, process, is);
			} catch (Throwable e) {						
				// Every throwable, including the OperateExceptions raised above, leaves as a new
				// OperateException that carries only the message.
				throw new OperateException(e.getMessage());
			}finally {
				close(reader, process, is);
			}
			if(needRestart){
				stopAdbServer();
				LauncherTools.setAdbPath(LauncherTools.ADB_PATH_32);
				executeADBCommand(new IConsoleLineReader() {
					@Override
					public boolean readLine(String line) {
						return false;
					}
				}, new String[] { "start-server"});
				executeADBCommand(lineReader, command);
			}	
			// The rerun uses the newly set adb binary with the same reader and arguments.
			if(needRestartCommand){
				executeADBCommand(lineReader, command);
			}
		}	
		return result;
	}

	/**
	 * Each step tolerates null; errors closing the reader or the stream are only printed, and the
	 * process is destroyed in between.
	 */
	public void close(BufferedReader reader,Process process,InputStream is){
		try {
			if(reader != null){
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(process != null){
			process.destroy();
		}
		try {
			if(is != null){
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the adb server in a background job. When needChage is set and adb reports itself out
	 * of date, it kills the server and starts it again with ADB_PATH_31; errors are printed and
	 * the job ends OK.
	 */
	public void startADBServer(final boolean needChage){
		Job startADBJob = new Job("Start ADB Server"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final boolean[] needRestart = {false};
					executeADBCommand(new IConsoleLineReader() {
						@Override
						public boolean readLine(String line) throws OperateException {
							if(needChage && line.contains("out of date")){
								needRestart[0] = true;
							}
							return false;
						}
					}, new String[]{"start-server"});
					if(needRestart[0]){
						stopAdbServer();
						LauncherTools.setAdbPath(LauncherTools.ADB_PATH_31);
						executeADBCommand(new IConsoleLineReader() {
							@Override
							public boolean readLine(String line) {
								return false;
							}
						}, new String[]{"start-server"});
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return Status.OK_STATUS;
			}
		};
		startADBJob.setSystem(true);
		startADBJob.schedule();
	}
	
	//声明一个抽象接口类
	 interface IConsoleLineReader {
		/**
		 * Called once for each non-empty output line that executeADBCommand does not filter out.
		 * Only the last line's return value matters, a BreakException ends reading, and an
		 * OperateException propagates to the caller.
		 */
		boolean readLine(String line) throws BreakException, OperateException;
	}
	 
	 /**
	  * The no-argument form ends reading quietly, as on cancellation; the stop flag turns it into
	  * an OperateException.
	  */
	 class BreakException extends Exception {

		private static final long serialVersionUID = -2226804927530088129L;
		private boolean stop = false;
		
		public BreakException() {
		}

		public BreakException(String message, boolean isStop) {
			super(message);
			this.stop = isStop;
		}
		
		public boolean isStop() {
			return stop;
		}

		public void setStop(boolean stop) {
			this.stop = stop;
		}
	}
    
	
	/**
	 * Mutable holder that lets anonymous readers pass a value back through a final local of the
	 * enclosing method.
	 */
	class PrimitiveValue<T>{
		
		private T value = null;

		public PrimitiveValue(T defaultValue) {		
			this.value = defaultValue;
		}
		
		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}
		
	}

	/**
	 * 删除手机上的指定资源，并发送刷新命令
	 */
	@Override
	public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
		// Removes the file or folder on the device with rm -r, then sends an update for it or for
		// the files that reference it.
		String wwwroot = getWWWROOTDir(app);
		if(targetPath.startsWith("/")){
			targetPath = targetPath.substring(1);
		}
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if(line.indexOf("failed") > -1){
					println(line, new OperateException(line,true));
				}else{
					println(line, null);
				}
				return false;
			}
		}, new String[]{"-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot + targetPath});
		sendFlushCommand(app,resourceRefPath, targetPath);
	}
	
	/**
	 * 远程调试根据具体业务再取更新特定css、文件夹下的文件，不是自动，需要发送强制刷新命令
	 */
	public void sendFlushCommand(Apps app, String resourcePath, String targetPath) throws OperateException {
		// Without a resource path, no references are looked up, and the update names the target
		// path itself.
		Set<String> refrences = null;
		if(StringUtil.isNotBlank(resourcePath))
			refrences = HMobileDeviceLauncher.getFileReference(app.getProject(), resourcePath);
		sendFlushCommand(app, targetPath, refrences);
	}
	
	/**
	 * 远程调试根据具体业务再取更新特定css、文件夹下的文件，不是自动，需要发送强制刷新命令
	 */
	public void sendFlushCommand(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		// Non-empty references replace the target path with their "|"-joined list in set order, so
		// {"a.css","b.html"} gives "snc:update a.css|b.html"; the command is sent with one
		// reconnect allowed.
		if(refrences != null && !refrences.isEmpty()){
			StringBuffer sb = new StringBuffer();
			for(String refrence : refrences){
				sb.append(refrence);
				sb.append("|");
			}
			if(StringUtil.isNotBlank(sb.toString())){
				targetPath = sb.toString();
				if(targetPath.endsWith("|")){
					targetPath = targetPath.substring(0, targetPath.length() - 1);
				}
				if(targetPath.startsWith("|")){
					targetPath = targetPath.substring(1);
				}
			}
		}
		sendFlushCommand(MessageFormat.format(UPDATE_SINGLE_FILE_PATTERN,targetPath), true, app);		
	}

	/**
	 * Two device layouts: quick and uni projects use
	 * <sdcard>/Android/data/<id>/quickApps/<appid>/, and others use
	 * <sdcard>/Android/data/<id>/apps/<appid>/www/. Both end with "/", so relative paths can be
	 * appended directly.
	 */
	public String getWWWROOTDir(Apps app){
		if(app.getProject().isQuickApp() || app.getProject().isUniApp()){
			System.out.println(getSdcardDir() + "/Android/data/"
					+ app.getId() + "/quickApps/" + app.getAppid() + "/");
			return getSdcardDir() + "/Android/data/"
					+ app.getId() + "/quickApps/" + app.getAppid() + "/";
		} else{
			return getSdcardDir()+"/Android/data/"
					+ app.getId() + "/apps/" + app.getAppid() + "/www/";
		}
		
	}

	public void setJobRunnable(IJobRunnable jobRunnable) {
		this.jobRunnable = jobRunnable;
	}
	
	/**
	 * Notified after each device scan; when it is null, nothing is told.
	 */
	IJobRunnable jobRunnable;

	/**
	 * A line with at least two tab fields gives its first field as the serial, so "abc123\tdevice"
	 * gives "abc123". The Mobile is listed at once and then filled with properties by two more adb
	 * runs.
	 */
	public void processMobileMessage(List<Mobile> mobileList,String line) {
		String mModel = "";
		String sNO = "";
		String[] values = RegularUtils.matchs(modelReg, line);
		
		if(values != null && values.length > 0){
			mModel = values[0].trim();
		}
		String[] results = line.split("\t");
		if(results != null && results.length > 1){
			sNO = results[0];
		}
		if (StringUtil.isNotEmpty(sNO)) {
			Mobile mobile = new Mobile(sNO, getIcon());
			mobile.setPlatform(Platform.ANDROID);
			mobile.setUuid(sNO);
			mobileList.add(mobile);
			getMobileModelBySerialNum(sNO, mModel, mobile);				
		}
	}
	
	private void getMobileModelBySerialNum(final String serialNum,final String mModel, final Mobile mobile) {
		try {
			// Reads model, brand and versions from build.prop. The pipeline is passed as one
			// argument that adb hands to the device shell. ro.build.version.release is then
			// overwritten by getprop.
			executeADBCommand(new IConsoleLineReader() {				
				@Override
				public boolean readLine(String line) throws BreakException {
					if(StringUtil.isBlank(line)){
						return false;
					}
					line = line.trim();
					// The model from build.prop wins; the regex model is used when that value is
					// blank or malformed.
					if(line.startsWith("ro.product.model")){
						String model = getArrayValue(line);
						mobile.setModel(StringUtil.isNotBlank(model)?model:mModel);
					}
					if(line.startsWith("ro.build.version.incremental")){
						String version = getArrayValue(line);
						mobile.setVersion(version);
					}
					if(line.startsWith("ro.build.version.release")){
						String osVersion = getArrayValue(line);
						mobile.setOSVersion(osVersion);
					}
					if(line.startsWith("ro.product.brand")){
						String brand = getArrayValue(line);
						mobile.setBrand(brand);
					}
					return false;
				}
			}, new String[]{"-s", serialNum, "shell", "cat /system/build.prop | grep -E 'product|ro.build.version.release|ro.build.version.incremental'"});
			// getprop's answer overwrites the release read from build.prop; every non-blank line
			// is applied, so the last one wins.
			executeADBCommand(new IConsoleLineReader() {				
				@Override
				public boolean readLine(String line) throws BreakException {
					if(StringUtil.isBlank(line)){
						return false;
					}
					line = line.trim();
					mobile.setOSVersion(line);
					return false;
				}
			}, new String[]{"-s", serialNum, "shell", "getprop", "ro.build.version.release"});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ro.product.model=4G+
	 */
	private String getArrayValue(String line) {
		
			// Returns null unless the line has exactly one "="; "a=b=c" and "ro.x=" both give
			// null, since split drops the trailing empty part.
			String[] ss = line.split("=");
			if(ss.length != 2){
				return null;
			}
			return ss[1];
	}

    public void processAppStreamJSonLine(Project project, String line) {

    }

	/**
	 * Pulls a file from the device into the auto-transfer folder, renamed to the app id plus the
	 * original extension, so ".../update.wgt" with appid "A" gives "A.wgt"; a blank path returns
	 * null.
	 */
	public File pullUpdateFile(IAutoTransfor at, String filePath,String appid) throws OperateException {
		String path = at.getFileDir();
		File file = new File(path);
		if(!file.exists() || !file.isDirectory()){
			file.mkdirs();
		}

		if(StringUtil.isNotBlank(filePath)){
			int index = filePath.lastIndexOf(".");
			String extend = filePath.substring(index);
			file = new File(file, appid + extend);
			executeADBCommand(new IConsoleLineReader() {
				
				@Override
				public boolean readLine(String line) throws BreakException, OperateException {
					return false;
				}
				
			}, new String[]{"-s", targetMobile.getName(), "pull", filePath, file.getAbsolutePath()});
			
			// If the first pull produced nothing, the path is rebuilt from the sdcard directory
			// plus the part starting at "Android" and pulled again; the returned file may still
			// not exist.
			if(file == null || !file.exists()){
				String sdcardDir = getSdcardDir()+"/";
				filePath = sdcardDir + filePath.substring(filePath.indexOf("Android"));
				executeADBCommand(new IConsoleLineReader() {
					@Override
					public boolean readLine(String line) throws BreakException, OperateException {
						return false;
					}
				}, new String[]{"-s", targetMobile.getName(), "pull", filePath, file.getAbsolutePath()});
			}
		}else{
			file = null;
		}
		return file;
	}

	private boolean isNeedWarnCache;
	/**
	 * When set, startHBuilderApp prints the cache notice after its start attempts.
	 */
	public boolean isNeedWarnCache() {
		return isNeedWarnCache;
	}

	@Override
	public void setNeedWarnCache(boolean b) {
		this.isNeedWarnCache = b;
	}

	/**
	 * Pings each candidate three times from the device, and a reply line containing "bytes from"
	 * and "ms" stores that IP. Every candidate is tried, so the last reachable one wins; when none
	 * is reachable, the previous NATIVE_IP is returned.
	 */
	@Override
	public String testIp(List<String> ips) throws OperateException {
		for(final String ip : ips){
			println(Messages.Tip_CheckingDeviceNetwork + ip, null);
			executeADBCommand(new IConsoleLineReader() {
			
				@Override
				public boolean readLine(String line) throws BreakException, OperateException {
					System.out.println(line);
					if(!StringUtil.isBlank(line) && 
					   line.indexOf("bytes from")>0 && 
					   line.indexOf("ms")>0){
						LauncherRequest.NATIVE_IP = ip;
						return true;
					}else{
						if(isExited()){
							throw new BreakException();
						}
						return false;
					}
				}
			}, new String[] { "-s", targetMobile.getName(), "shell", "ping","-c", "3", ip });
		}
		return LauncherRequest.NATIVE_IP;
	}
	
	/**
	 * Opens the debug perspective only when a process for the app is seen after the debug start.
	 */
	@Override
	public void debugApplication(Apps app, String proxyip) throws OperateException {
		setTaskName(Messages.Tip_StartingDebug);
		boolean isStarted = debugHBuilderApp(app, true, proxyip);
		if (isStarted) {
			HMobileDeviceLauncher.openPerspective();
		}
	}

	
	/**
	 * Failures are printed and swallowed, so callers never see a failed refresh.
	 */
	@Override
	public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		try {
			sendFlushCommand(app, targetPath, refrences);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将 androidPrivacy.json 重新解析并以紧凑格式写回
	 * @param folderPath
	 */
	public void operateJsonFile(String folderPath,boolean isFile){
		// With isFile false, the path is a folder, and androidPrivacy.json inside it is used. A
		// missing file does nothing, and only IO errors are caught here, so malformed JSON
		// propagates as Gson's runtime exception.
		String mFilePath = folderPath;
		if(!isFile){
			mFilePath = mFilePath +"/androidPrivacy.json";
		}
		File mFile = new File(mFilePath);
		if(mFile.exists()){
			try {
				String text = FileUtils.readFileToString(mFile);
				JsonParser mParser = new JsonParser();
				JsonObject mObject = mParser.parse(text).getAsJsonObject();
				String result = mObject.toString();
				FileUtils.write(mFile,result);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断手机系统版本是否为 Android 11 及以上
	 * @return
	 */
	boolean isAndroidOSVersionGreater11(Mobile mobile){
		// Parses the whole OS version as a float: "11" and "12" give true and "10" gives false,
		// while "8.1.0" fails to parse, counts as 0 and gives false.
		boolean result = false;
		float version = 0;
		String mMobileVersion = mobile.getOSVersion();
		try{
			 version = Float.parseFloat(mMobileVersion);
		}catch(Exception e){
		}
		if(version >= 11){
			result = true;
		}
		return result;
	}
}
