/*
 * Localized strings: the static block fills public fields such as
 * CSSModelFormatter_Supported_User_Agents by passing the package name and this class to
 * initMessages.
 */
package io.dcloud.editor.css.contentassist;

import com.prirovio.launcher.core.HXNLS;

public class Messages extends HXNLS {

	public static String CSSModelFormatter_Supported_User_Agents;
	
	static {
		// initialize resource bundle
		String APackageName = "com.aptana.editor.css.contentassist"; //$NON-NLS-1$
		initMessages(APackageName, Messages.class);
	}

	private Messages() {
	}
}
