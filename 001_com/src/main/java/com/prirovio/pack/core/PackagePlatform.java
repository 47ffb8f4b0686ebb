/*
 * Lists target distribution channels and converts between constants and a hyphenated string form,
 * where each underscore in a constant name becomes a hyphen. Four constants count as Android, and
 * containsAndroid scans a list for any of them.
 */
package com.prirovio.pack.core;

import io.dcloud.core.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.List;

public enum PackagePlatform {
	ANDROID_GOOGLEPLAY,
	ANDROID_PB,
	ANDROID_TEST,
	IOS_APPSTORE,
	IOS_PB,
	ANDROID_CLC,
	;
	public static boolean isAndroidPlatform(PackagePlatform platform){
		return platform == PackagePlatform.ANDROID_PB ||
			platform == PackagePlatform.ANDROID_GOOGLEPLAY||
			platform == PackagePlatform.ANDROID_TEST||
			platform == PackagePlatform.ANDROID_CLC;
	}
	public static boolean containsAndroid(List<PackagePlatform> platforms){
		// A list that CollectionsUtil reports as empty has no Android entry.
		if(CollectionsUtil.isEmpty(platforms)){
			return false;
		}
		for(PackagePlatform platform: platforms){
			if(isAndroidPlatform(platform)){
				return true;
			}
		}
		return false;
	}
	public static List<String> toStrings(List<PackagePlatform> platforms){
		List<String> list = new ArrayList<String>();
		if(platforms != null){
			for(PackagePlatform s: platforms){
				list.add(s.toString());
			}
		}
		return list;
	}
	public static List<PackagePlatform> toEnums(String[] platforms){
		List<PackagePlatform> list = new ArrayList<PackagePlatform>();
		if(platforms != null){
			for(String s: platforms){
				// Reverses toString, so "ANDROID-PB" becomes ANDROID_PB. An unknown name makes
				// valueOf throw IllegalArgumentException.
				list.add(PackagePlatform.valueOf(s.replace("-", "_")));
			}
		}
		return list;
	}
	@Override
	public String toString(){
		return super.toString().replace("_", "-");
	}
}
