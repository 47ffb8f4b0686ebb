/*
 * Plain data holder describing a package install on a phone or simulator; every field is public
 * and set directly.
 */
package com.prirovio.language;

public class InstallPackageRequest {
	/**
	 * Static, so one address is shared by every instance rather than kept per request.
	 */
	public static String NATIVE_IP ="";//手机或者模拟器的IP地址

	public String adbPath;

	public String packagePath;

	public String model;

	public String version; //手机版本 Android 5.0.1  iOS 10.1.1

	public String appid;

	public String projectPath;

	/**
	 * 请求的id
	 */
	public String uuid;

	public String androidSimulatorPort;

	public String platform; //ios  android

	public String appName;

	public String projectNatureId;
	
	public String name;
	
	public String nodePath;
}
