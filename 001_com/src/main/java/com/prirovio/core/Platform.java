/*
 * Mobile target platforms; the iOS names are path-like, joined with the system file separator,
 * e.g. iOS/iPhone on Unix.
 */
package com.prirovio.core;

import java.io.File;

/**
 * 移动平台
 * 
 *
 */
public enum Platform {

	ANDROID("android"), IPHONE("iOS" + File.separatorChar + "iPhone"), IPAD("iOS"
			+ File.separatorChar + "iPad"), IOS_SIMULATOR("iOS"
			+ File.separatorChar + "Simulator"),
			WINDOWPHONE("wp");

	private String name = null;

	private Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
