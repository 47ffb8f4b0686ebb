package io.dcloud.editor.html.parsing;

/**
 * HTML helpers.
 */
public class HTMLUtils {

	/** True for the attribute whose value is CSS (style); false for null. */
	public static boolean isCSSAttribute(String attributeName) {
		return "style".equalsIgnoreCase(attributeName); //$NON-NLS-1$
	}
}
