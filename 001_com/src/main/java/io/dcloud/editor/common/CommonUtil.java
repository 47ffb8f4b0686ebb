package io.dcloud.editor.common;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Helpers shared by the editors.
 */
public class CommonUtil {
	/** A token whose data is the given content type. */
	public static IToken getToken(String str) {
		return new Token(str);
	}
}
