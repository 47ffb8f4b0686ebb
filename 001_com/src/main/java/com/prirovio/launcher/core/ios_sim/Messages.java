/*
 * Holds the iOS simulator launcher's error, warning and tip texts as public static fields, which
 * the static block fills when the class loads.
 */
package com.prirovio.launcher.core.ios_sim;

import com.prirovio.launcher.core.HXNLS;

public class Messages extends HXNLS {
	
	/**
	 * Any outside read of a field triggers class initialization first, so callers see the bundle
	 * values, not the default null.
	 */
	public static String Error_NotSupportSimulator;
	public static String Error_StopRun;
	public static String Warning_DebugNotPackage;
	
	public static String Tip_Log2Console;
	public static String Tip_CustomAppHasRun;
	public static String Tip_HbuilerHasRun;
	public static String Error_NoCustomBase;
	public static String Error_NoBase;
	
	public static String Tip_Tip1;
	public static String Tip_AppExist;
	
	public static String Warning_CustomAppNotRun;
	public static String Tip_BaseAppNotRun;
	public static String Tip_CustomAppStarting;
	public static String Tip_BaseAppStarting;
	public static String Tip_File_WriteFirstRunFile;
    static {
        // Fill the fields above from this package's message bundle
        String bundleName = "com.prirovio.launcher.core.ios_sim"; //$NON-NLS-1$
        initMessages(bundleName, Messages.class);
	}
}
