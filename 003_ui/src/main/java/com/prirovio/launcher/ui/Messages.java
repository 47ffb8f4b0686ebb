/*
 * Localised texts of the launch tab, kept in public static fields.
 */
package com.prirovio.launcher.ui;

import com.prirovio.launcher.core.HXNLS;

/**
 * Texts of the launch configuration tab.
 */
public class Messages extends HXNLS {

	public static String MKeyApplicationTab_MacAddress;
	public static String MKeyApplicationTab_SelectIP;
	public static String MKeyApplicationTab_LauncherConfig;

	static {
		// When the class first loads, fills the fields above from the com.prirovio.launcher.ui
		// texts.
		initMessages("com.prirovio.launcher.ui", Messages.class); //$NON-NLS-1$
	}
}
