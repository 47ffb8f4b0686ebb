/*
 * Callback contract that reports upgrade, download, open-URL, install and completion events, and
 * supplies a file directory, the spec files for a project, launcher and app, spec JS file names
 * and a completion log.
 */
package com.prirovio.launcher.core.listener;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.internal.Apps;

import java.io.File;
import java.util.List;

public interface IAutoTransfor
{
	void notifyUpgrade(String version, String os);

	void notifyDownloadedInfo(String key, File file, String appName, String appType);

	void notifyOpenUrlInfo(String appName, String filePath, String message);

	void notifyInstalledInfo(String appName, File file, String appReName);

	String getFileDir();

	List<File> getSpecFiles(Project project, File dir, ILauncher launcher, Apps app);

	String getSpecJsFileName();

	String getSpecJsFileName2();

	void completed();

	String getCompletedLog();
}
