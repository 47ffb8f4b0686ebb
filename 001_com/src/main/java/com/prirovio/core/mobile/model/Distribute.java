/*
 * Holds the distribution settings of a mobile app: debug flags, the Apple and Google profiles,
 * allowed screen orientations, icons, splash screen and plugins. The constructor fills in
 * defaults: all four orientation constants are allowed, and Icons and SplashScreen are created
 * empty, while plugins start as null. Setters store objects as given and getters return the held
 * instances, so changes made through a returned list or object show up in this Distribute.
 */
package com.prirovio.core.mobile.model;

import com.prirovio.core.mobile.model.android.GoogleProfile;
import com.prirovio.core.mobile.model.ios.AppleProfile;
import com.prirovio.core.mobile.model.plugins.Plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * distribute配置分发
 * 
 *
 */
public class Distribute {

	/**
	 * Portait orientation of View - vertical with main functionality to bottom
	 */
	public static final String ORIENTATION_PORTRAIT = "portrait-primary";
	/**
	 * Portrait orientation of View - vertical upside down of standard portrait
	 * orientation
	 */
	public static final String ORIENTATION_UPSIDE_DOWN = "portrait-secondary";
	/**
	 * View widescreen orientation - horizontal with main funciotnality to left
	 */
	public static final String ORIENTATION_LANDSCAPE_LEFT = "landscape-primary";
	/**
	 * View widescreen orientation - horizontal with main funciotnality to right
	 */
	public static final String ORIENTATION_LANDSCAPE_RIGHT = "landscape-secondary";

	// 是否为调试状态
	private boolean debug = false;
	// 是否同步调试
	private boolean syncDebug = false;
	// IOS平台赋值
	private AppleProfile apple = new AppleProfile();
	/**
	 * The Android profile, created empty like the Apple one.
	 */
	private GoogleProfile google = new GoogleProfile();
	// 记录手机显示方向
	private List<String> orientation = new ArrayList<String>(4);
	// ICON配置
	private Icons icons;
	// 欢迎界面
	private SplashScreen splashscreen;
	// 插件
	private Plugins plugins;

	/**
	 * 默认构造函数
	 * 
	 */
	public Distribute() {
		// The default order is portrait, landscape left, landscape right, upside down.
		this.orientation.add(ORIENTATION_PORTRAIT);
		this.orientation.add(ORIENTATION_LANDSCAPE_LEFT);
		this.orientation.add(ORIENTATION_LANDSCAPE_RIGHT);
		this.orientation.add(ORIENTATION_UPSIDE_DOWN);
		this.icons = new Icons();
		this.splashscreen = new SplashScreen();
		// Callers must handle a null Plugins until setPlugins is called.
		this.plugins = null;
	}

	public AppleProfile getApple() {
		return apple;
	}

	public void setApple(AppleProfile apple) {
		this.apple = apple;
	}

	public GoogleProfile getGoogle() {
		return google;
	}

	public void setGoogle(GoogleProfile google) {
		this.google = google;
	}

	public List<String> getOrientation() {
		return orientation;
	}

	/**
	 * The list is stored as given, so passing null makes getOrientation return null.
	 */
	public void setOrientation(List<String> orientation) {
		this.orientation = orientation;
	}

	public Icons getIcons() {
		return icons;
	}

	public void setIcons(Icons icons) {
		this.icons = icons;
	}

	public SplashScreen getSplashscreen() {
		return splashscreen;
	}

	public void setSplashscreen(SplashScreen splashscreen) {
		this.splashscreen = splashscreen;
	}

	public Plugins getPlugins() {
		return plugins;
	}

	public void setPlugins(Plugins plugins) {
		this.plugins = plugins;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isSyncDebug() {
		return syncDebug;
	}

	public void setSyncDebug(boolean syncDebug) {
		this.syncDebug = syncDebug;
	}

}
