/*
 * Holds category names as string constants, plus static methods that take a category with detail
 * text and a payload string, and separate entry points for a login user name and for exceptions.
 */
package com.prirovio.core.stats;

public class Stats {
	public static final String CATEGORY_PROJECT = "project";

	public static final String CATEGORY_FILE = "file";

	public static final String CATEGORY_TEMPLATE = "template";

	public static final String CATEGORY_MENU = "menu";

	public static final String CATEGORY_LAUNCHER = "launcher";

	public static final String CATEGORY_STARTINFO = "startinfo";

	public static final String CATEGORY_THEME = "theme";

	public static final String CATEGORY_PERFORMANCE = "performance";

	public static final String CATEGORY_PLUGIN = "plugin";
	public static final String CATEGORY_STATISTICS = "statistics";
	/**
	 * Unlike the other categories, this value is upper case.
	 */
	public static final String CATEGORY_STREAM = "STREAM";
	
	public static final String CATEGORY_INDEXER_PROCESS = "indexer_process";

	public static void addOperateInfo(String category, String detailInfo, String payloadStr) {

	}

	public static void uploadOperateInfo(String category, String detailInfo, String payloadStr) {

	}

	public static void addLoginInfo(String userName) {

	}

	/**
	 * Takes the category and payload as named fields alongside the payload text, while the
	 * overload below takes only a Throwable.
	 */
	public static void addExceptionInfo(String detailInfo, String categoryField, String payloadField,
			String payloadStr) {

	}

	public static void addExceptionInfo(Throwable e) {

	}
}
