/*
 * Bean pairing iOS and Android splash screen settings with a style string for each platform; all
 * four fields start as null, so callers must check for an unset platform.
 */
package com.prirovio.core.mobile.model;

import com.prirovio.core.mobile.model.android.AndroidSplashScreen;
import com.prirovio.core.mobile.model.ios.IOSSplashScreen;

/**
 * 启动界面
 * 
 * 
 */
public class SplashScreen {

	// IOS平台的启动界面
	private IOSSplashScreen ios = null;
	// Android平台的启动界面
	private AndroidSplashScreen android = null;
	// IOS平台启动界面的样式
	private String iosStyle = null;
	// android平台启动界面的样式
	private String androidStyle = null;

	public IOSSplashScreen getIos() {
		return ios;
	}

	public void setIos(IOSSplashScreen ios) {
		this.ios = ios;
	}

	public AndroidSplashScreen getAndroid() {
		return android;
	}

	public void setAndroid(AndroidSplashScreen android) {
		this.android = android;
	}

	/**
	 * The style is kept apart from the IOSSplashScreen object and is not checked against it.
	 */
	public String getIosStyle() {
		return iosStyle;
	}

	public void setIosStyle(String iosStyle) {
		this.iosStyle = iosStyle;
	}

	public String getAndroidStyle() {
		return androidStyle;
	}

	public void setAndroidStyle(String androidStyle) {
		this.androidStyle = androidStyle;
	}

}
