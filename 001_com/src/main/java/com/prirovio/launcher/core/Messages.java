/*
 * Holds the shared launcher console texts as public static strings that launcher code reads
 * directly. IPhoneLauncher, for one, prints HMobileDeviceLauncher_Error_RunFaild followed by the
 * package path when a base package cannot be read. Nothing in this class assigns the fields, so
 * each keeps whatever value the static block's initMessages call gives it, or null.
 */
package com.prirovio.launcher.core;

/**
 * The launcher's console texts, filled from the translation tables.
 */
public class Messages extends HXNLS {

	/**
	 * The fields are neither final nor initialized, which leaves them free to be assigned after
	 * the class is created, when initMessages runs; a static final field could not be given a
	 * value that way through reflection.
	 */
	public static String HMobileDeviceLauncher_Tip_CurrentSDK;
	public static String HMobileDeviceLauncher_Tip_StandardSDK;
	public static String HMobileDeviceLauncher_Tip_DiffSDK;
	public static String HMobileDeviceLauncher_Tip_StartingSimulator;
	public static String HMobileDeviceLauncher_Connection_1;
	public static String HMobileDeviceLauncher_Error_RunFaild;
	public static String HMobileDeviceLauncher_Tip_Tip1;
	public static String HMobileDeviceLauncher_Warning_OnlyUniAppAndQuickApp;
	public static String HMobileDeviceLauncher_Tip_CustomerAppRestarting;
	public static String HMobileDeviceLauncher_Tip_AppRestarting;
	public static String HMobileDeviceLauncher_Tip_AppHotRefreshing;
	public static String HMobileDeviceLauncher_Tip_StartInstall;
	public static String HMobileDeviceLauncher_Tip_To;
	public static String HMobileDeviceLauncher_Tip_Deviceing;
	public static String HMobileDeviceLauncher_Tip_NotFindPackage;
	public static String HMobileDeviceLauncher_Tip_FoundOldVersion;
	public static String HMobileDeviceLauncher_Tip_InstallFinished;
	public static String HMobileDeviceLauncher_Warning_AboveIOS9;
	public static String HMobileDeviceLauncher_Tip_NotMobileProject;
	public static String HMobileDeviceLauncher_Tip_DebugVersionIs;
	public static String HMobileDeviceLauncher_Tip_SameVersionSkipUpdate;
	public static String HMobileDeviceLauncher_Installing_CustomerApp;
	public static String HMobileDeviceLauncher_Installing_App;
	public static String HMobileDeviceLauncher_AppInstalled_Synchronizing_Resource;
	public static String HMobileDeviceLauncher_Error_SyncFaild;
	public static String HMobileDeviceLauncher_Tip_SyncMobileProgramFileEnd;
	public static String HMobileDeviceLauncher_Synchronizing;
	public static String HMobileDeviceLauncher_File;
	public static String HMobileDeviceLauncher_Tip_File;
	public static String HMobileDeviceLauncher_Tip_SyncEnd;
	public static String HMobileDeviceLauncher_Warning_ChangeManifest;
	public static String HMobileDeviceLauncher_Warning_Wap2AppConfigureChange;
	public static String HMobileDeviceLauncher_No_Phone;
	public static String HMobileDeviceLauncher_Starting_App;
	/**
	 * The MKeyDeviceLauncher_ group sits beside the HMobileDeviceLauncher_ one and covers phone
	 * selection, connecting, installing, syncing and console start and stop.
	 */
	public static String MKeyDeviceLauncher_Not_Selected_Phone;
	public static String MKeyDeviceLauncher_Selected_Phone;
	public static String MKeyDeviceLauncher_Connection;
	public static String MKeyDeviceLauncher_Connection_1;
	public static String MKeyDeviceLauncher_Installing_App;
	public static String MKeyDeviceLauncher_Starting_App;
	public static String MKeyDeviceLauncher_AppExist_Synchronizing_Resource;
	public static String MKeyDeviceLauncher_AppInstalled_Synchronizing_Resource;
	public static String MKeyDeviceLauncher_Synchronizing;
	public static String MKeyDeviceLauncher_File;
	public static String MKeyDeviceLauncher_Select_Phone;
	public static String MKeyDeviceLauncher_No_Phone;
	public static String MKeyDeviceLauncher_Synchronization;
	public static String MKeyDeviceLauncher_Conected;
	public static String MKeyDeviceLauncher_Conected_Existed;
	public static String MKeyDeviceLauncher_Console_Start;
	public static String MKeyDeviceLauncher_Console_Stop;

	static {
		// Runs once, when the class is first initialized and before any outside code can read a
		// field, and passes this package's name with this class. The $NON-NLS-1$ marker tells
		// Eclipse's string externalization check that the literal itself needs no translation.
		initMessages("com.prirovio.launcher.core", Messages.class); //$NON-NLS-1$
	}
}
