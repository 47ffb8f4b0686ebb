/*
 * Holds localized strings; the static block binds the public static fields to this package's
 * bundle when the class loads.
 */
package com.prirovio.language.js;

import com.prirovio.launcher.core.HXNLS;

public class Messages extends HXNLS {

    static {
		// initialize resource bundle
		String APackageName = "com.prirovio.language.js";
		HXNLS.initMessages(APackageName, Messages.class);
	}
	//general
	public static String Text_Define;
}
