/*
 * Starts, syncs and cleans an app on an Android device, with a second path for devices where
 * writing to the app's web root fails. If adb output ends in "Permission denied" or "Operation not
 * permitted" and the OS version is 11 or higher, m_isAndriod11_NoPermission_Device is set. From
 * then on, files go into a numbered temp folder on the sdcard, and "snc:pull" or "snc:delete"
 * flush commands naming that path follow. On such devices, startup runs a pull activity and a
 * background job that polls once a second for the shared m_isPullSuccess result or a two-minute
 * timeout. Without the flag, plain adb rm, mkdir and push commands act on the web root.
 */
package com.prirovio.launcher.core.android;

import com.ibm.icu.text.SimpleDateFormat;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class Android11Launcher extends AndroidLauncher{
 
	/**
	 * Start time of the current pull wait, formatted to whole seconds; the polling job compares
	 * the current time against it.
	 */
	private String m_StartTime = "";
	/**
	 * On a no-permission device this returns right after scheduling the polling job, so the
	 * restart happens later on the job thread; otherwise the app starts at once and the
	 * perspective opens only if that start succeeded.
	 */
	@Override
	public void startApplication(final Apps app) throws OperateException{
		if(DefaultMobileManager.isCustom()){
		  setTaskName(Messages.Tip_StartCustomBase);
		}else{
		  setTaskName(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Starting_App);
		}
		if(m_isAndriod11_NoPermission_Device == true){
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
	    m_StartTime = df.format(new Date());// new Date()为获取当前系统时间

			// The pull activity is launched only when pidof finds no running process for the app.
			if(!appIsStarted(app)){
		    runFilePullService(app);
			}
			m_CurrentAPP= app;
			// Each run reads and clears the shared m_isPullSuccess flag; "success" restarts the
			// app, "fail" stops the console, and neither within two minutes reports a timeout.
			Job mJob = new Job("Android11Restart") {
				@Override
				protected IStatus run(IProgressMonitor AMonitor) {
					if (AMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					} 
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				  String mCurrentTime = df.format(new Date());// new Date()为获取当前系统时间
				  long mDiff = 0;
					try {
						// If parsing fails, mDiff stays 0, so the timeout branch cannot fire and
						// polling continues until the flag changes.
						mDiff = getDiffMin(m_StartTime,mCurrentTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(m_isPullSuccess.equals("success")){
						// Clearing the flag before acting keeps a later start from seeing this
						// result.
						m_isPullSuccess = "";
						try {
							stopApplication(m_CurrentAPP);
							startHBuilderApp(m_CurrentAPP,true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cancelling the monitor makes the check below skip rescheduling, which is
						// what ends the loop.
						AMonitor.setCanceled(true);
					}else if(m_isPullSuccess.equals("fail")){
						m_isPullSuccess = "";
						String mMsg = Messages.Error_SyncSourceFailedCantRestart;
						println(mMsg, new OperateException(null));
						try {
							m_HLauncher.consoleStoped();
						} catch (Exception e) {
						   e.printStackTrace();
						}
						AMonitor.setCanceled(true);
					}else if(mDiff>=2){
						String mMsg = Messages.Error_SyncSourceOutTime;
						println(mMsg, new OperateException(null));
						AMonitor.setCanceled(true);
					}
				  if (!AMonitor.isCanceled()) {
				  	// The job reschedules itself one second later; it stops only through one of
				  	// the three branches above or an outside cancel.
				  	schedule(1000 /** millisecs */
							);
					}
					return Status.OK_STATUS;
				}
			};
			mJob.setUser(false);
			// Marked as a system job rather than a user job.
			mJob.setSystem(true);
			mJob.schedule();

	  } else {
  		boolean isStarted = startHBuilderApp(app, true);
			if (isStarted) HMobileDeviceLauncher.openPerspective();
	  }
	}
	
	/**
	 * Only the end of the line is checked, so "rm: x: Permission denied" matches but the same text
	 * followed by anything else does not.
	 */
	public boolean isContainNoPermissinStr(String AStr){
		boolean bRet = false;
		if(AStr.endsWith("Permission denied") || AStr.endsWith("Operation not permitted") ){
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Removes everything under the app's temp apps folder with "rm -r dir*", which includes every
	 * Command-N folder. Permission lines on OS 11 or higher show the unsupported message and set
	 * the no-permission flag.
	 */
	public void deletePackageNew(final Apps app) throws OperateException{
		if(!appIsStarted(app)){
		}
		// This is the parent of the numbered folders, not the current Command-N folder.
		String wwwroot = getAndroid11TempDir(app);
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if (line.indexOf("failed") > -1){
					println(line, new OperateException(line,true));
        }else if(isContainNoPermissinStr(line)){
        	if(isAndroidOSVersionGreater11(targetMobile)){
    				println(Messages.Error_Andriod11NotSupport +  "https://help.example/article/97" , new OperateException(""));
    				m_isAndriod11_NoPermission_Device = true;
    			}
        }else{
    			println(line,null);
        }
				return false;
			}
		}, "-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot
				+ "*");
	}

	/**
	 * Deletes the web root's contents, then recreates the folder; on a no-permission device the
	 * temp folders are cleared instead.
	 */
	@Override
	public void deletePackage(Apps app) throws OperateException {
		if(m_isAndriod11_NoPermission_Device == true){
			deletePackageNew(app);
			return;
		}
		setTaskName(Messages.AndroidLauncher_Delecting_Resource);
		String wwwroot = getWWWROOTDir(app);
		if(m_isAndriod11_NoPermission_Device == true){
			wwwroot = getAndroid11WWWDir(app,false);
		}

		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if (line.indexOf("failed") > -1)
					println(line, new OperateException(line, true));
        else if(isContainNoPermissinStr(line)){
        	if(isAndroidOSVersionGreater11(targetMobile)){
    				println(Messages.Error_Andriod11NotSupport +  " https://help.example/article/97" , new OperateException(""));
    				m_isAndriod11_NoPermission_Device = true;
    			}
        }else{
    			println(line,null);
        }
					
				return false;
			}
		}, "-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot
				+ "*");
		

		// The rm output may have set the flag while it was being read, so the check is repeated
		// before trying mkdir on a root that refused the delete.
		if(m_isAndriod11_NoPermission_Device == true){
			deletePackageNew(app);
			return;
		}
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if (line.indexOf("failed") > -1) {
					// An already existing folder is not reported.
					if (!line.endsWith(" File exists"))
						println(line, new OperateException(line, true));
				} else {
					if (!line.endsWith(" File exists"))
						println(line, null);
				}

				return false;
			}
		}, "-s", targetMobile.getName(), "shell", "mkdir", wwwroot);
	}
	
	/**
	 * Pushes the project source into the current Command-N folder without advancing the index. The
	 * pull request is sent only for the first push after an install.
	 */
	public void pushPackageNew(final Apps app) throws OperateException {
			setTaskName(Messages.AndroidLauncher_Synchronizing_Resource);
			String wwwroot = getAndroid11WWWDir(app,false);
			System.err.println("pushPackage come in 2--"+ wwwroot);
			Project project = app.getProject();
			// Final wrapper, so the anonymous reader can read the source path.
			final PrimitiveValue<String> prefixPath = new PrimitiveValue<String>("");
			prefixPath.setValue(getSourcePath(app));

			executeADBCommand(new IConsoleLineReader() {

			@Override
			public boolean readLine(String line) throws BreakException,
					OperateException {
				if (!line.startsWith("failed"))
					println(line, null);
				if (line.startsWith("failed")) {
					// Stripping the target folder and source prefix leaves the relative file name,
					// so the pattern checks only that part and not the folder names.
					String rLine = line.replace(wwwroot, "");
					rLine = rLine.replace(prefixPath.getValue(), "");
					if (pattern.matcher(rLine).find()) {
						println(line, new OperateException(""));
						throw new OperateException(
								Messages.Error_NotSupportChineseFileName);
					}

					if (!HMobileDeviceLauncher.isSpecFile(line)) {
						// A missing path aborts the push with the sdcard error; other failures are
						// printed and the push goes on.
						if (line.endsWith("No such file or directory")) {
							println(Messages.Error_SyncFaild + line,
									new OperateException(""));
							throw new OperateException(
									Messages.Error_AccessSDCardFailed);
						} else {
							println(Messages.Error_SyncFaild + line,
									new OperateException(""));
						}
					}
				}else if(isContainNoPermissinStr(line)){
					if(isAndroidOSVersionGreater11(targetMobile)){
						System.err.println("pushPackage come in 3");
						println(Messages.Error_Andriod11NotSupport +  " https://help.example/article/97" , new OperateException(""));
					}
				}

				// Stops reading output once the launcher has exited.
				if (isExited())
					throw new BreakException();
				return false;
			}
			}, "-s", targetMobile.getName(), "push", prefixPath.getValue() + "/.",
					wwwroot);
			
			// The pull command carries JSON with the appid and this folder; clearing m_isInstall
			// keeps later pushes from sending it again.
			if(m_isInstall == true){
				System.err.println("pushPackage come in 4");
				String mCommand = "snc:pull " + configurePullData(app,wwwroot);
				sendFlushCommand(mCommand, true, app);
				m_isInstall = false;
			}
			System.err.println("pushPackage come in 5");
	}

	/**
	 * Syncs the whole project. The privacy JSON in the source is processed first, then a direct
	 * push runs while the flag is clear. If that push turns up permission errors, the push is
	 * repeated into the temp folder. Finally the project's compile files are sent as one
	 * "snc:update" command.
	 */
	@Override
	public void pushPackage(Apps app) throws OperateException {
		setTaskName(Messages.AndroidLauncher_Synchronizing_Resource);
		String wwwroot = getWWWROOTDir(app);
		if(m_isAndriod11_NoPermission_Device == true){
			wwwroot = getAndroid11WWWDir(app,false);
		}
		// Stored in a field so the reader below can strip this path from failure lines.
		m_WWWPath = wwwroot;
		Project project = app.getProject();
		final PrimitiveValue<String> prefixPath = new PrimitiveValue<String>("");
		operateJsonFile(getSourcePath(app),false);//android11 Privacy 文件处理
		prefixPath.setValue(getSourcePath(app));
		if(m_isAndriod11_NoPermission_Device == false){
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException,
						OperateException {
					// An OS version that does not parse as a float leaves 0, e.g. "11.0.1" throws,
					// so permission lines are not treated as the Android 11 case and only the
					// "failed" check applies.
					float mfVersion = 0f;
					String mMobileVersion = targetMobile.getOSVersion();
					try{
						 mfVersion = Float.parseFloat(mMobileVersion);
					}catch(Exception e){
						
					}
					if(isContainNoPermissinStr(line) && mfVersion >= 11 ){
						println(Messages.Error_Andriod11NotSupport +  " https://help.example/article/97" , new OperateException(""));
						m_isAndriod11_NoPermission_Device = true;
					}else if (line.startsWith("failed")) {
						String mTempStr = m_WWWPath;
						String rLine = line.replace(mTempStr, "");
						rLine = rLine.replace(prefixPath.getValue(), "");
						if (pattern.matcher(rLine).find()) {
							println(line, new OperateException(""));
							throw new OperateException(
									Messages.Error_NotSupportChineseFileName);
						}
						if (!HMobileDeviceLauncher.isSpecFile(line)) {
							if (line.endsWith("No such file or directory")) {
								println(Messages.Error_SyncFaild + line,
										new OperateException(""));
								throw new OperateException(
										Messages.Error_AccessSDCardFailed);
							} else {
								println(Messages.Error_SyncFaild + line,
										new OperateException(""));
							}
						}
					}

					if (isExited())
						throw new BreakException();
					return false;
				}
			}, "-s", targetMobile.getName(), "push", prefixPath.getValue() + "/.",
					wwwroot);
		}
		
		
		
		// The direct push above may have just set the flag, so the sync is repeated through the
		// temp folder.
		if(m_isAndriod11_NoPermission_Device == true){
			System.err.println("pushPackage come in 1");
			pushPackageNew(app);
		}

		String[] compileFiles = project.getCompileFiles();
		if (app.isNeedSendFlush() && compileFiles != null
				&& compileFiles.length > 0) {
			String[] files = app.getProject().getCompileFiles();
			if (files != null && files.length > 0) {
				// For example files "a.js" and "b.js" build "a.js|b.js|"; the trailing bar is cut,
				// giving "snc:update a.js|b.js".
				StringBuffer sb = new StringBuffer();
				for (String refrence : files) {
					sb.append(refrence).append("|");
				}

				// 避免空数组。
				if (StringUtil.isNotBlank(sb.toString())) {
					String targetPath = sb.toString();
					if (targetPath.endsWith("|")) {
						targetPath = targetPath.substring(0,
								targetPath.length() - 1);
					}
					if (targetPath.startsWith("|")) {
						targetPath = targetPath.substring(1);
					}

					sendFlushCommand(MessageFormat.format("snc:update {0}",
							targetPath), true, app);
				}
			}
		}
	}
	
	/**
	 * Pushes one changed file. On a no-permission device, isUpdate true advances the index, so
	 * each call writes into a new Command-N folder and then requests a pull of it.
	 */
	@Override
	public void pushResource(Apps app, String resourcePath,
			String resourceRefPath, String targetPath) throws OperateException {
		
		String wwwroot = getWWWROOTDir(app);
		
		if(m_isAndriod11_NoPermission_Device == true){
			wwwroot = getAndroid11WWWDir(app,true);
		}
		final String fileTPath = targetPath;
		
		
		String mProjectPath = app.getProject().getLocation();
		// Exact string comparison, so the copy step runs only when resourcePath is spelled exactly
		// this way.
		String mPrivacyJsonFilePath = mProjectPath + "\\androidPrivacy.json";
		if(resourcePath.equals(mPrivacyJsonFilePath)){
			File mSrcFile = new File(mPrivacyJsonFilePath);
			String mDestFilePath =  LauncherTools.getTmpPath() + "androidPrivacy.json";
			File mDestFile  = new File(mDestFilePath);
		

			// A copy failure is only printed; the processing and the push still use the temp path.
			try {
				FileUtils.copyFile(mSrcFile, mDestFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			operateJsonFile(mDestFilePath,true);
			resourcePath = mDestFilePath;
		}
		
		// The leading slash is dropped because the target folder ends with "/", e.g. "/js/a.js"
		// becomes "js/a.js" and lands at folder + "js/a.js".
		if (targetPath.startsWith("/"))
			targetPath = targetPath.substring(1);
		
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException,
					OperateException {
				// Lines containing "out of date" are skipped without output.
				if (line.contains("out of date"))
					return false;
				if (line.startsWith("failed")) {
					// 特殊文件不输出错误
					if (!HMobileDeviceLauncher.isSpecFile(line)) {
						println(line, new OperateException(""));
					}
					// The pattern is tested on the original target path, before the slash is
					// stripped.
					if (pattern.matcher(fileTPath).find()) {
						// 文件名含不支持的字符
						throw new OperateException(
								Messages.Error_NotSupportChineseFileName);
					}
				} else {
					println(line, null);
				}
				return false;
			}
		}, "-s", targetMobile.getName(), "push", resourcePath, wwwroot
				+ targetPath);
		if(m_isAndriod11_NoPermission_Device == true){
			String mCommand = "snc:pull " + configurePullData(app,wwwroot);
			sendFlushCommand(mCommand, true, app);
		}
		
		// The regular flush for the reference path is sent on both paths, after any pull request.
		sendFlushCommand(app, resourceRefPath, targetPath);
	}
	
	/**
	 * Pushes several changed files from the project output folder. The temp folder is chosen once
	 * before the loop, so every file in one call shares one Command-N folder. A pull for that
	 * folder is requested after each file.
	 */
	@Override
	public void pushResources(Apps targetApp, String[] changeFiles)
			throws OperateException {
		String wwwroot = getWWWROOTDir(targetApp);
		if(m_isAndriod11_NoPermission_Device == true){
			wwwroot = getAndroid11WWWDir(targetApp,true);
		}
		String sourceRoot = targetApp.getProjectOutputDir();
		for (String targetPath : changeFiles) {
			final String fileTPath = targetPath;
			if (targetPath.startsWith("/"))
				targetPath = targetPath.substring(1);
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException,
						OperateException {
					if (line.contains("out of date"))
						return false;
					if (line.startsWith("failed")) {
						// 特殊文件不输出错误
						if (!HMobileDeviceLauncher.isSpecFile(line)) {
							println(line, new OperateException(""));
						}
						if (pattern.matcher(fileTPath).find()) {
							// 文件名含不支持的字符
							throw new OperateException(
									Messages.Error_NotSupportChineseFileName);
						}
					} else {
						println(line, null);
					}
					return false;
				}
			}, "-s", targetMobile.getName(), "push", sourceRoot + targetPath,
					wwwroot + targetPath);
			if(m_isAndriod11_NoPermission_Device == true){
				String mCommand = "snc:pull " + configurePullData(targetApp,wwwroot);
				sendFlushCommand(mCommand, true, targetApp);
			}
		}
		
	}
	
	/**
	 * On a no-permission device no adb delete runs; an "snc:delete" command with the web root path
	 * is sent instead. Otherwise the file is removed with rm -r and then flushed.
	 */
	@Override
	public void deleteResource(Apps app, String resourceRefPath,
			String targetPath) throws OperateException {
		
		String wwwroot = getWWWROOTDir(app);
		if (targetPath.startsWith("/"))
			targetPath = targetPath.substring(1);
		if(m_isAndriod11_NoPermission_Device == true){
			String mCommand = "snc:delete " +  wwwroot + targetPath;
			sendFlushCommand(mCommand, true, app);
		}else{
			executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) {
					if (line.indexOf("failed") > -1)
						println(line, new OperateException(line, true));
					else
						println(line, null);
					return false;
				}
			}, "-s", targetMobile.getName(), "shell", "rm", "-r", wwwroot
					+ targetPath);
			sendFlushCommand(app, resourceRefPath, targetPath);
		}
	}
	
	/**
	 * Builds {"appid": ..., "filePath": APath}; if building fails, an empty string is returned,
	 * and callers then send "snc:pull " with nothing after it.
	 */
	private String configurePullData(Apps app,String APath){
		String mValue = "";
		 JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("appid", app.getAppid());
			mJsonObject.put("filePath", APath);
			mValue = mJsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mValue;
	}
	
	/**
	 * Blank pidof lines return false and the first non-empty line returns true; the method's
	 * answer is whatever executeADBCommand makes of that reader.
	 */
	private boolean appIsStarted(final Apps app) throws OperateException{
		boolean mIsStarted = false;
		mIsStarted =  executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) throws BreakException,
					OperateException {
				if("".equals(line)){
					return false;
				}
				if (isExited())
			  	throw new BreakException();
				return true;
			}
		}, "-s", targetMobile.getName(), "shell", "pidof", app.getId());
		return mIsStarted;
	}
	
	/**
	 * Starts the app's pull activity with extras isPullService=true, srcPath set to the current
	 * Command-N folder and destPath set to the web root. Any output line starting with "Error"
	 * aborts with the adb error.
	 */
	private void runFilePullService(final Apps app) throws OperateException{
		 String mServiceName = "";
		 mServiceName = app.getId() + "/";
		 mServiceName += "io.dcloud.debug.PullDebugActivity";
		executeADBCommand(new IConsoleLineReader() {
				@Override
				public boolean readLine(String line) throws BreakException,
						OperateException {
					if (line.startsWith("Error")) {
						println(line,new OperateException(""));
						throw new OperateException(Messages.Error_ADBServerRunFailed);
					}
					
					if("".equals(line)){
						return false;
					}
					if (isExited())
				  	throw new BreakException();
					return true;
				}
		}, "-s", targetMobile.getName(), "shell", "am", "start", "-n", mServiceName, "--es", "isPullService", "true", "--es", "srcPath", getAndroid11WWWDir(app,false), "--es", "destPath", getWWWROOTDir(app));
	}
	
	
	
	/**
	 * Quick and uni apps get a fixed folder under Android/data with no numbering and no mkdir.
	 * Other apps get temp/<id>/apps/<appid>/Command-N/www/, created with mkdir -p on every call.
	 * For example, with index 2 and isUpdate true, the index becomes 3 and the path ends in
	 * "Command-3/www/".
	 */
	public String getAndroid11WWWDir(Apps app,boolean isUpdate) {
		if (app.getProject().isQuickApp() || app.getProject().isUniApp()) {
			System.out.println(getSdcardDir() + "/Android/data/"+ app.getId() + "/quickApps/" + app.getAppid() + "/");
			return getSdcardDir() + "/Android/data/"+ app.getId() + "/quickApps/" + app.getAppid() + "/";
		}
		String mPath = getSdcardDir() + "/DCloud/temp/"+ app.getId() + "/apps/" + app.getAppid() + "/";
		String mPathEnd = "/www/";
		String mTempPath = "";
		if(isUpdate == true){
			m_TempFilePathIndex ++;
		}
		mTempPath = "Command-" + String.valueOf(m_TempFilePathIndex);
		mPath = mPath + mTempPath + mPathEnd;
		try {
			// A mkdir failure is only printed; the path is returned anyway.
			createTempDir(mPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mPath;
	}
	
	/**
	 * mkdir -p also creates missing parent folders; "File exists" lines are not reported.
	 */
	public void createTempDir(String APath) throws OperateException{
		executeADBCommand(new IConsoleLineReader() {
			@Override
			public boolean readLine(String line) {
				if (line.indexOf("failed") > -1) {
					if (!line.endsWith(" File exists"))
						println(line, new OperateException(line, true));
				} else {
					if (!line.endsWith(" File exists"))
						println(line, null);
				}
				return false;
			}
		}, "-s", targetMobile.getName(), "shell", "mkdir","-p", APath);
	}
	
	public String getAndroid11TempDir(Apps app) {
		String mPath = "";
		mPath = getSdcardDir() + "/DCloud/temp/"+ app.getId() + "/apps/" + app.getAppid() + "/";
		return mPath;
	}

	/**
	 * Both times are parsed with the same pattern; the difference in seconds is divided by 60 with
	 * truncation. For example, 10:00:00 to 10:02:59 is 179 seconds, giving 2.
	 */
	public Long getDiffMin(String AStartDate, String AEndDate) throws ParseException{
		SimpleDateFormat miFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mStartTime = miFormat.parse(AStartDate);
		Date mEndTime = miFormat.parse(AEndDate);

		long mBetween = (mEndTime.getTime() - mStartTime.getTime()) / 1000;
		long min = mBetween / (60);
		return min;
	}
}
