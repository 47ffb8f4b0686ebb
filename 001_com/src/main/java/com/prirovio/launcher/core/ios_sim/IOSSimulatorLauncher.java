package com.prirovio.launcher.core.ios_sim;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.prirovio.core.Platform;
import com.prirovio.core.plist.PListParserFactory;
import com.prirovio.core.utils.FileUtil;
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
import com.prirovio.launcher.tools.LauncherTools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Launcher for the iOS simulator. It drives `xcrun simctl` and exchanges files with the app
 * through its data container under the current user's home directory. Each xcrun command gets its
 * own ProcessBuilder; the shared one is reused only for opening the Simulator app.
 */
public class IOSSimulatorLauncher implements ILauncher {

	/**
	 * Static, so it is shared by all instances. It is set once any device line has been parsed in
	 * listeningDeviceList, and after that every later call to listeningDeviceList returns at once
	 * without scanning again.
	 */
	private static boolean isLoaded = false;

	private boolean bInStallPackage = false;

	@Override
	public void setInsatallPackageDirect(boolean b)
	{
		bInStallPackage = b;
	}
	/**
	 * Candidate Xcode executables. checkDriver treats Xcode as present if any one of them exists,
	 * and only when none exists does it fall back to asking xcode-select for the Simulator app.
	 */
	private static final String[] XCODES = new String[] {
			"/Applications/Xcode.app/Contents/MacOS/Xcode",
			"/Applications/Xcode-Beta.app/Contents/MacOS/Xcode",
			"/Applications/Xcode-beta.app/Contents/MacOS/Xcode",
			"/Applications/Xcode Beta.app/Contents/MacOS/Xcode",
			"/Applications/Xcode beta.app/Contents/MacOS/Xcode",
			"/Applications/Xcode-Bast.app/Contents/MacOS/Xcode",
			"/Applications/Xcode-bast.app/Contents/MacOS/Xcode",
			"/Applications/Xcode Bast.app/Contents/MacOS/Xcode",
			"/Applications/Xcode bast.app/Contents/MacOS/Xcode",
	};
	private static final String XCRUN = "xcrun";
	private static final String SIMCTL = "simctl";
	private IMobileListener listener = null;
	/**
	 * Used by executeOpenSimulatorCommand, which replaces its command list on every call; the
	 * xcrun helper builds its own ProcessBuilder instead.
	 */
	private final ProcessBuilder pb = new ProcessBuilder();
	/**
	 * Filled lazily from the user.home system property by getUserHomePath, then reused.
	 */
	private static String user_home_path = "";

	/**
	 * Set by connect. getAppDataPath, initAppDataPath and the booted check in checkStatus all read
	 * its UUID or name, so they need connect to have run first.
	 */
	private Mobile targetMobile = null;
	/**
	 * Absolute path of the app's data container, ending in "/". It is written only by
	 * initAppDataPath and is not cleared anywhere else in this class, so a found path is reused
	 * until another search overwrites it.
	 */
	private String dataFilePath;

	/**
	 * Asks xcode-select -p for the active developer directory and appends the Simulator bundle
	 * path. For example, the output "/Applications/Xcode.app/Contents/Developer\n" becomes
	 * ".../Contents/Developer/Applications/Simulator.app". It returns "" when the command fails or
	 * prints nothing, and it does not check that the result exists.
	 */
	private String getSimulatorApp() {
		String xcodePath = "";
		try {
			Process pro = Runtime.getRuntime().exec("xcode-select -p");
			xcodePath = IOUtil.read(pro.getInputStream());
			if (StringUtil.isNotEmpty(xcodePath)) {
				xcodePath = xcodePath.trim() + "/Applications/Simulator.app";
			}
		} catch (IOException e) {

		}
		return xcodePath;
	}

