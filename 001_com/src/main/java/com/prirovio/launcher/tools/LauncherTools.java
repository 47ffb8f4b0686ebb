/*
 * Resolves paths to bundled tools and base packages under a launcher directory taken from the
 * install dir, and starts and stops the external processes used for device debugging: adb lookup
 * and the iOS WebKit debug proxy. initTools sets that directory and then runs initAdbPath,
 * initPackagePath, initLibrary and initIOSRemoteDebugPath in that order, each filling public
 * static fields that other methods here read. For adb, a custom path comes first; otherwise, off
 * Mac, the adb process found listening via netstat; otherwise the bundled binary. Process control
 * shells out to cmd, wmic, PowerShell, sh, ps, lsof and chmod, and parses their output line by
 * line.
 */
package com.prirovio.launcher.tools;

import com.prirovio.core.utils.InputStreamRunnable;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Workbench;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class LauncherTools {

	/**
	 * User-chosen adb executable. When it is non-blank, it wins over the bundled adb in
	 * initAdbPath, setAdbPath and setADB. setCustomADBPath stores "" here to clear it.
	 */
	public static String CUSTOM_ADB_PATH = null;

	/**
	 * The adb path in use. setAdbPath and initAdbPath write it, and setADB compares it with the
	 * launcher dir to decide whether the current choice needs replacing.
	 */
	public static String ADB_PATH = null;

	/**
	 * Absolute paths of the two bundled adb builds. ADB_PATH_32 points to tools/adbs/adb and is
	 * the default fallback; ADB_PATH_31 points to the 1.0.31 subfolder.
	 */
	public static String ADB_PATH_31 = null;
	public static String ADB_PATH_32 = null;
	/**
	 * Base package paths under base/. initPackagePath fills them only when the launcher base dir
	 * exists.
	 */
	public static String ANDROID_BASE = null;
	public static String QUICKAPP_BASE = null;
	public static String IPHONE_BASE = null;
	/**
	 * Proxy executable path, plus the install, start and check shell scripts that startRemoteDebug
	 * runs. The scripts are resolved only on Mac.
	 */
	public static String IOS_REMOTE_DEBUG_PATH = null;
	public static String INSTALL_IOS_REMOTE_DEBUG_PATH = null;
	public static String START_IOS_REMOTE_DEBUG_PATH = null;
	public static String CHECK_IOS_REMOTE_DEBUG_PATH = null;
	
	/**
	 * Jar under base/, resolved together with the base packages.
	 */
	public static String ANDROID_MANIFEST_TRANCE_TOOL = null;

	public static String IPHONE_BASE_VERSION = ""; // 非调试模式的值由 initPackagePath 决定
	public static String IPHONE_BASE_INNER_VERSION; // iphone 内核在调试模式的值由 initPackagePath 决定
	public static String ANDROID_BASE_VERSION = ""; // 非调试模式的值由 initPackagePath 决定
	public static String ANDROID_BASE_INNER_VERSION; // Android 内核在调试模式的值由 initPackagePath
														// 决定
	public static String QUICKAPP_BASE_VERSION = "";// 非调试模式的值由 initPackagePath 决定

	public static String BASE_DISPLAY_VERSION = "";// HBuilderX 版本号

	/**
	 * Simulator .app path under base/. Its version is read from the same iphone_version key as the
	 * iPhone base.
	 */
	public static String IOS_SIMULATOR_BASE = "";

	public static String IOS_SIMULATOR_BASE_VERSION = "";// 非调试模式的值由 initPackagePath 决定

	/**
	 * Native library path, chosen by initLibrary from the platform and the development-mode flag.
	 */
	public static String LIBRARY_PATH = "";

	/**
	 * Proxy process, recorded once startRemoteDebugProcess sees it start. killRemoteDebug destroys
	 * it and resets this to null.
	 */
	public static Process REMOTE_DEBUG_PROCESS = null;

	/**
	 * Written only by setNodePath, which stores the absolute path of an existing file.
	 */
	public static String NODE_PATH = null;

	/**
	 * Root against which every tool and base path is resolved. initTools gives it and
	 * LAUNCHER_BASE_DIR the same value.
	 */
	public static File LAUNCHER_DIR = null;

	public static File LAUNCHER_BASE_DIR = null;

	public static String m_OsBit = "";

	public static boolean m_isColdBoot = false;

	/**
	 * LAUNCHER_DIR must be set before the init steps because each one resolves paths against it.
	 * Each step also catches its own errors. A Throwable that still escapes is printed here and
	 * skips the steps after it.
	 */
	public static void initTools() {

		try {
			if (StringUtil.isNotBlank(LanguageServer.installDir)) {
				// Left unchanged when the install dir is blank.
				LAUNCHER_DIR = new File(LanguageServer.installDir, "plugins/launcher");
				LAUNCHER_BASE_DIR = LAUNCHER_DIR;
			}
			initAdbPath();
			initPackagePath();
			initLibrary();
			initIOSRemoteDebugPath();
		} catch (Throwable e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 初始化本地库
	 * @throws IOException
	 */
	public static void initLibrary() throws IOException {
		try {
			// Mac loads the framework binary. Other platforms load a DLL, using the _uncheck
			// variant in development mode.
			if (PlatformUtil.isMac()) {
				LIBRARY_PATH = getResourcePath("library/USBListener.framework/Versions/A/USBListener");
			} else {
				if (Platform.inDevelopmentMode()) {
					LIBRARY_PATH = getResourcePath("library/CommonTool_uncheck.dll");
				} else {
					LIBRARY_PATH = getResourcePath("library/CommonTool.dll");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blank paths and files that do not exist are ignored. For an existing file, both branches end
	 * by storing its absolute path, so the new path always replaces NODE_PATH.
	 */
	public static void setNodePath(String path) {
		if (StringUtil.isNotBlank(path)) {
			File file = new File(path);
			if (file.exists()) {
				path = file.getAbsolutePath();
				if (StringUtil.isBlank(NODE_PATH)) {
					NODE_PATH = path;
				} else {
					if (!path.equals(NODE_PATH)) {
						NODE_PATH = path;
					}
				}
			}
		} 
	}

	/**
	 * Joins fileName to LAUNCHER_DIR and returns the absolute form, for example
	 * library/CommonTool.dll under plugins/launcher.
	 */
	private static String getResourcePath(String fileName) throws URISyntaxException {
		File file = new File(LAUNCHER_DIR, fileName);
		return file.getAbsolutePath();
	}

	public static void initPackagePath() {

		try {
			// Returns early when the base dir is missing, leaving every base path and version
			// unchanged.
			if (LAUNCHER_BASE_DIR == null || !LAUNCHER_BASE_DIR.exists()) {

				return;
			}
			ANDROID_BASE = new File(LAUNCHER_DIR, "base/android_base.apk").getAbsolutePath();
			QUICKAPP_BASE = new File(LAUNCHER_DIR, "base/fastapp_base.apk").getAbsolutePath();
			IPHONE_BASE = new File(LAUNCHER_DIR, "base/iPhone_base.ipa").getAbsolutePath();
			IOS_SIMULATOR_BASE = new File(LAUNCHER_DIR, "base/Pandora_simulator.app").getAbsolutePath();
			ANDROID_MANIFEST_TRANCE_TOOL = new File(LAUNCHER_DIR, "base/AXMLPrinter.jar").getAbsolutePath();

			// version.txt is read as Java properties. A missing key stores null in its field,
			// replacing the "" default. The iPhone and simulator versions share the iphone_version
			// key.
			File versionFile = new File(LAUNCHER_DIR, "base/version.txt");

			InputStream input = null;
			try {
				if (versionFile.exists()) {
					input = new FileInputStream(versionFile);
					Properties properties = new Properties();
					if (input != null) {
						properties.load(input);
						ANDROID_BASE_VERSION = properties.getProperty("android_version");
						QUICKAPP_BASE_VERSION = properties.getProperty("fastapp_version");
						IPHONE_BASE_VERSION = properties.getProperty("iphone_version");
						IOS_SIMULATOR_BASE_VERSION = properties.getProperty("iphone_version");
						BASE_DISPLAY_VERSION = properties.getProperty("hbuilderx_version");
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				// The stream is closed whether or not loading failed, and errors from closing are
				// ignored.
				if (input != null) {
					try {
						input.close();
						input = null;
					} catch (IOException ex) {
					}
				}
			}

			// If the apk is missing, the ZipFile constructor throws. The outer catch prints it,
			// and neither inner version is set.
			ZipFile tempZip = new ZipFile(ANDROID_BASE);
			ANDROID_BASE_INNER_VERSION = getBaseInnerVersion(tempZip, "assets/data/dcloud_control.xml");
			if (tempZip != null) {
				tempZip.close();
				tempZip = null;
			}
			tempZip = new ZipFile(IPHONE_BASE);
			// The control.xml path inside the ipa depends on the .app folder name, so the entry is
			// found by the Payload/ prefix and the .app/control.xml suffix rather than by exact
			// name.
			ZipEntry zipEntry = getZipEntry(tempZip, "Payload/", ".app/control.xml");
			IPHONE_BASE_INNER_VERSION = getBaseInnerVersionByZipEntry(tempZip, zipEntry);

			if (tempZip != null) {
				// 释放Base资源占用
				tempZip.close();
				tempZip = null;
			}

		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Looks up an entry by its exact name. A missing entry comes back as null, which the callee
	 * turns into "". Any Throwable while reading is printed, and the method returns "".
	 */
	public static String getBaseInnerVersion(ZipFile zipfile, String fileName) throws IOException {
		try {
			ZipEntry zipEntry = zipfile.getEntry(fileName);
			return getBaseInnerVersionByZipEntry(zipfile, zipEntry);
		} catch (Throwable e) {

			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Reads the entry line by line. It returns the first non-blank version attribute found on a
	 * line that contains the tag searched for below. For a matching line with version = "3.8.7",
	 * it returns 3.8.7. A blank capture keeps the scan going. A null entry, or no match, gives "".
	 */
	public static String getBaseInnerVersionByZipEntry(ZipFile zipfile, ZipEntry entry) throws IOException {
		if (entry == null) {
			return "";
		}
		InputStream input = zipfile.getInputStream(entry);
		String androidInnerVer = "";
		// Whitespace may surround the equals sign, and the value may be in double or single
		// quotes.
		String reg = "version[\\s]*=[\\s]*[\"|']([^\"]*)[\"|']";
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String mLine = null;
		while ((mLine = reader.readLine()) != null) {
			if (!StringUtil.isBlank(mLine)) {
				if (mLine.contains("<hbuilder")) {
					String[] values = RegularUtils.matchs(reg, mLine);
					if (values != null && values.length >= 0) {
						androidInnerVer = values[0].trim();
						if (StringUtil.isBlank(androidInnerVer)) {
							continue;
						}
						return androidInnerVer;
					}
				}
			}
		}
		return "";

	}

	/**
	 * 初始化通过自制代理方式远程调试iOS所需要的工具
	 */
	public static void initIOSRemoteDebugPath() {
		// Reset first, so a failure below leaves "" instead of a stale path.
		IOS_REMOTE_DEBUG_PATH = "";

		try {
			String iOSRemoteDebugExeSrcPath = "";
			String installiOSRemoteDebugExeSrcPath = "";
			String startiOSRemoteDebugExeSrcPath = "";
			String checkiOSRemoteDebugExeSrcPath = "";

			// Windows needs only the exe. Other platforms use the proxy binary plus three scripts.
			if (PlatformUtil.isWindows()) {
				iOSRemoteDebugExeSrcPath = "tools/debug/ios-webkit-debug-proxy.exe";
			} else {
				iOSRemoteDebugExeSrcPath = "tools/debug/ios_webkit_debug_proxy";
				installiOSRemoteDebugExeSrcPath = "tools/debug/install.sh";
				startiOSRemoteDebugExeSrcPath = "tools/debug/start.sh";
				checkiOSRemoteDebugExeSrcPath = "tools/debug/check.sh";
			}
			IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR, iOSRemoteDebugExeSrcPath).getAbsolutePath();
			if (PlatformUtil.isMac()) {
				INSTALL_IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR, installiOSRemoteDebugExeSrcPath)
						.getAbsolutePath();
				START_IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR, startiOSRemoteDebugExeSrcPath).getAbsolutePath();
				CHECK_IOS_REMOTE_DEBUG_PATH = new File(LAUNCHER_DIR, checkiOSRemoteDebugExeSrcPath).getAbsolutePath();
				// Each chmod is started with exec but never waited on, so the permission may not
				// be in place yet when this method returns.
				String[] cmds = { "chmod", "+x", IOS_REMOTE_DEBUG_PATH };
				// 给ios远程调试工具增加可执行权限
				Runtime.getRuntime().exec(cmds);

				cmds = new String[] { "chmod", "+x", INSTALL_IOS_REMOTE_DEBUG_PATH };
				// 给ios远程调试工具增加可执行权限
				Runtime.getRuntime().exec(cmds);

				cmds = new String[] { "chmod", "+x", START_IOS_REMOTE_DEBUG_PATH };
				// 给ios远程调试工具增加可执行权限
				Runtime.getRuntime().exec(cmds);

				cmds = new String[] { "chmod", "+x", CHECK_IOS_REMOTE_DEBUG_PATH };
				// 给ios远程调试工具增加可执行权限
				Runtime.getRuntime().exec(cmds);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bundled paths are computed first, because setAdbPath falls back to ADB_PATH_32. Off Mac,
	 * setADB with isInit true may then replace ADB_PATH with the path of a running adb.
	 */
	public static void initAdbPath() throws IOException {
		try {
			File adbExeTargetFile = new File(LAUNCHER_DIR,
					"tools/adbs/adb" + (PlatformUtil.isWindows() ? ".exe" : ""));
			File adbExeTargetFile_31 = new File(LAUNCHER_DIR,
					"tools/adbs/1.0.31/adb" + (PlatformUtil.isWindows() ? ".exe" : ""));
			ADB_PATH_32 = adbExeTargetFile.getAbsolutePath();
			ADB_PATH_31 = adbExeTargetFile_31.getAbsolutePath();
			// getCustomADBPath returns this same field, so any value set by setCustomADBPath
			// before init is kept.
			CUSTOM_ADB_PATH = getCustomADBPath();
			if (StringUtil.isNotBlank(CUSTOM_ADB_PATH)) {
				ADB_PATH = CUSTOM_ADB_PATH;
				setADB(CUSTOM_ADB_PATH, true);
			} else {
				ADB_PATH = ADB_PATH_32;
				setADB(ADB_PATH_32, true);
			}
			// Only Mac runs chmod, and it does so for both bundled binaries whichever one is
			// selected.
			if (PlatformUtil.isMac()) {
				String[] cmds = { "chmod", "+x", ADB_PATH_32 };
				String[] cmds_31 = { "chmod", "+x", ADB_PATH_31 };

				// 给adb增加可执行权限
				Runtime.getRuntime().exec(cmds);

				// 给adb增加可执行权限
				Runtime.getRuntime().exec(cmds_31);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * True while the install script runs in startRemoteDebug. During that time
	 * startRemoteDebugProcess reports success without starting anything. The install timeout job
	 * also clears it.
	 */
	private static boolean isInstalling = false;

	/**
	 * 启动ios远程调试相关逻辑
	 *
	 * @return
	 */
	public static boolean startRemoteDebugProcess() {
		if (isInstalling) {// 安装的时候直接返回
			return true;
		}
		File file = new File(IOS_REMOTE_DEBUG_PATH);
		// Only Windows checks that the file exists here. A missing Mac script fails at start,
		// which is caught, and the method returns false.
		if (PlatformUtil.isWindows() && !file.exists()) {
			return false;
		}
		boolean started = false;
		BufferedReader reader = null;
		InputStream is = null;
		try {
			ProcessBuilder pb = new ProcessBuilder();
			String[] commands;
			if (PlatformUtil.isWindows()) {
				// The exe path is passed with backslashes turned into forward slashes.
				commands = new String[] { "cmd", "/c", file.getAbsolutePath().replace("\\", "/"), "-f",
						"chrome-devtools://devtools/bundled/inspector.html" };
			} else {
				commands = new String[] { START_IOS_REMOTE_DEBUG_PATH };
			}
			pb.command(commands);
			// stderr is merged into stdout, so all output reaches the stdout reader below.
			pb.redirectErrorStream(true);
			setEnvironment(pb);
			Process process = pb.start();
			// Closing stdin signals that the child gets no input.
			process.getOutputStream().flush();
			process.getOutputStream().close();
			Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(), "iOS_remote_debug Error"));
			t.start();

			if (PlatformUtil.isMac()) {
				is = process.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				String mLine = null;
				final Process process2 = process;
				Job job = new Job("time out job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						process2.destroy();
						return Status.OK_STATUS;
					}

				};

				job.setSystem(true);
				// Destroying the process closes its pipe, so readLine returns null and the loop
				// exits with started false. Cancelling on a match keeps the running proxy alive.
				job.schedule(5000);
				while ((mLine = reader.readLine()) != null) {
					if (StringUtil.isNotBlank(mLine) && (mLine.contains("Listing devices on")
							|| mLine.contains("bind \"devices list\" on port"))) {
						job.cancel();
						started = true;
						REMOTE_DEBUG_PROCESS = process;
						break;
					}
				}
			} else {
				// No output check here; the process counts as started as soon as it launches.
				started = true;
				REMOTE_DEBUG_PROCESS = process;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return started;
	}

	/**
	 * Synchronized, so only one thread at a time runs the check and install sequence. On Mac, when
	 * the first start fails, it runs the check script, parses the proxy version, runs the install
	 * script if the version is below the threshold, and then tries to start again. The result of
	 * that last attempt is not returned.
	 */
	public static synchronized void startRemoteDebug() {
		boolean started = startRemoteDebugProcess();

		if (PlatformUtil.isMac() && !started && !isInstalling) {
			try {
				ProcessBuilder pidPB = new ProcessBuilder();
				Process pidProcess = null;
				// 先检查版本
				pidPB.command(CHECK_IOS_REMOTE_DEBUG_PATH);

				setEnvironment(pidPB);
				pidProcess = pidPB.start();
				pidProcess.getOutputStream().flush();
				pidProcess.getOutputStream().close();

				Thread t = new Thread(new InputStreamRunnable(pidProcess.getErrorStream(), "check_iOS_remote_debug Error"));
				t.start();

				InputStream input = pidProcess.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));

				String mLine = null;
				boolean installed = false;
				while ((mLine = reader.readLine()) != null) {
					if (StringUtil.isNotBlank(mLine) && mLine.contains("ios-webkit-debug-proxy")) {
						// The name is removed to leave the version. For example,
						// "ios-webkit-debug-proxy 1.8.8" becomes "1.8.8": part 8 at index 1 is not
						// above 8, but part 8 at index 2 is above 1, so the proxy counts as
						// installed.
						mLine = mLine.replace("ios-webkit-debug-proxy", "");
						mLine = mLine.trim();
						// Dot-separated parts are compared in order, major first: "1.8.2" counts as
						// installed (third part 2 > 1), "1.8.1" does not. A part that is not a
						// number throws, which skips both the install and the retry below.
						String[] versions = mLine.split("\\.");
						for (int i = 0; i < versions.length; i++) {
							String v = versions[i];
							int version = Integer.valueOf(v);
							if (i == 0 && version > 1) {
								installed = true;
								break;
							} else if (i == 1 && version > 8) {
								installed = true;
								break;
							} else if (i == 2 && version > 1) {
								installed = true;
								break;
							} else if (version < (i == 1 ? 8 : 1)) {
								break;
							}
						}

						// Only the first line that mentions the proxy is parsed. If no line
						// mentions it, installed stays false and the install script runs.
						break;
					}
				}

				close(input, reader);
				if (!installed) {
					// While this flag is set, startRemoteDebugProcess returns true at once.
					isInstalling = true;// 安装的时候直接返回
					pidPB.command(INSTALL_IOS_REMOTE_DEBUG_PATH);
					Process process = pidPB.start();
					process.getOutputStream().flush();
					process.getOutputStream().close();
					t = new Thread(new InputStreamRunnable(process.getErrorStream(), "install_iOS_remote_debug Error"));
					t.start();

					final Process process2 = process;
					Job job = new Job("time out job") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							process2.destroy();
							isInstalling = false;
							return Status.OK_STATUS;

						}

					};
					job.setSystem(true);
					// If the installer is still running after this delay, the job destroys it,
					// which ends the read loop below, and clears the flag.
					job.schedule(1200000); // 20分钟
					input = process.getInputStream();
					reader = new BufferedReader(new InputStreamReader(input));
					mLine = null;
					// Waits for a readiness line or end of output. The started value set here is
					// overwritten by the retry that follows.
					while ((mLine = reader.readLine()) != null) {
						if (StringUtil.isNotBlank(mLine) && mLine.contains("Listing devices on")) {
							started = true;
							break;
						}
					}
					isInstalling = false;
				}
				// Runs both after an install and when the check found a new enough version.
				started = startRemoteDebugProcess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the reader first, then the underlying stream, skipping any argument that is null.
	 */
	public static void close(InputStream input, BufferedReader reader) throws IOException {
		if (reader != null) {
			reader.close();
		}
		if (input != null) {
			input.close();
		}
	}

	/**
	 * Killing first ensures the start below does not compete with an existing proxy.
	 */
	public static void restartRemoteDebug() {
		killRemoteDebug();
		startRemoteDebug();
	}

	/**
	 * Destroys the tracked process, then looks for stray proxy processes by platform and kills
	 * them too.
	 */
	public static void killRemoteDebug() {
		if (REMOTE_DEBUG_PROCESS != null) {
			REMOTE_DEBUG_PROCESS.destroy();
			REMOTE_DEBUG_PROCESS = null;
		}
		try {
			if (PlatformUtil.isWindows()) {
				String pName = "ios-webkit-debug-proxy.exe";
				String mCMDStr = "wmic process where caption='" + pName + "' get executablePath,handle";
				// When getWinVersion reports Windows 11, PowerShell stops processes by name and
				// the method returns without the path check below. That stops every process with
				// this name.
				if (getWinVersion() == 1) {
					mCMDStr = "cmd /c powerShell \"Get-Process -Name " + pName.replace(".exe", "") + " | Stop-Process\"";
					Runtime.getRuntime().exec(mCMDStr);
					return;
				}
				Process process = Runtime.getRuntime().exec(mCMDStr);
				process.getOutputStream().flush();
				process.getOutputStream().close();

				Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(), "wmic iOS_remote_debug Error"));
				t.start();

				// Console output is decoded as GBK.
				Scanner in = new Scanner(process.getInputStream(), "GBK");

				String line = null;
				while (in.hasNextLine()) {
					line = in.nextLine();
					if (StringUtil.isBlank(line)) {
						continue;
					}
					// Lines are lowercased. Only rows whose path starts with this launcher's own
					// proxy path are kept. What remains after removing that path is the handle,
					// used as the pid for Taskkill. For example,
					// "<launcher>\tools\debug\ios-webkit-debug-proxy.exe   1234" gives 1234.
					line = line.toLowerCase();
					if (!line.contains(pName)) {
						continue;
					}

					File exeFile = new File(LAUNCHER_DIR, "tools/debug/" + pName);
					String exeFilePath = exeFile.getAbsolutePath();
					exeFilePath = exeFilePath.toLowerCase();
					if (!line.startsWith(exeFilePath)) {
						continue;
					}
					line = line.replace(exeFilePath, "");
					line = line.trim();
					Runtime.getRuntime().exec("Taskkill /pid " + line + " /F");
				}
				in.close();
				process.destroy();
			} else if (PlatformUtil.isMac()) {

				List<String> pidCMDS = new ArrayList<String>();
				pidCMDS.add("sh");
				pidCMDS.add("-c");
				// Column 2 of ps aux is the pid. Each pid listed, which may include the grep
				// itself, goes to processPID, which decides whether to kill it.
				pidCMDS.add("ps aux | grep ios_webkit_debug_proxy | awk '{print $2}'");
				ProcessBuilder pidPB = new ProcessBuilder(pidCMDS);
				Process pidProcess = pidPB.start();
				pidProcess.getOutputStream().flush();
				pidProcess.getOutputStream().close();

				Thread tt = new Thread(new InputStreamRunnable(pidProcess.getErrorStream(), "ps iOS_remote_debug Error"));
				tt.start();

				Scanner pidIn = new Scanner(pidProcess.getInputStream());

				String pid = null;
				while (pidIn.hasNextLine()) {
					pid = pidIn.nextLine();
					if (StringUtil.isBlank(pid)) {
						continue;
					}
					processPID(pid);
				}
				pidIn.close();
				pidProcess.destroy();
				pidPB.directory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On Mac only, prepends /usr/local/bin/ to PATH so the child can find tools installed there.
	 * For example, "/usr/bin" becomes "/usr/local/bin/:/usr/bin", and a missing PATH becomes
	 * "/usr/local/bin/".
	 */
	public static void setEnvironment(ProcessBuilder pb) {
		if (PlatformUtil.isMac()) {
			Map<String, String> evMap = pb.environment();
			Object o = evMap.get("PATH");
			String pValue = "";
			if (o != null) {
				pValue = o.toString();
				pValue = "/usr/local/bin/:" + pValue;
			} else {
				pValue = "/usr/local/bin/";
			}
			evMap.put("PATH", pValue);
		}
	}

	/**
	 * lsof prints the process's working directory (the row whose fourth field is cwd, path in
	 * field 9). The pid is killed with -9 when that path contains either substring checked below,
	 * or always in development mode.
	 */
	public static void processPID(String pid) throws Exception {

		List<String> pathCMDS = new ArrayList<String>();
		pathCMDS.add("sh");
		pathCMDS.add("-c");
		pathCMDS.add("lsof -p " + pid + " | awk '$4 == \"cwd\" { print $9 }'");
		ProcessBuilder pathPB = new ProcessBuilder(pathCMDS);
		Process pathProcess = pathPB.start();
		pathProcess.getOutputStream().flush();
		pathProcess.getOutputStream().close();

		Thread tt = new Thread(new InputStreamRunnable(pathProcess.getErrorStream(), "lsof Error"));
		tt.start();

		Scanner pathIN = new Scanner(pathProcess.getInputStream());

		while (pathIN.hasNextLine()) {
			String line = pathIN.nextLine();
			if (StringUtil.isBlank(line)) {
				continue;
			}

			if (line.toLowerCase().contains("hbuilder") || line.toLowerCase().contains("rcp")
					|| Platform.inDevelopmentMode()) {
				Runtime.getRuntime().exec("kill -9 " + pid);
			}
		}

		pathIN.close();

		pathProcess.destroy();

		pathPB.directory();
	}

	/**
	 * A non-blank path always replaces ADB_PATH. A blank path only fills ADB_PATH while it is
	 * still blank, preferring the custom path and then ADB_PATH_32.
	 */
	public static void setAdbPath(String path) {
		if (StringUtil.isNotBlank(path)) {
			ADB_PATH = path;
		} else {
			if (StringUtil.isBlank(ADB_PATH)) {
				if (StringUtil.isNotBlank(CUSTOM_ADB_PATH)) {
					ADB_PATH = CUSTOM_ADB_PATH;
				} else {
					ADB_PATH = ADB_PATH_32;
				}
			}
		}
	}

	public static String[] setADB(String path) {
		return setADB(path, false);
	}

	/**
	 * With a blank path, a replacement is chosen only when ADB_PATH lies outside the launcher dir
	 * and, if one is set, outside the custom path. Otherwise path stays blank and setAdbPath keeps
	 * the current ADB_PATH. Mac just sets the path; other platforms probe for a running adb.
	 */
	public static String[] setADB(String path, boolean isInit) {
		try {
			String installDir = LAUNCHER_DIR.getAbsolutePath();

			if (StringUtil.isBlank(path)) {
				if (StringUtil.isNotBlank(CUSTOM_ADB_PATH)) {
					// Example: with custom "D:/sdk/adb.exe" and ADB_PATH "D:/other/adb.exe", path
					// becomes the custom one.
					if (!ADB_PATH.startsWith(installDir) && !ADB_PATH.startsWith(CUSTOM_ADB_PATH)) {
						path = CUSTOM_ADB_PATH;
					}
				} else {
					if (!ADB_PATH.startsWith(installDir)) {
						path = ADB_PATH_32;
					}
				}
			}
			if (PlatformUtil.isMac()) {
				setAdbPath(path);
			} else {
				// At init the probe still updates ADB_PATH, but the caller gets null.
				if (isInit) {
					String fPath = path;
					getRunningAdb(fPath);
					return null;
				} else {
					return getRunningAdb(path);
				}
			}
		} catch (Throwable e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns {pid, exe name, path} for the process found by getADBPID, or null when none is
	 * found. The given path is used instead when that process's name lacks "adb" or it has no
	 * path.
	 */
	public static String[] getRunningAdb(String path) {
		String pid = getADBPID();

		if (StringUtil.isBlank(pid)) {
			setAdbPath(path);
			return null;
		}
		String[] adbPaths = getAdbByPid(pid);
		String adbPath = adbPaths[1];
		String exeName = adbPaths[0];

		if (StringUtil.isNotBlank(exeName) && exeName.contains("adb") && StringUtil.isNotBlank(adbPath)) {
			setAdbPath(adbPath);
		} else {
			setAdbPath(path);
		}
		return new String[] { pid, exeName, adbPath };
	}

	/**
	 * Mac returns "", so getRunningAdb falls back to the given path.
	 */
	public static String getADBPID() {
		if (PlatformUtil.isMac()) {
			return "";
		}
		String pid = null;
		try {

			String mCMDStr = "cmd /c netstat -ano | findstr 5037";

			Process process = Runtime.getRuntime().exec(mCMDStr);
			Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(), "Netstat Error"));
			t.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			Scanner in = new Scanner(process.getInputStream(), "GBK");

			String line = null;
			while (in.hasNextLine()) {
				line = in.nextLine();
				if (StringUtil.isBlank(line)) {
					continue;
				}
				line = line.toLowerCase();
				line = line.trim();
				if (line.contains("listening")) {
					String[] splits = line.split(" ");
					pid = splits[splits.length - 1];
					break;
				}
			}
			in.close();
			process.destroy();
			return pid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pid;
	}

	/**
	 * Cache for getWinVersion: 0 means not yet checked, 1 means Windows 11, -1 means anything
	 * else.
	 */
	public static int m_ISWin11 = 0;

	public static int getWinVersion() {
		if (m_ISWin11 != 0) {
			return m_ISWin11;
		}

		boolean mIsWin11 = false;
		try {
			// Looks for a systeminfo line starting with "OS " that names Windows 11. A failure, or
			// no such line, caches -1, so systeminfo runs at most once.
			Process mProcess = Runtime.getRuntime().exec("systeminfo");
			BufferedReader mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), "GBK"));
			String mLine;
			while ((mLine = mReader.readLine()) != null) {
				if (mLine.startsWith("OS ") && mLine.contains("Microsoft Windows 11")) {
					System.err.println("osVersion=>" + mLine + "=>" + mLine);
					mIsWin11 = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mIsWin11) {
			m_ISWin11 = 1;
		} else {
			m_ISWin11 = -1;
		}
		return m_ISWin11;
	}

	/**
	 * Returns a two-element array: the exe name at index 0 and the path at index 1. Both stay null
	 * when no row matches.
	 */
	public static String[] getAdbByPid(String pid) {
		String[] runningAdb = new String[2];
		try {

			String mCMDStr = "wmic process where handle='" + pid + "' get executablePath,caption";
			if (PlatformUtil.isWindows() && getWinVersion() == 1) {
				// Each output line containing ".exe" is taken whole as a path, and kept only if
				// that file exists. The last such line wins.
				mCMDStr = "cmd /c powerShell \"Get-Process -id " + pid + " | select-object path\"";
				BufferedReader mReader;
				String mLine;
				Process mProcess = Runtime.getRuntime().exec(mCMDStr);
				mReader = new BufferedReader(new InputStreamReader(mProcess.getInputStream(), "GBK"));
				while ((mLine = mReader.readLine()) != null) {
					if (mLine.contains(".exe")) {
						String mExePath = mLine;
						File mFile = new File(mExePath);
						if (mFile.exists()) {
							runningAdb[0] = mFile.getName();
							runningAdb[1] = mExePath;
						}
					}
				}
				return runningAdb;
			}
			Process process = Runtime.getRuntime().exec(mCMDStr);
			Thread t = new Thread(new InputStreamRunnable(process.getErrorStream(), "Wmic Error"));
			t.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			Scanner in = new Scanner(process.getInputStream(), "GBK");

			String line = null;
			while (in.hasNextLine()) {
				line = in.nextLine();
				if (line != null) {
					line = line.trim();
				}
				if (StringUtil.isBlank(line)) {
					continue;
				}
				line = line.toLowerCase();
				// wmic separates columns with runs of spaces, so splitting on a double space puts
				// the caption first and the path last. For example, "adb.exe    c:\tools\adb.exe"
				// gives "adb.exe" and "c:\tools\adb.exe". The header row is skipped.
				String[] splits = line.split("  ");
				String exeName = splits[0];
				if ("caption".equals(exeName)) {
					continue;
				}
				String path = splits[splits.length - 1];
				File aFile = new File(path);
				if (aFile.exists()) {
					path = aFile.getAbsolutePath();
					runningAdb[0] = exeName;
					runningAdb[1] = path;
				}
			}
			in.close();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return runningAdb;
	}

	/**
	 * A non-blank path that is not an existing file is ignored, with no change. A blank path
	 * clears the custom value and calls setADB(null) to pick a fallback.
	 */
	public static void setCustomADBPath(String path) {
		path = path.trim();
		if (StringUtil.isNotBlank(path)) {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				path = file.getAbsolutePath();
			} else {
				return;
			}
		}
		try {
			if (StringUtil.isNotBlank(path)) {
				CUSTOM_ADB_PATH = path;
				setAdbPath(path);
			} else {
				CUSTOM_ADB_PATH = "";
				setADB(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getCustomADBPath() {
		return CUSTOM_ADB_PATH;
	}

	/**
	 * Creates run_tmp under the app data dir if it is missing. The returned string ends with "/".
	 */
	public static String getTmpPath() {
		String tmpPath = LanguageServer.appDataDir + "/run_tmp/";
		File tmp = new File(tmpPath);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		return tmpPath;
	}

	/**
	 * The message goes to stdout and to the workbench status line. Failures are only printed.
	 */
	public static void showStatusLine(String message) {

		try {
			System.out.println(message);
			Workbench.showStatusMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 通过名字找到zipfile中的文件
	 * 
	 * @param fileName
	 * @param zipfile
	 * @return
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static File getFileByEntryName(String fileName, ZipFile zipfile) throws IOException, FileNotFoundException {
		// Exact-name lookup. A missing entry gives null through getFileByZipEntry.
		ZipEntry entry = zipfile.getEntry(fileName);
		return getFileByZipEntry(zipfile, entry);
	}

	/**
	 * Extracts the entry into the tmp dir under its relative name, creating parent dirs and
	 * overwriting any existing file. It copies in 1024-byte chunks and returns null for a null
	 * entry.
	 */
	public static File getFileByZipEntry(ZipFile zipfile, ZipEntry entry) throws IOException, FileNotFoundException {
		if (entry == null) { // 没有该文件
			return null;
		}
		String tmpPath = getTmpPath();

		File file = new File(tmpPath, entry.getName());
		File baseDir = new File(tmpPath).getCanonicalFile();
		// A name such as "../a.txt" resolves outside the tmp dir and throws before anything is
		// opened or written.
		if (!file.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Entry is outside of the target dir: " + entry.getName());
		}
		InputStream input = zipfile.getInputStream(entry);
		if (!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
			file.getParentFile().mkdirs();
		}
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		int length = -1;
		byte[] buffer = new byte[1024];
		while (true) {
			length = input.read(buffer);
			if (length == -1) {
				break;
			} else {
				bos.write(buffer, 0, length);
			}
		}
		bos.close();
		input.close();
		return file;
	}

	/**
	 * Returns the first entry, in zip order, whose name has both the prefix and the suffix, or
	 * null. For example, "Payload/App.app/control.xml" matches "Payload/" and ".app/control.xml".
	 */
	public static ZipEntry getZipEntry(ZipFile zipfile, String startWidth, String endWidth) {

		@SuppressWarnings("unchecked")
		Enumeration<? extends ZipEntry> en = (Enumeration<? extends ZipEntry>) zipfile.entries();
		ZipEntry entry = null;
		while (en.hasMoreElements()) {
			entry = en.nextElement();
			if (entry == null) {
				continue;
			}
			String entryName = entry.getName();
			if (StringUtil.isBlank(entryName)) {
				continue;
			}
			if (entryName.startsWith(startWidth) && entryName.endsWith(endWidth)) {
				return entry;
			}
		}
		return null;
	}
}
