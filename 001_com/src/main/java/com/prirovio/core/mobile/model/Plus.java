/*
 * Bean for the plus section of an app's configuration: splash screen settings, distribution
 * settings, signature, run mode, RAM cache mode, ad id, and free-form maps for the second webview
 * and the kernel. SplashScreenSetting and Distribute start as new default objects, while the
 * strings and both maps stay null until set. The SECOND_ constants are key names and default
 * values for second-webview settings, such as launch_path with default _www/client_index.html.
 */
package com.prirovio.core.mobile.model;

import java.util.Map;

/**
 * plus
 * 
 *
 */
public class Plus {

	// 正常运行
	public static final String RUNMODE_NORMAL = "normal";
	// 摆脱调试器
	public static final String RUNMODE_LIBERATE = "liberate";
	// 禁用内存缓存
	public static final String RAMCACHEMOD_DISABLE = "disable";
	// 启用内存缓存
	public static final String RAMCACHEMOD_ENABLE = "enable";
	// 调试模式禁用内存缓存
	public static final String RAMCACHEMOD_DEBUG_DISABLE = "debugdisable";

	// plus版的启动界面
	private SplashScreenSetting splashscreen = new SplashScreenSetting();
	// plus版的发布信息
	private Distribute distribute = new Distribute();
	// plus版的app证书
	private String signature = null;
	// plus版的app运行模式
	private String runmode = null;
	// plus版的是否启用内存缓存
	private String ramcachemode = null;
	// plus版用于广告SDK初始化全局唯一标识
	private String adid = null;
	// plus版的第二webview设置
	private Map<String, Object> secondwebview = null;
	// plus版的内核设置
	private Map<String, Object> kernel = null;
	/**
	 * 启动页
	 */
	public static final String SECOND_LAUNCH_PATH_KEY = "launch_path";
	/**
	 * 启动页
	 */
	public static final String SECOND_DEFAULT_LAUNCH_PATH = "_www/client_index.html";
	/**
	 * 第二webview的id号
	 */
	public static final String SECOND_ID_KEY = "id";
	/**
	 * 第二webview的默认id号
	 */
	public static final String SECOND_DEFAULT_ID = "__W2A_CONTEXT_";
	/**
	 * 第二webview的显示模式
	 */
	public static final String SECOND_MODE_KEY = "mode";
	/**
	 * 第二webview的默认显示模式
	 */
	public static final String SECOND_DEFAULT_MODE = "behind";

	/**
	 * The cache mode is stored unchecked, so any string, including null, is kept; the RAMCACHEMOD_
	 * constants are the named values.
	 */
	public String getRamcachemode() {
		return ramcachemode;
	}

	public void setRamcachemode(String ramcachemode) {
		this.ramcachemode = ramcachemode;
	}

	public SplashScreenSetting getSplashscreen() {
		return splashscreen;
	}

	public void setSplashscreen(SplashScreenSetting splashscreen) {
		this.splashscreen = splashscreen;
	}

	/**
	 * Returns the held instance, so edits made through it change this Plus.
	 */
	public Distribute getDistribute() {
		return distribute;
	}

	public void setDistribute(Distribute distribute) {
		this.distribute = distribute;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRunmode() {
		return runmode;
	}

	/**
	 * Stored unchecked; RUNMODE_NORMAL and RUNMODE_LIBERATE are the named values.
	 */
	public void setRunmode(String runmode) {
		this.runmode = runmode;
	}

	public Map<String, Object> getSecondwebview() {
		return secondwebview;
	}

	public void setSecondwebview(Map<String, Object> secondwebview) {
		this.secondwebview = secondwebview;
	}

	public Map<String, Object> getKernel() {
		return kernel;
	}

	public void setKernel(Map<String, Object> kernel) {
		this.kernel = kernel;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}
}
