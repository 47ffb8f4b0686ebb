/*
 * Holds the iPhone launcher's error and tip texts as public static String fields, which the static
 * block passes to HXNLS.initMessages together with this package's name.
 */
package com.prirovio.launcher.core.iphone;

import com.prirovio.launcher.core.HXNLS;

/**
 * Texts of the iPhone launchers, filled from the translation file.
 */
public class Messages extends HXNLS {

	public static String iPhoneLauncher_Error_Device_LockScreen;
	public static String iPhoneLauncher_Error_Device_NotInTrustList;
	public static String iPhoneLauncher_Error_Device_NoTrust;
	public static String IPhoneLauncher_Open_Write_File_Service_Failed;
	public static String IPhoneLauncher_CustomOpen_Write_File_Service_Failed;
	public static String iPhoneLauncher_Tip_File_WriteRefreshFile;
	public static String iPhoneLauncher_Tip_File_WriteReStartFile;
	public static String iPhoneLauncher_Tip_File_WriteFirstRunFile;

	static {
		// Runs when the class is first initialized, so reading any of these fields triggers this
		// call first.
		initMessages("com.prirovio.launcher.core.iphone", Messages.class);
	}
}
