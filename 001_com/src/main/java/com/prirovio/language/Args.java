/*
 * Holds command-line options for args4j: each field's @Option name is the flag that fills it, and
 * a field keeps its initializer value when the flag is absent. Every value is stored as a string,
 * so callers parse ports, flags and bit widths themselves. isEnableContentAssist is the only
 * accessor that interprets a value rather than returning it.
 */
package com.prirovio.language;

import java.io.File;

import org.kohsuke.args4j.Option;

public class Args {
	@Option(name = "-data")
	private String data = System.getProperty("user.dir") + File.separatorChar + "configuration";
	@Option(name = "-debug")
	private String debug = "false";
	@Option(name = "-installDir")
	private String installDir = "";
	@Option(name = "-applicationPath")
	private String applicationPath = "";
	@Option(name = "-hostPort")
	private String hostPort = "9292";
	@Option(name = "-pid")
	private String hostPid = "";
	@Option(name = "-nlsfile")
	private String nlsfile = "";
	@Option(name = "-defaultnlsfile")
	private String defaultnlsfile = "";
	@Option(name = "-osBit")
	private String osBit = "";
	@Option(name = "-isColdBoot")
	private String isColdBoot = "";
	@Option(name = "-assist")
	private String contentAssist = "";
	@Option(name = "-serviceName")
	private String serviceName = "";

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setJsonfile(String jsonfile) {
		this.jsonfile = jsonfile;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getJsonfile() {
		return jsonfile;
	}

	/**
	 * args4j reads annotations per field, so declaring this field after its accessors changes
	 * nothing.
	 */
	@Option(name = "-jsonfile")
	private String jsonfile = "";

	/**
	 * Only the exact, case-sensitive value "disable" turns assist off. The empty default,
	 * "Disable" or any other text leaves it on.
	 */
	public boolean isEnableContentAssist() {
		if ("disable".equals(contentAssist)) {
			return false;
		}
		return true;
	}

	public String getApplicationPath() {
		return applicationPath;
	}

	public String getHostPort() {
		return hostPort;
	}

	public void setHostPort(String hostPort) {
		this.hostPort = hostPort;
	}

	public void setApplicationPath(String applicationPath) {
		this.applicationPath = applicationPath;
	}

	public String getInstallDir() {
		return this.installDir;
	}

	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	public String getIsColdBoot() {
		return isColdBoot;
	}

	public void setIsColdBoot(String value) {
		this.isColdBoot = value;
	}

	public String getosBit() {
		return osBit;
	}

	public void setosBit(String value) {
		this.osBit = value;
	}

	public String getdefaultNLSFile() {
		return this.defaultnlsfile;
	}

	public void setdefaultNLSFile(String file) {
		this.defaultnlsfile = file;
	}

	public String getNLSFile() {
		return this.nlsfile;
	}

	public void setNLSFile(String file) {
		this.nlsfile = file;
	}

	public String getHostPid() {
		return hostPid;
	}

	public void setHostPid(String hostPid) {
		this.hostPid = hostPid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDebug() {
		return debug;
	}

	public void setDebug(String debug) {
		this.debug = debug;
	}

}
