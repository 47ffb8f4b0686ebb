package com.prirovio.launcher.core.internal;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * The app that runs a project on a device: the base package and its ids, versions and run flags.
 */
public class Apps {

	private String id;
	private String packageName;
	private String appid;
	private Project project;
	private String basePath;
	private String baseVersion;
	private String innerVersion;
	private String appName;
	private File resourcePath;
	private boolean forceInstall;
	private boolean customPackage;
	private boolean needSendFlush;
	private boolean debugRefresh;
	private boolean restart;

	/**
	 * @param id the package id on the device
	 * @param packageName the activity or app bundle that starts it
	 * @param appid the id of the project's app inside the base
	 */
	public Apps(String id, String packageName, String appid, Project project, String basePath, String baseVersion,
			String innerVersion) {
		this.id = id;
		this.packageName = packageName;
		this.appid = appid;
		this.project = project;
		this.basePath = basePath;
		this.baseVersion = baseVersion;
		this.innerVersion = innerVersion;
	}

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppid() {
		return appid;
	}

	public Project getProject() {
		return project;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getBaseVersion() {
		return baseVersion;
	}

	/** The version shown to the user: the base version. */
	public String getDispalyVersion() {
		return baseVersion;
	}

	public String getInnerVersion() {
		return innerVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public File getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(File resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * The folder whose files go to the device, ending with "/": the compile output of quick,
	 * uni and uni-vue projects when set, else the resource path if it exists, else the project.
	 */
	public String getProjectOutputDir() {
		String dir;
		if ((project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) && StringUtil.isNotBlank(project.getCompilePath())) {
			dir = project.getCompilePath();
		} else if (resourcePath != null && resourcePath.exists()) {
			dir = resourcePath.getAbsolutePath();
		} else {
			dir = project.getLocation();
		}
		return dir.endsWith("/") ? dir : dir + "/";
	}

	public boolean isForceInstall() {
		return forceInstall;
	}

	public void setForceInstall(boolean forceInstall) {
		this.forceInstall = forceInstall;
	}

	public void setCustomPackage(boolean customPackage) {
		this.customPackage = customPackage;
	}

	/**
	 * After an install: keeps the force flag and, for a custom package, writes it to the
	 * ".roid.ins" file beside the package, which the next run reads.
	 */
	public void onInstallSuccess(boolean forceInstall) {
		this.forceInstall = forceInstall;
		if (customPackage) {
			try {
				FileUtils.writeStringToFile(new File(new File(basePath).getParentFile(), ".roid.ins"),
						forceInstall ? "forceInstall" : "installed", "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isNeedSendFlush() {
		return needSendFlush;
	}

	public void setNeedSendFlush(boolean needSendFlush) {
		this.needSendFlush = needSendFlush;
	}

	public boolean isDebugRefresh() {
		return debugRefresh;
	}

	public void setDebugRefresh(boolean debugRefresh) {
		this.debugRefresh = debugRefresh;
	}

	public boolean isRestart() {
		return restart;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}
}
