/*
 * Plain data holder for a launch on a device or simulator: paths, device and app details, proxy
 * settings, connected IPs, changed files and a target page.
 */
package com.prirovio.language;

import java.util.List;

public class LauncherRequest{
	/**
	 * Static, so one address is shared across all instances, unlike the per-request fields below.
	 */
	public static String NATIVE_IP ="";//手机或者模拟器的IP地址

	public String adbPath;

	public String androidBasePath; 

	public String iOSBasePath;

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
	
	/**
	 * Public and unset by this class, so it stays null unless a caller assigns it.
	 */
	public String compilePath;
	
	public String proxyinfo;
	
	/**
	 * 代理IP
	 */
	public String proxyIp;
	/**
	 * 代理端口号
	 */
	public String proxyPort;
	/**
	 * 代理码
	 */
	public String proxyChannelId;
	/**
	 * 当前连接设备的IP地址
	 */
	public List<String> ips;
	
	/**
	 * 代码变更的文件路径
	 */
	public String[] changeFiles;
	
	/**
	 * 代码变更的类型
	 */
	public int changeType;

	/**
	 * webpage的对应的页面路径，并非文件路径
	 */
	public String pagePath;
	
	/**
	 * webpage的页面query参数
	 */
	public String pageQuery;
	

}
