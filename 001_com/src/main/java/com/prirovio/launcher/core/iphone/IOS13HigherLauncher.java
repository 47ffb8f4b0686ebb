/*
 * Drives the external mdb helper program to manage an app on the device named by mobileTarget's
 * UUID: removing files, pushing files, sending restart commands and streaming the app's log. Each
 * operation builds a small JSON request by hand with buildItem, buildKey and buildList, and
 * executeMDB writes it to a temp .req file and runs mdb with -req pointing at it. Push operations
 * map local paths to device paths under the app's www directory or the debug directory. They can
 * add one control file (refresh XML, uni-app update JSON or reset file), first written to a local
 * temp file that is deleted after the call. Log watching runs in a background Eclipse Job and is
 * ended by creating the file whose path is kept in cancelToken.
 */
package com.prirovio.launcher.core.iphone;

import com.google.gson.JsonArray;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.jna.idevice.win.WinDeviceLibrary;
import com.prirovio.launcher.tools.LauncherTools;

import io.dcloud.core.util.CollectionsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class IOS13HigherLauncher extends IPhoneLauncher {

	/**
	 * Path of the token file handed to the watch process with -cancelToken; getLogByCMD sets a new
	 * one per watch, and clearApplicationLog creates the file, then resets the field to "".
	 */
	protected String cancelToken;

	/**
	 * Produces a "key":"value" fragment with both parts inserted verbatim, e.g.
	 * buildItem("method", "remove") gives "method":"remove"; callers turn backslashes in local
	 * paths into forward slashes before building.
	 */
	protected String buildItem(String key, String value) {
		return buildKey(key) + buildValue(value);
	}
	
	/**
	 * Quotes each value and joins them with commas, e.g. {"a", "b"} gives ["a","b"]; an empty
	 * array leaves '[' as the last character, so nothing is trimmed and the result is [].
	 */
	protected String buildList(String[] values) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String value : values) {
			sb.append(buildValue(value) + ",");
		}
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}
	
	protected String buildKey(String key) {
		return "\"" + key + "\":";
	}
	
	protected String buildValue(String value) {
		return "\"" + value + "\"";
	}
	
	/**
	 * Writes the request to a new temp file named from the current millis with a .req suffix;
	 * returns null on IOException, which executeMDB turns into an OperateException.
	 */
	protected File getRequestFile(final String reqBody) {
		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		try {
			File tmp = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".req", new File(tmpDir));
			// On Windows, a default-charset byte count that differs from the character count means
			// some characters take more than one byte, so the body is then written as GBK;
			// otherwise the default charset is used.
			if (PlatformUtil.isWindows() && reqBody.getBytes().length != reqBody.length()) {
				FileUtils.writeStringToFile(tmp, reqBody, "gbk");
			} else {
				FileUtils.writeStringToFile(tmp, reqBody);
			}
			return tmp;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void deletePackage(Apps app) throws OperateException {
		// Sends a "remove" request naming three device paths, giving JSON of the form
		// {"method":"remove","params":{"udid":"…","appid":"…","files":["www dir","log dir","debug
		// path"]}}.
		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		String appLogDir = getLogFileDir(app);
		String debugDir = getDebugPath();
		String udid = mobileTarget.getUuid();
		String appid = app.getId();
		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			sb.append(buildItem("method", "remove") + ",");
			sb.append(buildKey("params"));
			sb.append("{");
				sb.append(buildItem("udid", udid) + ",");
				sb.append(buildItem("appid", appid) + ",");
				sb.append(buildKey("files") + buildList(new String[] {
						appDir,
						appLogDir,
						debugDir
				}));
			sb.append("}");
		sb.append("}");

		executeMDB(sb.toString());
	}
	
	/**
	 * Runs mdb on the request and returns its stdout when the exit code is 0; any nonzero exit,
	 * IOException or interrupt becomes an OperateException.
	 */
	protected String executeMDB(final String request) throws OperateException {
		File reqFile = getRequestFile(request);
		if(reqFile == null) {
			//文件创建失败，请检查系统tmp目录权限无误后再运行。
			throw new OperateException("", true);
		}
		
		try {
			
			String reqFilePath = reqFile.getAbsolutePath();
			// Request paths are passed to mdb with forward slashes only.
			reqFilePath = reqFilePath.replace('\\', '/');
			Process pro= Runtime.getRuntime().exec(new String[] {getMdbFile(),"-req",reqFilePath});
			// Stdout is read before the exit code is awaited; stderr is read once the process
			// has ended.
			String inputString = IOUtil.read(pro.getInputStream());
			int result = pro.waitFor();
			// 失败
			if (result != 0) {
				String errorString = IOUtil.read(pro.getErrorStream());
				
				String mErrorStr = errorString;
				// Line breaks are removed so the known one-line stderr messages match exactly;
				// e.g. "ERROR: User refused to pair\r\n" becomes the compared text.
				mErrorStr = mErrorStr.replaceAll("\r|\n", "");
				
				if (mErrorStr.equals("ERROR: The device is in lock screen state")) {
					//设备处于锁屏状态。请解锁后再试。
					throw new OperateException(Messages.iPhoneLauncher_Error_Device_LockScreen, true);
				}
				if(mErrorStr.equals("ERROR: User refused to pair")){
//					设备没有信任电脑。请检查设备设置界面并选择信任此电脑后再重试。
					throw new OperateException(Messages.iPhoneLauncher_Error_Device_NotInTrustList, true);
				}
				if(mErrorStr.equals("ERROR: The device is in an untrusted state")){
//					设备处于非信任状态。请检查设备设置界面并选择信任此电脑后再重试。
					throw new OperateException(Messages.iPhoneLauncher_Error_Device_NoTrust, true);
				}
				// Any other failure is printed, and the generic message is picked by whether
				// DefaultMobileManager reports a custom setup.
				System.err.println("[MDB] " + errorString);
				
				String mTips = Messages.IPhoneLauncher_Open_Write_File_Service_Failed;
				if (DefaultMobileManager.isCustom()) {
					mTips = Messages.IPhoneLauncher_CustomOpen_Write_File_Service_Failed;
				}
				throw new OperateException(mTips, true);
			} else {
				// 成功
				return inputString;
			}
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
			
			String mTips = Messages.IPhoneLauncher_Open_Write_File_Service_Failed;
			
			if (DefaultMobileManager.isCustom()) {
				mTips = Messages.IPhoneLauncher_CustomOpen_Write_File_Service_Failed;
			}

			throw new OperateException(mTips, true);
		}finally{
			// reqFile cannot be null here because that case throws before the try, so the request
			// file is removed on success and on every failure.
			if(reqFile.exists()){
				reqFile.delete();
			}
		}
	}
	

	/**
	 * Resolves the mdb executable: DEBUG builds use installDir/plugins instead of the plugin path,
	 * and Windows picks mdb64 or mdb32 by LauncherTools.m_OsBit plus ".exe", e.g. 64-bit Windows
	 * gives pluginDir + "/launcher/tools/mdb64/mdb.exe"; other systems use ".../mdb/mdb".
	 */
	protected String getMdbFile() {
		String pluginDir = LanguageServer.getPluginPath();
		if (LanguageServer.DEBUG) {
			pluginDir = LanguageServer.installDir + "/plugins";
		}
		String mdb =pluginDir + "/launcher/tools/mdb/mdb";
		
		String mOs=System.getProperty("os.name");
		String mOSBit = LauncherTools.m_OsBit;
		String mOsV = System.getProperty("os.version");
		
		if(mOs.contains("Windows")){		
			if(mOSBit.equals("64")){
				mdb = pluginDir + "/launcher/tools/mdb64/mdb";
			}else{
				mdb = pluginDir + "/launcher/tools/mdb32/mdb";
			}
		}
		if(PlatformUtil.isWindows()){
			mdb = mdb + ".exe";
		}
		return mdb;
	}


	/**
	 * Builds the XML refresh file and returns one entry mapping its device path to a local temp
	 * file, or an empty map if writing fails. With no references it lists targetPath alone;
	 * otherwise each reference loses a leading slash, e.g. "/pages/a.js" gives <item
	 * path="pages/a.js"/>.
	 */
	private Map<String, File> writeRefreshFiles(Apps app, String targetPath, Set<String> refrences) {
		Map<String, File> result = new HashMap<>();

		// 写入刷新文件
		System.out.println(Messages.iPhoneLauncher_Tip_File_WriteRefreshFile);
		String fileName = WinDeviceLibrary.getWWWDir(app.getAppid()) + ".debug/.debug";
		// uni-app Vue projects keep the refresh file under the debug directory instead of the
		// app's www directory.
		if (app.getProject().isUniAppVue()) {
			fileName = WinDeviceLibrary.getDebugDir() + ".debug/.debug";
		}
		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		content.append("<root>\n");

		if (refrences == null || refrences.isEmpty()) {
			content.append("\t<item path=\"" + targetPath + "\"/>\n");
		} else {
			for (String refrence : refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				content.append("\t<item path=\"" + refrence + "\"/>\n");
			}

		}

		content.append("</root>");

		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		// The local temp name is stamped with the current millis and ends in .debug.
		File debugTmpFile = new File(tmpDir + System.currentTimeMillis() + ".debug");
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			result.put(fileName, debugTmpFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return result;
	}

	@Override
	public void pushResource(Apps app, String resourcePath, String resourceRefPath, String targetPath)
			throws OperateException {
		// Pushes one resource to its device path, together with a control file built from the
		// resources that reference resourceRefPath.
		Set<String> refrences = HMobileDeviceLauncher.getFileReference(app.getProject(), resourceRefPath);

		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		// The debug directory's www folder replaces www only when a flush is wanted for a uni-app Vue project.
		if (app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			appDir = WinDeviceLibrary.getDebugDir() + "www/";
		}
		Map<String, String> syncFiles = new HashMap<>();

		// The leading slash is removed so the path joins appDir directly, e.g. "/pages/index.html"
		// becomes appDir + "pages/index.html".
		if (targetPath.startsWith("/")) {
			targetPath = targetPath.substring(1);
		}
		syncFiles.put(resourcePath, appDir + targetPath);

		Map<String, File> debugFiles = null;
		if (app.getProject().isUniAppVue()) {
			debugFiles = writeUniappUpdateFile(app, targetPath, refrences);
		} else {
			debugFiles = writeRefreshFiles(app, targetPath, refrences);
		}

		File debugTmpFile = null;
		String fileName = null;

		try {
			// Only the first entry is read; both helpers return at most one entry.
			if (CollectionsUtil.isNotEmpty(debugFiles)) {
				fileName = debugFiles.keySet().iterator().next();
				debugTmpFile = debugFiles.get(fileName);
			}

			// A null control path fails the isNotEmpty check in syncFilesToDevice, so only the
			// resource itself is pushed.
			syncFilesToDevice(syncFiles, app.getId(), debugTmpFile != null ? debugTmpFile.getAbsolutePath() : null,
					fileName);
		} finally {
			// The local control file is removed even when mdb fails.
			if (debugTmpFile != null && debugTmpFile.exists()) {
				debugTmpFile.delete();
			}
		}
	}

	@Override
	public void sendRestartCmd(Apps app)throws OperateException{
		// 写入重启文件
		System.out.println(Messages.iPhoneLauncher_Tip_File_WriteReStartFile);
		String fileName = WinDeviceLibrary.getDebugDir() + ".debug/.debug";
		StringBuffer content = new StringBuffer();
		content.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if(app.isDebugRefresh()){
			content.append("<root cmd=\"debugRefresh\">\n");
		}else{
			content.append("<root cmd=\"restart\">\n");
		}
		
		content.append("</root>");
		Map<String, String> syncFiles = new HashMap<>();

		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		// The local file uses the fixed name ".debug" in the temp directory, so each call
		// overwrites the previous one.
		File debugTmpFile = new File(tmpDir + ".debug");
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			syncFilesToDevice(syncFiles, app.getId(), debugTmpFile.getAbsolutePath(), fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (debugTmpFile.exists()) {
				debugTmpFile.delete();
			}
		}
	}

	
	/**
	 * Passing "" for both control paths makes the isNotEmpty checks skip the extra entry, so only
	 * syncFiles is pushed.
	 */
	private void syncFilesToDevice(Map<String, String> syncFiles, String appid) throws OperateException {
		syncFilesToDevice(syncFiles, appid, "", "");
	}

	/**
	 * Builds and runs a "push" request whose files array holds one {"from","to"} object per
	 * syncFiles entry, plus one for the control file when both its paths are non-empty. Only
	 * "from" paths are converted to forward slashes; "to" paths are used as given.
	 */
	private void syncFilesToDevice(Map<String, String> syncFiles, String appid, String debugFileFrom, String debugFileTo)
			throws OperateException {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(buildItem("method", "push") + ",");
		sb.append(buildKey("params"));
		sb.append("{");
		
			sb.append(buildItem("udid", mobileTarget.getUuid()) + ",");
			sb.append(buildItem("appid", appid) + ",");
			sb.append(buildKey("files"));
			
			sb.append("[");
				// A null or empty map adds nothing, which lets wirteRefreshFile push the control
				// file alone.
				if(CollectionsUtil.isNotEmpty(syncFiles)) {
					for(Map.Entry<String,String> entry : syncFiles.entrySet()){
						sb.append("{");
						String fromPath = entry.getKey().replace('\\', '/');
						sb.append(buildItem("from", fromPath) + ",");
						sb.append(buildItem("to", entry.getValue()));
						sb.append("},");
					}
				}
				
 				if(StringUtil.isNotEmpty(debugFileFrom) && StringUtil.isNotEmpty(debugFileTo)){
 					sb.append("{");
 					debugFileFrom = debugFileFrom.replace('\\', '/');
 					sb.append(buildItem("from", debugFileFrom) + ",");
 					sb.append(buildItem("to", debugFileTo));
 					sb.append("},");
 				}
 				
				//list去除后面多余的逗号
				if (sb.charAt(sb.length() - 1) == ',') {
					sb.deleteCharAt(sb.length() - 1);
				}
				
			sb.append("]");
			
		sb.append("}");
		sb.append("}");
		
		executeMDB(sb.toString());
	}

	@Override
	public void pushResources(Apps app, String[] changeFiles) throws OperateException {
		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		
		if(app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			appDir=WinDeviceLibrary.getDebugDir()+"www/";
		}
		
		String bin = app.getProjectOutputDir();
		// 源路径 -> 目标路径
		Map<String, String> syncFiles = new HashMap<>();

		for (String targetPath : changeFiles) {
			if (targetPath.startsWith("/")) {
				targetPath = targetPath.substring(1);
			}
			syncFiles.put(bin + targetPath, appDir + targetPath);
		}

		Map<String, File> debugFiles = null;
		Set<String> refs = new HashSet<>();
		refs.addAll(Arrays.asList(changeFiles));
		if (app.getProject().isUniAppVue()) {
			debugFiles = writeUniappUpdateFile(app, "/", refs);
		} else {
			debugFiles = writeRefreshFiles(app, "/", refs);
		}

		File debugTmpFile = null;
		String fileName = null;
		try {
			if (CollectionsUtil.isNotEmpty(debugFiles)) {
				fileName = debugFiles.keySet().iterator().next();
				debugTmpFile = debugFiles.get(fileName);
			}

			syncFilesToDevice(syncFiles, app.getId(), debugTmpFile != null ? debugTmpFile.getAbsolutePath() : null,
					fileName);
		} finally {
			if (debugTmpFile != null && debugTmpFile.exists()) {
				debugTmpFile.delete();
			}
		}
	}

	@Override
	public void pushPackage(Apps app) throws OperateException {
		String appid = app.getId();
		String localPath = app.getProjectOutputDir();

		String deviceAppDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		
		if(app.isNeedSendFlush() && app.getProject().isUniAppVue()) {
			deviceAppDir=WinDeviceLibrary.getDebugDir()+"www/";
		}
		
		File containerDir = new File(localPath);
		Map<String, String> syncFiles = computeSyncFiles(containerDir, deviceAppDir, containerDir);

		if (syncFiles.isEmpty()) {
			return;
		}

		Map<String, File> debugFiles = null;
		if (app.isNeedSendFlush()) {
			String[] files = app.getProject().getCompileFiles();
			if (null != files && files.length > 0) {
				Set<String> sets = new HashSet<>();
				for (String f : files) {
					sets.add(f);
				}

				if (app.getProject().isUniAppVue()) {
					debugFiles = writeUniappUpdateFile(app, "", sets);
				} else {
					debugFiles = writeRefreshFiles(app, "", sets);
				}
			} else {
				if (app.getProject().isUniAppVue()) {
					debugFiles = writeUniappUpdateFile(app, "/", null);
				}
			}
		} else {
			debugFiles = wirteReSetFile(app);
		}

		// An empty map, including one left empty by a failed temp write, means a plain push with
		// no control file.
		if (CollectionsUtil.isEmpty(debugFiles)) {
			syncFilesToDevice(syncFiles, appid);
		} else {
			// The break limits this to the first control file, which is deleted locally whether or
			// not the push succeeds.
			for (Map.Entry<String, File> debugFile : debugFiles.entrySet()) {
				try {
					syncFilesToDevice(syncFiles, appid, debugFile.getValue().getAbsolutePath(), debugFile.getKey());
				} finally {
					debugFile.getValue().delete();
				}
				break;
			}
		}
	}

	/**
	 * Writes the appid as the only content of a reset file bound for the debug directory's .reset;
	 * returns an empty map if the write fails.
	 */
	private Map<String, File> wirteReSetFile(Apps app) {
		Map<String, File> result = new HashMap<>();

		// 写入重置文件
		System.out.println(Messages.iPhoneLauncher_Tip_File_WriteFirstRunFile);
		String fileName = WinDeviceLibrary.getDebugDir() + ".reset";
		String content = app.getAppid();

		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		File debugTmpFile = new File(tmpDir + System.currentTimeMillis() + ".debug");
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			result.put(fileName, debugTmpFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Returns an empty map for projects that are not uni-app Vue, after printing the message.
	 * Otherwise it builds a Gson JSON array of references with leading slashes removed, e.g.
	 * {"/pages/a.vue"} gives ["pages/a.vue"]. With none it holds targetPath unchanged, e.g. ["/"].
	 */
	private Map<String, File> writeUniappUpdateFile(Apps app, String targetPath, Set<String> refrences) {
		Map<String, File> result = new HashMap<>();

		// 写入刷新文件
		System.out.println(Messages.iPhoneLauncher_Tip_File_WriteRefreshFile);
		
		if (!app.getProject().isUniAppVue()) {
			return result;
		}
		// The millis stamp gives each update file its own device name under update/.
		String fileName = WinDeviceLibrary.getDebugDir() + "update/" + app.getAppid() + System.currentTimeMillis()+ ".json";
		StringBuffer content = new StringBuffer();
		JsonArray array = new JsonArray();
		if (refrences == null || refrences.isEmpty()) {
			array.add(targetPath);
		} else {
			for (String refrence : refrences) {
				if (refrence.startsWith("/")) {
					refrence = refrence.substring(1);
				}
				array.add(refrence);
			}

		}

		content.append(array.toString());

		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		File debugTmpFile = new File(tmpDir + System.currentTimeMillis() + ".debug");
		try {
			FileUtils.writeStringToFile(debugTmpFile, content.toString());
			result.put(fileName, debugTmpFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return result;
	}

	/***
	 * 计算要同步的文件 localDir 本地目录 deviceAppDir 设备目录
	 */
	private Map<String, String> computeSyncFiles(File localDir, String deviceAppDir, File localAppDir) {
		Map<String, String> result = new HashMap<>();

		if (!localDir.isDirectory()) {
			return result;
		}

		for (File child : localDir.listFiles()) {
			if (child.exists() && !HMobileDeviceLauncher.isSpecName(localAppDir, child, true)) {
				if (child.isFile()) {
					// The relative part comes from URI text, so separators are forward slashes and
					// characters such as spaces appear percent-encoded.
					URI uri = localAppDir.toURI().relativize(child.toURI());
					result.put(child.getAbsolutePath(), deviceAppDir + uri.toString());
				} else {
					result.putAll(computeSyncFiles(child, deviceAppDir, localAppDir));
				}
			}
		}
		return result;
	}

	
	@Override
	public void wirteRefreshFile(Apps app, String targetPath, Set<String> refrences) throws OperateException {
		Map<String, File> debugFiles = writeRefreshFiles(app, targetPath, refrences);
		if (!debugFiles.isEmpty()) {
			for (Map.Entry<String, File> entry : debugFiles.entrySet()) {
				try {
					syncFilesToDevice(null, app.getId(), entry.getValue().getAbsolutePath(), entry.getKey());
				} finally {
					entry.getValue().delete();
				}
				return;
			}
		}
	}


	/**
	 * Starts an mdb "watch" on logFileName and feeds each stdout line to the log handler until the
	 * stream ends. Exceptions inside the try are printed, not rethrown, so the calling job still
	 * finishes.
	 */
	protected void getLogByCMD(String logFileName, int[] index, Apps app, IProgressMonitor monitor) throws OperateException{
		final String logFile = logFileName;
		IApplicationLogHandler logHandler = getLogHandler(index, app, monitor);

		StringBuilder sb = new StringBuilder();
		sb.append("{");
			sb.append(buildItem("method", "watch") + ",");
			sb.append(buildKey("params"));
		sb.append("{");
			sb.append(buildItem("udid", mobileTarget.getUuid()) + ",");
			sb.append(buildItem("appid", app.getId()) + ",");
			sb.append(buildItem("file", logFile));
		sb.append("}");
		sb.append("}");
		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator;
		//取消获取日志的标识文件路径
		cancelToken = tmpDir + System.currentTimeMillis() + ".token";
		cancelToken = cancelToken.replace('\\', '/');
		try {
			File reqFile = getRequestFile(sb.toString());
			String reqFilePath = reqFile.getAbsolutePath();
			reqFilePath = reqFilePath.replace('\\', '/');
			System.err.println(reqFilePath);

			Process pro = Runtime.getRuntime().exec(new String[] { getMdbFile(), "-req", reqFilePath, "-cancelToken", cancelToken });
			BufferedReader reader = new BufferedReader(new InputStreamReader(pro.getInputStream()));
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// The length is counted in GBK bytes; more than 8 means four marker bytes at
					// each end still leave at least one byte between them.
					int mSize = line.getBytes("gbk").length;

					/**
					 * 若为大写英文字与符号混合，则在不同操作系统内编码不同。 以下为nslog打印的日志第一个英文字母为大写时候，jpmd日志以终端编码方式进行了输出
					 * 因此需要做兼容性处理（这里处理windows平台）
					 **/

					// ??application:Microsoft.WooOOLog.app.debug信息
					// MPJHabc??system:Microsoft.WooOOLog.app.debug环境初始化
					if (mSize > 8) {
						List<Byte> fnameByteList = new ArrayList<>();
						{
							final String mOs = System.getProperty("os.name");
							final String mCodec = "gbk";
							final int mDefaultValue = 63;
							final byte[] mbytes = line.getBytes(mCodec);
							for (byte b : mbytes) {
								fnameByteList.add(b);
							}

							// 首尾各4个字节为标记时，中间内容为新的日志文件名
							final byte[] fnameByte;
							// A line whose first four and last four GBK bytes all equal the marker
							// value 63 carries a new log file name in its middle bytes; e.g. a
							// 12-byte line yields a 4-byte name decoded as GBK.
							if (fnameByteList.get(0).byteValue() == mDefaultValue
									&& fnameByteList.get(1).byteValue() == mDefaultValue
									&& fnameByteList.get(2).byteValue() == mDefaultValue
									&& fnameByteList.get(3).byteValue() == mDefaultValue
									&& fnameByteList.get(mSize - 1).byteValue() == mDefaultValue
									&& fnameByteList.get(mSize - 2).byteValue() == mDefaultValue
									&& fnameByteList.get(mSize - 3).byteValue() == mDefaultValue
									&& fnameByteList.get(mSize - 4).byteValue() == mDefaultValue) {
								fnameByte = new byte[fnameByteList.size() - 8];
								int i = 0;
								for (int j = 4; j < fnameByteList.size() - 4; j++) {
									fnameByte[i] = fnameByteList.get(j);
									i++;
								}

								if (fnameByte.length > 0) {
									String newFileName = new String(fnameByte, mCodec);

									// The current watch process is ended before watching the new
									// file, which runs in this same thread and replaces
									// cancelToken.
									pro.destroy();

									try {
										newFileName = getLogFileDir(app) + newFileName;
										getLogByCMD(newFileName, index, app, monitor);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					// Every line, marker lines included, reaches the handler.
					logHandler.readLine(line);
				}
				
				// The exit code is read only after stdout ends; a nonzero code just prints stderr.
				final int result = pro.waitFor();
				// 失败
				if (result != 0) {
					String errorString = IOUtil.read(pro.getErrorStream());
					System.err.println("[MDB] " + errorString);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Removes the request file and closes the reader however the read loop ends.
				reqFile.delete();
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void getApplicationLog(Apps app) throws OperateException {
		// A one-element array, so one mutable int is shared by the handler and by every nested
		// getLogByCMD call.
		final int[] index = new int[] { 0 };
		// The job is marked non-user and system, and runs a single watch unless it was cancelled
		// or isStoped was set first, in which case it returns CANCEL_STATUS; errors still end in
		// OK_STATUS.
		logJob = new Job("获取日志") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (!monitor.isCanceled() && !isStoped) {
					String logFile = getLogFilePath(app);

					try {
						getLogByCMD(logFile, index, app, monitor);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return Status.CANCEL_STATUS;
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
		if (logJob != null) {
			logJob.cancel();
		}
		isStoped = true;
		try {
			//写取消获取日志的标识文件
			if (StringUtil.isNotEmpty(cancelToken)) {
				File token = new File(cancelToken);
				FileUtils.writeStringToFile(token, "");
				// The token file is only removed when the JVM exits.
				token.deleteOnExit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			cancelToken = "";
		}
	}
	
	@Override
	public void deleteResource(Apps app, String resourceRefPath, String targetPath) throws OperateException {
		if (targetPath.startsWith("/")) {
			targetPath = targetPath.substring(1);
		}

		String appDir = WinDeviceLibrary.getWWWDir(app.getAppid());
		String udid = mobileTarget.getUuid();
		String appid = app.getId();
		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			sb.append(buildItem("method", "remove") + ",");
			sb.append(buildKey("params"));
			sb.append("{");
				sb.append(buildItem("udid", udid) + ",");
				sb.append(buildItem("appid", appid) + ",");
				sb.append(buildKey("files") + buildList(new String[] {
						appDir + targetPath
				}));
			sb.append("}");
		sb.append("}");

		executeMDB(sb.toString());
	}

}