	/**
	 * Runs xcrun --version and reports true if any output line starts with "xcrun version 4". The
	 * reader returns false, so all lines are consumed. A failure to run xcrun is printed and gives
	 * false.
	 */
	private boolean shouldOpenSimulatorAppSelf() {
		//xcrun 为 4+ 版本时，需要手动拉起 Simulator.app 模拟器
		final boolean[] result = {false};
		try {
			executeXCRUNCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws OperateException {
					// This is a prefix test, so "xcrun version 45." matches and "xcrun version
					// 50." does not.
					if (null != line && line.trim().startsWith("xcrun version 4")) {
						result[0] = true;
					}
					return false;
				}
			}, "--version");
		} catch (OperateException e) {
			e.printStackTrace();
		}

		return result[0];
	}

	@Override
	public boolean checkDriver() throws OperateException {

		// 首先校验是否存在XCode
		boolean exist = false;

		for (String xcode : XCODES) {
			final File f = new File(xcode);
			if (f.exists()) {
				exist = true;
				break;
			}
		}
		// The xcode-select fallback. A blank developer path, or a Simulator.app that does not
		// exist there, returns false before xcrun is even run.
		if (!exist) {
			String app = getSimulatorApp();
			if (StringUtil.isEmpty(app) || !(new File(app).exists())) {
				return false;
			}
		}

		// 然后校验xcrun
		final boolean[] result = { true };
		// The result starts as true, and only a "command not found" line turns it false. If xcrun
		// cannot be started at all, the IOException surfaces as an OperateException from
		// executeXCRUNCommand instead of as false.
		executeXCRUNCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws OperateException {
				if (line.contains("command not found")) {
					result[0] = false;
				}
				return false;
			}
		}, "--version");

		return result[0];
	}

	@Override
	public void connect(final Mobile machine) throws OperateException {
		// This is assigned before the custom-mode check, so even a connect that is rejected below
		// changes the target device.
		targetMobile = machine;
		System.err.println("zbc connect Mobile is "+machine.getName() +"=>"+machine.getUuid());

		if (DefaultMobileManager.isCustom()) {
			throw new OperateException(Messages.Error_NotSupportSimulator);
		}

		// Every other running simulator is marked stopped through the manager, so only the chosen
		// device stays listed as running. Matching uses Mobile.equals.
		List<Mobile> mobiles = LauncherCore.getMachineList(Platform.IOS_SIMULATOR, DefaultMobileManager.MobileStatus.RUNNING);
		for (Mobile mobile : mobiles) {
			if (mobile.equals(machine)) {
				continue;
			}

			DefaultMobileManager.getInstance().stoped(mobile.getProject(), mobile);
		}
		// The boot output is discarded, so an error line, for example for a device that is already
		// booted, does not stop connect.
		executeXCRUNCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		}, SIMCTL, "boot", machine.getUuid());
		// Runs without the xcrun prefix through the shared builder. The -CurrentDeviceUDID
		// argument tells Simulator which device to show.
		executeOpenSimulatorCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		},new String[]{"open", "-a", "Simulator", "--args", "-CurrentDeviceUDID", machine.getUuid()});

		//xcrun 为 4+ 版本时，需要手动拉起 Simulator.app 模拟器
		if (shouldOpenSimulatorAppSelf()) {
			// A second, direct open of the Simulator app by its resolved path, falling back to the
			// plain name "Simulator" when that path is blank. Any failure here is swallowed.
			try {
				String simApp = getSimulatorApp();
				if (StringUtil.isEmpty(simApp)) {
					simApp = "Simulator";
				}
				System.err.println("open -a " + simApp);
				Runtime.getRuntime().exec(new String[] { "open", "-a", simApp });
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Always reports the app as absent, whatever the device holds.
	 */
	@Override
	public boolean isAppExists(Apps app) throws OperateException {
		return false;
	}
	/**
	 * Wraps the raw default-charset bytes of the string as an AES key. AES accepts only 16, 24 or
	 * 32 byte keys; any other length makes Cipher.init throw InvalidKeyException, which the caller
	 * catches.
	 */
	private static SecretKeySpec getKey(String strKey) throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(strKey.getBytes(), "AES");

		return skeySpec;

	}

	/**
	 * Decrypts the file at APath with AES/CBC/PKCS5Padding into
	 * AParentPath/iPhone_simulator_out.zip. It returns that output path whether or not decryption
	 * succeeded, because every exception is only printed, so callers must check that the file
	 * exists.
	 */
	public static  String getBaseFilePath(String APath,String  AParentPath) {

		System.err.println("Simulator.app=>"+APath+"=>"+AParentPath);
		String mPath = AParentPath+"/iPhone_simulator_out.zip";
		try {
			Cipher mCipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
			String mKey="<AES_KEY>";
			byte[] keyBytes=mKey.getBytes();

			String mIV="5GkCgYEAIW18uxp+";
			IvParameterSpec mIVCBC=new IvParameterSpec(mIV.getBytes());
			SecretKey mAESKey=getKey(mKey);
			// The cipher is set up before the input is opened. A bad key or IV length lands in the
			// catch blocks below, and then nothing is written.
			mCipher.init(Cipher.DECRYPT_MODE, mAESKey,mIVCBC);

			String fileName =APath; //dat文件
			String line = "";
			try {
				BufferedInputStream bis=new BufferedInputStream(new FileInputStream(new File(APath)));
				byte[] buf=new byte[10*1024];
				int read;
				// CipherInputStream decrypts while the loop reads 10 KB chunks. The whole
				// plaintext is collected in memory and written in one call, and FileUtils creates
				// any missing parent directories.
				try(CipherInputStream cis=new CipherInputStream(bis, mCipher); ByteArrayOutputStream baos=new ByteArrayOutputStream()){
					while((read=cis.read(buf))!=-1) {
						baos.write(buf, 0, read);
					}
					byte[] decrypted =baos.toByteArray();
					FileUtils.writeByteArrayToFile(new File(mPath), decrypted);
				}
				bis.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e2) {
			e2.printStackTrace();
		} catch (InvalidKeyException e2) {
			e2.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return mPath;
	}

	@Override
	public void installApplication(final Apps app) throws OperateException {

		final File base = new File(LauncherTools.IOS_SIMULATOR_BASE);
		String mPath = base.getParent();
		// Extraction is tried only when the bundle directory is missing. An existing bundle is
		// installed as it is.
		if (!base.exists()) {

			// The encrypted archive is expected next to the bundle directory, in its parent
			// folder.
			File jiamiFile=new File(base.getParentFile(),"iPhone_simulator.dat");
			if (jiamiFile.exists()) {
				String mEncryptFile=jiamiFile.getAbsolutePath();
				//处理后文件
				String mNewFilePath=getBaseFilePath(mEncryptFile,base.getParent());
				File mNewZip =new File(mNewFilePath);
				try {
					// Unzips into the bundle's parent folder, which should recreate
					// IOS_SIMULATOR_BASE. The output is drained line by line so unzip cannot stall
					// on a full pipe, and then the method waits for it to exit.
					String[] mCMD = new String[] { "unzip", mNewFilePath, "-d", mPath};
					Runtime mRun = Runtime.getRuntime();
					Process p = mRun.exec(mCMD);
					InputStream stdin = p.getInputStream();
					InputStreamReader isr = new InputStreamReader(stdin);
					BufferedReader br = new BufferedReader(isr);
					String line = null;
					int a = 5;
					int b = a+5;
					int i = 0;
					while ((line = br.readLine()) != null) {
					}
					int exitCode = p.waitFor();
				}
				catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Checked again after extraction. If the bundle is still missing, the error message
			// depends on custom mode.
			if (!new File(LauncherTools.IOS_SIMULATOR_BASE).exists()) {
				if (DefaultMobileManager.isCustom()) {
					throw new OperateException(Messages.Error_NoCustomBase);
				}else {
					throw new OperateException(Messages.Error_NoBase);
				}

			}
		}
		// simctl install booted /tmp/xyz/iPhone_simulator.app
		executeXCRUNCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		}, SIMCTL, "install", "booted", LauncherTools.IOS_SIMULATOR_BASE);

		// Runs after install so the search can find the newly installed app's container. If
		// nothing matches, dataFilePath stays as it was and later path calls retry the search.
		initAppDataPath(app);

		return;

	}

	/**
	 * Removes the app's www folder, its log folder and the shared .debug folder. deleteLog also
	 * resets the log offset.
	 */
	@Override
	public void deletePackage(Apps app) throws OperateException {
		String wwwDir = getWWWPath(app);

		File wwwFile = new File(wwwDir);

		if (wwwFile.exists() && wwwFile.isDirectory()) {
			FileUtil.deleteRecursively(wwwFile);
		}
		deleteLog(app);

		String debugPath = getDebugDir(app);
		File debugDir = new File(debugPath);
		if (debugDir.exists() && debugDir.isDirectory()) {
			FileUtil.deleteRecursively(debugDir);
		}
	}
	/**
	 * Resetting currentIndex to 0 makes the next readFile start from the beginning of whatever log
	 * file exists then.
	 */
	private void deleteLog (Apps app) {
		String logDir = getLogDirPath(app);
		File logDirFile = new File(logDir);
		if (logDirFile.exists() && logDirFile.isDirectory()) {
			FileUtil.deleteRecursively(logDirFile);
		}
		currentIndex = 0;
	}
	@Override
	public void pushPackage(Apps app) throws OperateException {
		String wwwDir;

		// Flush pushes for uni-app Vue projects go to the debug www folder; every other push goes
		// to the app's own www folder.
		if (app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			wwwDir = getDebugDir(app) + "www/";
		}else {
			wwwDir = getWWWPath(app);
		}

		String localPath = app.getProjectOutputDir();

		File wwwFile = new File(wwwDir);
		if (!wwwFile.exists() || !(wwwFile.isDirectory())) {
			wwwFile.mkdirs();
		}

		copyDirectiory(localPath, wwwFile.getAbsolutePath(), new File(localPath));
		// Flush mode then writes a refresh trigger for the compiled files: a JSON update file for
		// Vue projects or the .debug XML for others. With no compiled files, only Vue projects
		// write, and the empty set makes the JSON hold just "/". Non-flush pushes write the .reset
		// marker instead.
		if (app.isNeedSendFlush()) {
			String[] files = app.getProject().getCompileFiles();
			Set<String> sets = new HashSet<>();
			if (null != files && files.length > 0 ) {
				for (String f : files) {
					sets.add(f);
				}
				if (app.getProject().isUniAppVue()) {
					wirteUniappUpdateFile(app, "/", sets);
				}else {
					// A null targetPath is harmless here, because the set is non-empty on this
					// branch and the reference list is used instead.
					wirteRefreshFile(app, null, sets);
				}

			}else {
				if (app.getProject().isUniAppVue()) {
					wirteUniappUpdateFile(app, "/", sets);
				}
			}
		}else {
			wirteReSetFile(app);
		}
	}

	/**
	 * Recursive copy that skips entries flagged by HMobileDeviceLauncher.isSpecName against the
	 * project root. sourceDir must be an existing directory, because listFiles returns null
	 * otherwise and the loop would throw.
	 */
	private void copyDirectiory(String sourceDir, String targetDir, File project) {
		// 新建目标目录
		(new File(targetDir)).mkdirs();
		// 获取源文件夹当前下的文件或目录
		File[] files = (new File(sourceDir)).listFiles();
		for (File file : files) {
			if (file.exists()) {

				String fname = file.getName();
				if (HMobileDeviceLauncher.isSpecName(project, file, true)) {
					continue;
				}
				if (file.isFile()) {
					File sourceFile = file;
					// 目标文件
					File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + fname);
					FileUtil.copyFile(sourceFile, targetFile);
				}

				if (file.isDirectory()) {
					// The original project root is passed down unchanged, so the skip rule in
					// nested folders is still judged against the top-level project.
					String dir1 = sourceDir + "/" + fname;
					String dir2 = targetDir + "/" + fname;
					copyDirectiory(dir1, dir2, project);
				}
			}

		}
	}

	@Override
	public void pushResources(Apps targetApp, String[] changeFiles) throws OperateException {
		// changeFiles is ignored; the whole package is copied again.
		pushPackage(targetApp);
	}

	@Override
	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath)
			throws OperateException {

		String wwwDir = getWWWPath(app);

		if (app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			wwwDir = getDebugDir(app) + "www/";
		}else {
			wwwDir = getWWWPath(app);
		}

		// The leading slash is stripped so the path joins the directory, which ends in "/". For
		// example, "/pages/index.js" becomes wwwDir + "pages/index.js".
		if (targetPath.startsWith("/")) {
			targetPath = targetPath.substring(1);
		}
		FileUtil.copyFile(new File(resourcePath), new File(wwwDir + targetPath));
		wirteRefreshFile(app, resourceRefPath, targetPath);
		// After copying and writing the trigger, a background check confirms the device and app
		// are running.
		checkStatus(app, resourcePath);
	}

	/**
	 * Writes a .debug/.debug XML whose root cmd is debugRefresh when the app asks for debug
	 * refresh and restart otherwise. Vue projects use the debug folder; others use the app's www
	 * folder.
	 */
	@Override
	public void sendRestartCmd(Apps app) throws OperateException {
		String filePath;
		if (app.getProject().isUniAppVue()) {
			filePath = getDebugDir(app);
		} else {
			filePath = getWWWPath(app);
		}

		String rfilePath = filePath + ".debug/.debug";

		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (app.isDebugRefresh()) {
			content.append("<root cmd=\"debugRefresh\">\n");
		}else {
			content.append("<root cmd=\"restart\">\n");
		}
		content.append("</root>");
		try {
			File refreshFile = new File(rfilePath);
			// Any previous trigger is deleted and missing parents are created before the UTF-8
			// write. IO errors are only printed.
			if (refreshFile.exists()) {
				refreshFile.delete();
			}
			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(new File(rfilePath), content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules a hidden background job. It checks that the target device is booted and that the
	 * app's process shows in ps, and relaunches the app when the process is missing.
	 */
	public void checkStatus(Apps app, String resourcePath) {
		Job checkRunningJob = new Job("") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Edits to manifest.json skip the whole check.
				if (resourcePath.endsWith("manifest.json")) {
					return Status.CANCEL_STATUS;
				}
				final boolean[] isRunning = new boolean[1];
				try {
					executeXCRUNCommand(new IConsoleLineReader() {

						@Override
						public boolean readLine(String line) throws OperateException {
							// A device line counts as running only if it holds the target UUID and
							// contains "booted" in any letter case, for example "iPhone 15 (UUID)
							// (Booted)".
							if (line.contains(targetMobile.getUuid())
									&& line.toLowerCase().contains("booted")) {
								isRunning[0] = true;
							}
							return false;
						}
					}, SIMCTL, "list", "devices");

				} catch (OperateException e) {
					e.printStackTrace();
				}
				// When the device is not booted, the error is printed. The job stops only if a
				// listener exists, after it is told the device disconnected; without a listener
				// the job goes on to the process check.
				if (!isRunning[0]) {
					printlnToConsole(Messages.Error_StopRun, new OperateException(null));
					if (listener != null) {
						listener.disConnected(targetMobile);
						return Status.CANCEL_STATUS;
					}
				}
				// 创建java.lang.ProcessBuilder的新实例。

				ProcessBuilder pidPB = null;
				Process pidProcess = null;
				Scanner pidIn = null;
				InputStream input = null;
				try {
					List<String> pidCMDS = new ArrayList<String>();
					pidCMDS.add("sh");
					pidCMDS.add("-c");
					// 包名作为位置参数传入，不拼接进 shell 命令
					pidCMDS.add("ps aux | grep -- \"$1\"");
					// This extra argument fills $0 for the inline script, so the package name that
					// follows becomes $1.
					pidCMDS.add("sh");
					pidCMDS.add(String.valueOf(app.getPackageName()));
					pidPB = new ProcessBuilder(pidCMDS);

					pidProcess = pidPB.start();
					pidProcess.getOutputStream().flush();
					pidProcess.getOutputStream().close();
					input = pidProcess.getInputStream();
					pidIn = new Scanner(input);
					boolean appIsRunning = false;
					String line = null;
					while (pidIn.hasNextLine()) {
						line = pidIn.nextLine();

						// Requiring "package/" means the grep command's own line, which contains
						// the name without a trailing slash, is not mistaken for the app.
						if (!StringUtil.isBlank(line) && line.contains(app.getPackageName() + "/")) {
							appIsRunning = true;
							break;
						}
					}

					if (!appIsRunning) {

						try {
							if (DefaultMobileManager.isCustom()) {
								printlnToConsole(Messages.Warning_CustomAppNotRun, null);
							}else {
								printlnToConsole(Messages.Tip_BaseAppNotRun, null);
							}
							// The app is relaunched through simctl when no matching process line
							// was found.
							startApplication(app);
						} catch (OperateException e) {
							e.printStackTrace();
						}

					}
					pidIn.close();
					close(null, pidProcess, input);

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (pidIn != null) {
						pidIn.close();
					}

					close(null, pidProcess, input);
				}

				return Status.OK_STATUS;
			}
		};
		// A system job that is not user-initiated, so it runs in the background without a progress
		// dialog.
		checkRunningJob.setUser(false);
		checkRunningJob.setSystem(true);

		checkRunningJob.schedule();
	}

	/**
	 * Finds the project files that reference the changed resource. It writes a JSON update file
	 * for uni-app Vue projects and the .debug XML otherwise.
	 */
	public void wirteRefreshFile(Apps app, final String resourcePath, String targetPath) throws OperateException {

		Set<String> refrences = HMobileDeviceLauncher.getFileReference(app.getProject(), resourcePath);

		if (app.getProject().isUniAppVue()) {
			wirteUniappUpdateFile(app, targetPath, refrences);
		}else {
			wirteRefreshFile(app, targetPath, refrences);
		}
	}
	/**
	 * Builds an XML item list from the reference paths with any leading slash removed. When no
	 * references are found, it lists targetPath as given. For example, references {"/pages/a.vue"}
	 * give <item path="pages/a.vue"/>.
	 */
	@Override
	public void wirteRefreshFile(Apps app, final String targetPath, Set<String> refrences) throws OperateException {

		String wwwDir = getWWWPath(app);

		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		content.append("<root>\n");

		if (null != refrences && !refrences.isEmpty()) {
			for (String refrence : refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				content.append("\t<item path=\"" + refrence + "\"/>\n");
			}
		} else {
			content.append("\t<item path=\"" + targetPath + "\"/>\n");
		}

		content.append("</root>");

		String rfilePath;
		// The trigger goes to the shared debug folder for Vue projects and under the app's www
		// folder for the rest.
		if (app.getProject().isUniAppVue()) {
			rfilePath = getDebugDir(app) + ".debug/.debug";
		}else {
			rfilePath = wwwDir + ".debug/.debug";

		}

		try {
			File refreshFile = new File(rfilePath);
			if (refreshFile.exists()) {
				refreshFile.delete();
			}

			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(refreshFile, content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without writing for non-Vue projects. References become a JSON string array, or
	 * [targetPath] when there are none.
	 */
	private void wirteUniappUpdateFile(Apps app, String targetPath, Set<String> refrences) {

		if (!app.getProject().isUniAppVue()) {
			return;
		}

		JsonArray array = new JsonArray();
		if (null != refrences && !refrences.isEmpty()) {
			for (String refrence : refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				array.add(refrence);
			}
		} else {
			array.add(targetPath);
		}

		StringBuffer content = new StringBuffer();
		content.append(array.toString());

		// The name combines the appid and the current millisecond, so each call adds a new file
		// instead of overwriting one. For example, appid A at time 123 gives update/A123.json. Two
		// calls in the same millisecond share a name, and the later one replaces the earlier.
		String rfilePath = getDebugDir(app) + "update/" + app.getAppid() + System.currentTimeMillis() + ".json";

		try {
			File refreshFile = new File(rfilePath);
			if (refreshFile.exists()) {
				refreshFile.delete();
			}

			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(refreshFile, content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a .reset marker with a fixed text into the debug folder, deleting any older marker
	 * first. It is used for non-flush pushes.
	 */
	private void wirteReSetFile(Apps app) {
		System.out.println(Messages.Tip_File_WriteFirstRunFile);

		String fileName = getDebugDir(app) + ".reset";
		String content = "HBuilderX";

		try {
			File refreshFile = new File(fileName);
			if (refreshFile.exists()) {
				refreshFile.delete();
			}
			if (!refreshFile.getParentFile().exists() || !refreshFile.getParentFile().isDirectory()) {
				refreshFile.getParentFile().mkdirs();
			}
			FileUtils.writeStringToFile(refreshFile, content.toString(), Charset.forName("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getWWWPath(Apps app) {
		return getAppDataFilePath(app) + "Documents/Pandora/apps/" + app.getAppid() + "/www/";
	}

	private static String getUserHomePath() {
		if (StringUtil.isBlank(user_home_path)) {
			user_home_path = System.getProperty("user.home");
		}
		return user_home_path;
	}

	/**
	 * Finds the app's data container under the device's data folder and caches it in dataFilePath.
	 */
	private void initAppDataPath(final Apps app) {

		boolean isIos7 = false;
		// Old-layout handling is chosen by device name, case-insensitive. listeningDeviceList
		// appends the OS version to names, for example "iPhone 5s (iOS 7.1)".
		if (targetMobile.getName().toLowerCase().contains("ios 7")) {
			isIos7 = true;
		}
		String dataApplicationPath = "";
		boolean isContainer = false;
		String appendPath = "Containers/data/Application/";

		// iOS 7 devices first try the old data/Applications/ layout and fall back to the
		// Containers layout when it is absent; isContainer records that fallback.
		if (isIos7) {
			dataApplicationPath = getAppDataPath() + "Applications/";
			File file = new File(dataApplicationPath);
			if (!file.exists()) {
				dataApplicationPath = getAppDataPath() + appendPath;
				isContainer = true;
			}
		} else {
			dataApplicationPath = getAppDataPath() + appendPath;
		}

		File file = new File(dataApplicationPath);
		// Retries with the capitalised "Data" folder name. If neither folder exists, the method
		// returns and leaves dataFilePath unchanged.
		if (!file.exists()) {
			String newAppendPath = "Containers/Data/Application/";
			dataApplicationPath = dataApplicationPath.replace(appendPath, newAppendPath);
			file = new File(dataApplicationPath);
			if (!file.exists()) {
				return;
			}
		}

		File[] dirs = file.listFiles();

		String plistName = ".com.apple.mobile_container_manager.metadata.plist";
		String pName = "";
		String fName = "";
		// In the old layout, a folder matches when it holds a file named after the package. In the
		// container layout, the folder's metadata plist must name the app id.
		if (isIos7 && !isContainer) {
			pName = app.getPackageName();
			fName = pName;
		} else {
			fName = plistName;
		}

		File dataFile = null;
		for (File dir : dirs) {
			if (dir.isDirectory()) {
				File plistFile = new File(dir, fName);
				if (plistFile.exists()) {
					if (isIos7 && !isContainer) {
						dataFile = dir;
						break;
					}
					try {
						// A plist that cannot be parsed is ignored, and the search moves on to the
						// next folder.
						Map<String, Object> map = PListParserFactory.parse(plistFile);
						Object object = map.get("MCMMetadataIdentifier");
						if (object != null) {
							String indentifer = object.toString();
							if (!StringUtil.isBlank(indentifer)) {
								if (indentifer.equals(app.getId())) {
									dataFile = dir;
									break;
								}
							}
						}

					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		if (dataFile == null) {
			return;
		}

		// The first matching folder wins, since the loop breaks on it.
		dataFilePath = dataFile.getAbsolutePath() + "/";
	}

	/**
	 * Runs the container search lazily while the cached path is blank, so a search that failed is
	 * retried on the next call.
	 */
	private String getAppDataFilePath(Apps app) {
		if (StringUtil.isBlank(dataFilePath)) {
			initAppDataPath(app);
		}
		return dataFilePath;
	}

	/**
	 * For example, with user.home "/Users/u" and UUID "ABC", this gives
	 * "/Users/u/Library/Developer/CoreSimulator/Devices/ABC/data/".
	 */
	private String getAppDataPath() {
		return getUserHomePath() + "/Library/Developer/CoreSimulator/Devices/" + targetMobile.getUuid() + "/data/";
	}

	@Override
	public void startApplication(final Apps app) throws OperateException {
		if (DefaultMobileManager.isCustom()) {
			printlnToConsole(Messages.Tip_CustomAppStarting, null);
		}else {
			printlnToConsole(Messages.Tip_BaseAppStarting, null);
		}
		// Clearing the log folder first resets currentIndex, so the new run's log is read from
		// byte 0.
		deleteLog(app);
		// Launches by bundle id on the booted device, without waiting on or checking its output.
		executeXCRUNCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws OperateException {
				return false;
			}
		}, SIMCTL, "launch", "booted", app.getId());

		try {
			if (DefaultMobileManager.isCustom()) {
				boolean isFirstRunIosSim = false;
				if (isFirstRunIosSim) {
					printlnToConsole(Messages.Warning_DebugNotPackage, new OperateException(null));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (DefaultMobileManager.isCustom()) {
			// Passing a non-null exception selects the two-argument console overload.
			printlnToConsole(Messages.Tip_CustomAppHasRun, new OperateException(null));
		}else {
			printlnToConsole(Messages.Tip_HbuilerHasRun, new OperateException(null));
		}

		printlnToConsole(Messages.Tip_Tip1, null);
	}

	@Override
	public void addLauncherListener(IMobileListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the descriptor for the bundled base app at IOS_SIMULATOR_BASE with fixed identifiers.
	 * installApplication and startApplication then act on it.
	 */
	@Override
	public Apps getTestApp(Project project) {
		return new Apps("io.dcloud.HBuilder", "Pandora_simulator.app", "HBuilder", project,
				LauncherTools.IOS_SIMULATOR_BASE, LauncherTools.IOS_SIMULATOR_BASE_VERSION, "");
	}

	/**
	 * Messages are dropped when the listener is not IPrintlnable. A null exception uses the
	 * one-argument overload.
	 */
	public void printlnToConsole(String message, OperateException exception) {
		if(listener instanceof IPrintlnable) {
			IPrintlnable print = (IPrintlnable) listener;
			if(exception == null) {
				print.printlnToConsole(message);
			} else {
				print.printlnToConsole(message, exception);
			}
		}
	}

	/**
	 * Scans simulators in a hidden background job: it checks the tools, parses the simctl device
	 * list and registers devices that are not known yet. Cancellation is checked between the
	 * steps.
	 */
	@Override
	public void listeningDeviceList() {
		if (isLoaded) {
			return;
		}
		Job listenSimulatorDeviceThread = new Job("正在检测模拟器，请稍后...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (!checkDriver()) {
						return Status.CANCEL_STATUS;
					}
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					final List<Mobile> simulators = new ArrayList<Mobile>();
					final String[] osVersion = new String[1];
					executeXCRUNCommand(new IConsoleLineReader() {

						@Override
						public boolean readLine(String line) throws OperateException {
							// -- iOS 7.1 --
							if (line.startsWith("-- ") && line.endsWith(" --") && !line.contains("Unavailable:")
									&& line.length() > 6) {
								// For example, the header "-- iOS 7.1 --" becomes "iOS 7.1" by
								// cutting three characters from each end. The length > 6 test
								// keeps the cut from being empty. The version applies to the
								// device lines that follow.
								osVersion[0] = line.substring(3, line.length() - 3).trim();
							}
							if (line.contains("(") && line.contains(")")
									&& !line.contains("runtime profile not found")) {

								// This is set as soon as any parenthesised line is seen, even if
								// the line then fails to parse as a device.
								IOSSimulatorLauncher.isLoaded = true;

								// For example, "iPhone 8 (UUID-1) (Shutdown)" is first cut at its
								// last "(" to "iPhone 8 (UUID-1) ". The remaining parentheses then
								// give the name "iPhone 8" and the id "UUID-1", and with the
								// header "iOS 12.0" the name becomes "iPhone 8 (iOS 12.0)".
								int bindex = line.lastIndexOf("(");
								line = line.substring(0, bindex);
								bindex = line.lastIndexOf("(");
								int eindex = line.lastIndexOf(")");
								if (eindex > bindex) {
									String name = line.substring(0, bindex).trim();
									// 支持多个版本的模拟器
									if (StringUtil.isNotBlank(osVersion[0])) {
										name += " (" + osVersion[0] + ")";
									}
									String devicesID = line.substring(bindex + 1, eindex);
									Mobile m = new Mobile(name, "/icons/ios_sim.png");
									m.setUuid(devicesID);
									m.setPlatform(Platform.IOS_SIMULATOR);
									// The listener hears about every parsed device, including ones
									// that are already registered.
									if (listener != null) {
										listener.connected(m);
									}
									simulators.add(m);
								}
							}
							return false;
						}
					}, SIMCTL, "list", "devices");
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					// A device is added only if it matches no known simulator by equals or by
					// UUID.
					final List<Mobile> mobileList = LauncherCore.getSimulatorList();
					for (Mobile m : simulators) {
						if (!mobileList.contains(m) && !isExistMobile(m, mobileList)) {
							LauncherCore.addSimulator(m);
						}
					}
				} catch (OperateException e) {
					e.printStackTrace();
				}

				return Status.OK_STATUS;
			}
		};
		listenSimulatorDeviceThread.setUser(false);
		listenSimulatorDeviceThread.setSystem(true);
		listenSimulatorDeviceThread.schedule();
	}

	/**
	 * Compares by UUID and skips null entries. A null mobile gives false; a non-null mobile needs
	 * a non-null UUID.
	 */
	private boolean isExistMobile(Mobile mobile, List<Mobile> mobileList) {
		boolean isExist = false;
		if (mobile == null) {
			return isExist;
		}
		for (Mobile mobi : mobileList) {
			if (mobi != null && mobile.getUuid().equals(mobi.getUuid())) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	@Override
	public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
		// Deletions always target the app's www folder, then a refresh trigger is written for the
		// removed path.
		String wwwDir = getWWWPath(app);

		if (targetPath.startsWith("/")) {
			targetPath = targetPath.substring(1);
		}
		try {
			File tFile = new File(wwwDir + targetPath);
			tFile.delete();
			// File.delete cannot remove a non-empty folder, so rm -rf is used as a fallback. It is
			// passed as an argument array, without a shell.
			if (tFile.exists()) {
				String[] cmd = new String[] {
					"rm",
					"-rf",
					wwwDir + targetPath
				};
				Process process=Runtime.getRuntime().exec(cmd);
	            process.getOutputStream().flush();
	            process.getOutputStream().close();
	            process.waitFor();
	            process.destroy();
			}


		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}

		wirteRefreshFile(app, resourceRefPath, targetPath);
	}

	/**
	 * 执行 xcrun 命令，输出逐行交给 lineReader 处理
	 *
	 * @param lineReader
	 * @param command
	 * @throws OperateException
	 */
	private boolean executeXCRUNCommand(IConsoleLineReader lineReader, final String... command)
			throws OperateException {
		List<String> commands = new ArrayList<String>();
		commands.add(XCRUN);
		commands.addAll(Arrays.asList(command));
		// A new builder is made per call, with stderr merged into stdout, so error text such as
		// "command not found" reaches the line reader.
		ProcessBuilder pb = new ProcessBuilder(commands.toArray(new String[commands.size()]));
		pb.redirectErrorStream(true);
		BufferedReader reader = null;
		Process process = null;
		InputStream is = null;
		boolean result = false;
		try {
			process = pb.start();
			// Closing stdin at once means the command never waits for input.
			process.getOutputStream().flush();
			process.getOutputStream().close();
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			// Blank lines are skipped. The return value is whatever the reader returned for the
			// last non-empty line; it does not stop the loop.
			while ((line = reader.readLine()) != null) {
				if (StringUtil.isEmpty(line)) {
					continue;
				}
				result = lineReader.readLine(line);
			}
			close(reader, process, is);
		} catch (IOException e) {
			// A failure to start or read the process becomes an OperateException carrying the same
			// message.
			throw new OperateException(e.getMessage());
		} finally {
			close(reader, process, is);
		}
		return result;
	}


	/**
	 * 直接执行命令（不加 xcrun 前缀），输出逐行交给 lineReader 处理
	 *
	 * @param lineReader
	 * @param command
	 * @throws OperateException
	 */
	private boolean executeOpenSimulatorCommand(IConsoleLineReader lineReader, final String... command)
			throws OperateException {
		List<String> commands = new ArrayList<String>();
		commands.addAll(Arrays.asList(command));
		// The shared builder's command is replaced each call, and no xcrun prefix is added.
		pb.command(commands.toArray(new String[commands.size()]));
		pb.redirectErrorStream(true);
		BufferedReader reader = null;
		Process process = null;
		InputStream is = null;
		boolean result = false;
		try {
			process = pb.start();
			process.getOutputStream().flush();
			process.getOutputStream().close();
			is = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (StringUtil.isEmpty(line)) {
					continue;
				}
				result = lineReader.readLine(line);
			}
			close(reader, process, is);
		} catch (IOException e) {
			throw new OperateException(e.getMessage());
		} finally {
			close(reader, process, is);
		}
		return result;
	}
	/**
	 * Closes the reader, destroys the process and closes the stream. Each step is null-checked and
	 * runs even if an earlier close failed.
	 */
	public void close(BufferedReader reader, Process process, InputStream is) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (process != null) {
			process.destroy();
		}

		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getLogDirPath(Apps app) {
		return getAppDataFilePath(app) + "Documents/Pandora/apps/" + app.getAppid() + "/log/";
	}
	private String getDebugDir(Apps app) {
		return getAppDataFilePath(app) + "Documents/Pandora/apps/.debug/";
	}
	/**
	 * Stop flag for log polling. It is set by clearApplicationLog and checked between the steps of
	 * the job and readFile.
	 */
	boolean isStoped = false;
	Job logJob ;
	@Override
	public void getApplicationLog(final Apps app) throws OperateException {

		// Each call clears the stop flag and creates a new job, replacing the reference to any
		// earlier one.
		isStoped = false;
		logJob = new Job("获取日志") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (monitor.isCanceled() || isStoped) {
						return Status.CANCEL_STATUS;
					}
					readFile(getLogDirPath(app), getLogFileName());
					if (monitor.isCanceled() || isStoped) {
						return Status.CANCEL_STATUS;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// Rescheduling sits in finally, so every run, including those that return
					// early, queues the next one a second later. The isStoped checks make stopped
					// runs return without reading.
					schedule(1000);
				}
				return Status.OK_STATUS;
			}
		};

		logJob.setUser(false);
		logJob.setSystem(true);
		logJob.schedule();

	}
	@Override
	public void clearApplicationLog(Apps app) throws OperateException {
		// Stops polling by cancelling the current job and setting the flag. No log files are
		// touched here.
		if (logJob != null) {
			logJob.cancel();
		}
		isStoped = true;
	}
	@Override
	public void stopApplication(Apps app) throws OperateException {

	}
	@Override
	public List<Mobile> getMachineList() {

		return null;
	}

	/**
	 * Callback for each non-empty output line. Its return value becomes the result of the execute
	 * methods for the last line.
	 */
	interface IConsoleLineReader {

		boolean readLine(String line) throws OperateException;
	}

	/**
	 * Name of the first log file and the fallback whenever no current name is set.
	 */
	String defaultName="hb.log";
	String currentFileName = "";
	/**
	 * Accepts only the current log name or the default one; the default switches the current name
	 * back to itself. For example, with current "hb2.log", name "hb.log" resets the current name
	 * to "hb.log", while "x.log" returns false. It then checks that the file exists.
	 */
	public boolean checkLogFile (String rootPath,String name) {
		boolean result = false;
		if (StringUtil.isBlank(name)) {
			return result;
		}
		if (!name.equals(getLogFileName())) {
			if (! name.equals(defaultName)) {
				return result;
			}
			setLogFileName(defaultName);
		}

		result = new File(rootPath + name).exists();

		return result;
	}
	/**
	 * Byte offset in the current log file up to which lines have already been printed.
	 */
	int currentIndex = 0;

	/**
	 * Synchronized, so overlapping polls do not interleave their use of currentIndex and the file
	 * name. Each call reads the whole file and prints only the bytes past currentIndex.
	 */
	public synchronized void  readFile(String rootPath,String name) {

		if (!checkLogFile(rootPath, name)) {
			return;
		}

		File file = new File(rootPath +name);

		try {

			if (isStoped) {
				return;
			}

			// An error line has everything from this file URL prefix through the www path prefix
			// removed before it is printed.
			String fp = "file:///";
			String wp = "/Documents/Pandora/apps/HBuilder/www/";
			int wpLength = wp.length();

			byte[] logBytes = FileUtils.readFileToByteArray(file);


			if (isStoped) {
				return;
			}

			if (null == logBytes) {
				return;
			}

			byte[] pbyte = null;
			boolean isCompleted = false;
			int length = logBytes.length;
			int pl = 0;

			boolean needDelete = false;

			//匹配分包
			String newFileName = "";
			// A handoff trailer is looked for only in files larger than 9 KB minus the name
			// length. For example, with "hb.log" (6 characters) the threshold is 9210 bytes.
			if (logBytes.length > (9 * 1024 - getLogFileName().length())) {
				List<Byte> fnameByteList = new ArrayList<Byte>();
				// Walks backwards from the last byte until a CR LF pair, collecting the tail bytes
				// in reverse order; pl counts them.
				for (int i = logBytes.length - 1; i > 0 ; i--) {
					if (i > 0 && logBytes[i] == 10 && logBytes[i-1] == 13) {
						break;
					}
					pl ++;
					//从此开始拷贝
					fnameByteList.add(logBytes[i]);
				}

				int size = fnameByteList.size();
				//分支包命名首尾编码必须为四个上字节 0xff 0xff 0xff 0xff
				if (size > 8 &&
						fnameByteList.get(0) == -1 &&
						fnameByteList.get(1) == -1 &&
						fnameByteList.get(2) == -1 &&
						fnameByteList.get(3) == -1 &&
						fnameByteList.get(size - 1) == -1 &&
						fnameByteList.get(size - 2) == -1 &&
						fnameByteList.get(size - 3) == -1 &&
						fnameByteList.get(size - 4) == -1) {

					// The trailer is four 0xff bytes, the next file's name, then four more 0xff
					// bytes. Because the list is reversed, copying from index size-5 down to 4
					// restores the name's order without the markers. For example, tail FF FF FF FF
					// 'a' 'b' FF FF FF FF gives "ab".
					byte[] fnameByte = new byte[fnameByteList.size() - 8];
					int i = 0;
					for (int j = fnameByteList.size() - 5; j > 3 ; j--) {
						fnameByte[i] = fnameByteList.get(j);
						i++;
					}
					 // A non-empty name marks this file as finished: it is deleted after printing,
					 // and polling moves to the new name.
					 if (fnameByte.length > 0) {
						 isCompleted = true;
						 newFileName = new String(fnameByte);
						 needDelete = true;
					 }
				}

			}

			if (isStoped) {
				return;
			}



			int unReadLen = logBytes.length - currentIndex;
			//对首次读取和负数处理
			if ( (currentIndex == 0 && pl < 1) || unReadLen < 0) {
				// The whole buffer is used on a first read with no trailer, or when the file has
				// shrunk below currentIndex.
				pbyte = logBytes;
			}else {
				// Otherwise it copies from currentIndex up to the start of the trailer, so the
				// trailer's bytes are never printed.
				pbyte = new byte[unReadLen];
				for (int i = currentIndex; i < length - pl; i++) {
					pbyte[i - currentIndex] = logBytes[i];
				}
			}


			// A finished file resets the offset to 0 for its successor; otherwise the offset moves
			// to the current end of the file.
			if (isCompleted) {
				currentIndex = 0;
			}else {
				currentIndex = logBytes.length;
			}

			if (isStoped) {
				return;
			}


			String logContent = new String(pbyte);

			String[] logs = logContent.split("\r\n");

			//处理不完整打印
			int l = logs.length - 1;
			// A last line without a closing CR LF is only partly written. currentIndex moves back
			// by its byte length and the line is dropped, so the next poll reads it whole. For
			// example, offset 120 with the partial "abc" becomes 117. This happens only when the
			// offset exceeds that length.
			if (l > -1 && !logContent.endsWith("\r\n") && StringUtil.isNotBlank(logs[l])) {
				//最后一条不完整
				int bl = logs[l].getBytes().length;
				if (currentIndex > bl) {
					currentIndex -= bl;
					logs[l] = "";
				}
			}


			if (isStoped) {
				return;
			}
			// Skips blank lines, lines holding four U+FFFD replacement characters (the result of
			// undecodable bytes), and lines mentioning both Vue and weex.
			for (String log : logs) {

				//忽略vue wex 原信息打印
				if (StringUtil.isBlank(log) || log.contains("\ufffd\ufffd\ufffd\ufffd") || (log.contains("Vue") && log.contains("weex"))) {
					continue;
				}

				//SourceMap 文件定位替换
				log = HMobileDeviceLauncher.transSourceMapLog(log, sourceMap);

				int yun_offset_start = -1;
				int yun_offset_end = -1;
				String yun_prefix = "";
				String yun_type = "";

				// Cloud-function request lines carry a JSON payload between an opening tag and its
				// closing tag. The tag type decides which kind of request is logged.
				if (log.contains("[aliyun-request")) {
					yun_offset_start = log.indexOf("[aliyun-request]");
					yun_offset_end = log.indexOf("[/aliyun-request]");
					yun_prefix = "[aliyun-request]";
					yun_type = "aliyun";
				} else if (log.contains("[tcb-request")){
					yun_offset_start =  log.indexOf("[tcb-request]");
					yun_offset_end = log.indexOf("[/tcb-request]");
					yun_prefix = "[tcb-request]";
					yun_type = "tcb";
				}
				//云函数请求日志交给 Workbench 查询
				if (yun_offset_start != -1 && yun_offset_end != -1) {
					// Takes the text between the tags. If the closing tag comes before the opening
					// one, substring throws, and the catch below only prints it.
					String mRequest = log.substring(yun_offset_start + yun_prefix.length(), yun_offset_end);
					try {

						Map<?, ?> mParam = new Gson().fromJson(mRequest, Map.class);
						// Missing keys come back as the text "null", because String.valueOf is
						// applied to null.
						String mSpaceID = String.valueOf( mParam.get("spaceId"));
						String mFunctionName =  String.valueOf(mParam.get("functionName"));
						String mRequestID = String.valueOf(mParam.get("requestId"));
						Workbench.addRequestLogTask(yun_type,mRequestID,mFunctionName,mSpaceID,(IPrintlnable)listener);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					//处理路径
					String prefix = "at uni-app:///";
					int pindex = log.indexOf(prefix);
					if (pindex > 0) {
						//存在路径
						String startSrt = log.substring(0,pindex + 3);
						String endStr = log.substring(pindex + prefix.length());
						String qpstr = "?";
						String cpstr = ":";

						int qpindex = endStr.indexOf(qpstr);
						int cpindex = endStr.indexOf(cpstr);

						if (qpindex > 0 && cpindex > 0) {
							endStr = endStr.substring(0,qpindex) + endStr.substring(cpindex);
							log = startSrt + endStr;
						}
					}

					// Error lines lose the file-URL and www prefix, have their labels reworded,
					// and are printed with a non-null exception so the console marks them as
					// errors.
					if (log.startsWith("[ERROR] :")) {

						//兼容处理部分数据路径
						int findex = log.indexOf(fp);
						int windex = log.indexOf(wp);

						if (findex > 0 && windex > 0) {
							String tmp = log.substring(findex, windex + wpLength);
							log = log.replace(tmp, "");
							log = log.replace("filename:", "file name:");
							log = log.replace("lineno:", "line no:");
						}
						printlnToConsole(log, new OperateException(null));
					} else {
						printlnToConsole(log, null);
					}
				}
			}
			//需要删除本文件
			if (needDelete) {
				// The finished file is deleted only after its content is printed, and the trailer
				// name becomes the next file to read.
				FileUtil.deleteRecursively(file);
				if (StringUtil.isNotBlank(newFileName)) {
					setLogFileName(newFileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Falls back to the default name whenever the current name is blank.
	 */
	private String getLogFileName () {

		if (StringUtil.isBlank(currentFileName)) {
			currentFileName = defaultName;
		}
		return currentFileName;
	}
	private void setLogFileName(String fname) {
		currentFileName = fname;
	}

	/**
	 * Stored by setNeedWarnCache and returned by isNeedWarnCache; nothing else in this class reads
	 * it.
	 */
	private boolean isNeedWarnCache;

	public boolean isNeedWarnCache() {
		return isNeedWarnCache;
	}

	@Override
	public void setNeedWarnCache(boolean b) {
		isNeedWarnCache = b;
	}

	@Override
	public Map<String, List<RemoteDebugObject>> getRemoteDebugUrls(Mobile mobile) throws OperateException {
		return null;
	}

	@Override
	public String testIp(List<String> ips) throws OperateException {

		return null;
	}

	@Override
	public void debugApplication(Apps app, String proxyip) throws OperateException {

	}
	@Override
	public void setHMobileDeviceLauncher(HMobileDeviceLauncher aLauncher) {

	}
}
