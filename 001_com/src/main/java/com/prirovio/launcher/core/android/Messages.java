/*
 * Holds the Android launcher's console texts as public static strings. The prefixes sort them into
 * tips, warnings, errors and AndroidLauncher_ status lines, covering ADB, installing, syncing to
 * the SD card and starting apps. As in the core Messages class, only the static block's
 * initMessages call gives the fields their values.
 */
package com.prirovio.launcher.core.android;

import com.prirovio.launcher.core.HXNLS;

/**
 * The Android launcher's console texts, filled from the translation tables.
 */
public class Messages extends HXNLS {

	/**
	 * The fields stay non-final and uninitialized so that initMessages can assign them after the
	 * class is created; a field it leaves unfilled is null wherever it is printed.
	 */
	public static String Tip_SameDeviceID;
	public static String Tip_IfFailedReRun;
	public static String Error_MobileDisconnectReRun;
	public static String Error_MobileNoTrust;
	public static String Warning_NotRightADB;
	public static String Tip_PIDIS;
	public static String Tip_ProcessName;
	public static String Tip_PathIS;
	public static String Warning_ADBConflict1;
	public static String Warning_ADBConflict2;
	public static String AndroidLauncher_Start_Andriod_Lisener;
	public static String AndroidLauncher_Phone;
	public static String AndroidLauncher_Connected_Existed;
	public static String AndroidLauncher_Connected;
	public static String Error_NoCustomBase;
	public static String Error_NoBase;
	public static String Warning_OpenScreenAndTrust;
	public static String Warning_OpenScreenInstall;
	public static String Error_InstallCustomFailed;
	public static String Tip_PleaseUseAssistant;
	public static String Tip_ToMobileReRun;
	public static String Error_InstallBaseFailed;
	public static String Error_InstallFailed;
	public static String Tip_OpenScreenAndReDebug;
	public static String Error_OpenScreenAndReDebug1;
	public static String Warning_FindNewCustomApp;
	public static String Warning_FindNewBaseApp;
	public static String Tip_DeleteCustomAppSuccess;
	public static String Tip_DeleteBaseAppSuccess;
	public static String Error_DeleteCustomAppFailed;
	public static String Error_DeleteBaseAppFailed;
	public static String AndroidLauncher_Delecting_Resource;
	public static String AndroidLauncher_Synchronizing_Resource;
	public static String Error_Andriod11NotSupport;
	public static String Error_NotSupportChineseFileName;
	public static String Error_SyncFaild;
	public static String Error_AccessSDCardFailed;
	public static String Tip_SDPathIS;
	public static String Tip_DefaultSDPathIS;
	public static String Warning_CustomAppDiffSourcePath;
	public static String Warning_BaseAppDiffSourcePath;
	public static String Tip_ReSyncSources;
	public static String Tip_StartCustomBase;
	public static String Tip_StartingCustomApp;
	public static String Tip_StartingBaseApp;
	public static String Tip_FirstUsingNotice1;
	public static String Tip_FirstUsingNotice2;
	public static String Tip_FirstUsingNotice3;
	public static String Tip_FirstUsingNotice4;
	public static String Tip_RunningNotice;
	public static String Tip_RunningNotice1;
	public static String Tip_App1;
	public static String Tip_App2;
	public static String Tip_CustomAppRunningNotice;
	public static String Tip_BaseAppRunningNotice;
	public static String Tip_StartingDebug;
	public static String Error_CustomAppRunFailed;
	public static String Tip_NotFoundBaseAppRuning;
	public static String Error_UnkownCustomApp;
	public static String Tip_AndriodDevice;
	public static String Tip_AndriodDeviceDisconnect;
	public static String Tip_AbnormalADBProcessID;
	public static String Tip_KillProcessAndRestart;
	public static String Error_ADBConflict;
	public static String Tip_CheckingDeviceNetwork;
	public static String Error_SyncSourceFailedCantRestart;
	public static String Error_SyncSourceOutTime;
	public static String Error_ADBServerRunFailed;

	static {
		// Gives initMessages this package's name and this class, not the core ones, so these
		// fields are filled on their own even though both classes share the simple name Messages.
		// Code in a package that has its own Messages class, as IPhoneLauncher does, reaches the
		// core texts by their full class name.
		initMessages("com.prirovio.launcher.core.android", Messages.class); //$NON-NLS-1$
	}
}
