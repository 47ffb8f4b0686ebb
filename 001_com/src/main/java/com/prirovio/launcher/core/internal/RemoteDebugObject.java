/*
 * Holds one debuggable page as IPhoneLauncher.getRemoteDebugUrls builds it from the debug proxy's
 * /json output, with uri turned into a link to the bundled Chrome devtools inspector; only title
 * and filePath can be read back.
 */
package com.prirovio.launcher.core.internal;

/**
 * A page of an app that Chrome devtools can debug, as the device's /json lists it.
 */
public class RemoteDebugObject {

	private String devtoolsFrontendUrl;
	private String uri;
	private String remoteFilePath;
	private String filePath;
	private String id;
	private String title;
	private String webSocketDebuggerUrl;
	/**
	 * IPhoneLauncher fills this with the proxy's deviceId, not a process id.
	 */
	private String pid;
	private String appName;

	public void setDevtoolsFrontendUrl(String devtoolsFrontendUrl) {
		this.devtoolsFrontendUrl = devtoolsFrontendUrl;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setRemoteFilePath(String remoteFilePath) {
		this.remoteFilePath = remoteFilePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWebSocketDebuggerUrl(String webSocketDebuggerUrl) {
		this.webSocketDebuggerUrl = webSocketDebuggerUrl;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
