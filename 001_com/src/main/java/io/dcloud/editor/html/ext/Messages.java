/*
 * Binds the static Text_Define field through initMessages with this package name when the class
 * loads.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.launcher.core.HXNLS;

public class Messages extends HXNLS {
	
	static{
		String APackageName = "io.dcloud.editor.html.ext"; //$NON-NLS-1$
		 initMessages(APackageName, Messages.class);
	}
	
	public static String Text_Define;
}
