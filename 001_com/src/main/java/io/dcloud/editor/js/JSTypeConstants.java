package io.dcloud.editor.js;

/**
 * Type names that the JavaScript inference treats specially.
 */
public class JSTypeConstants {
	/**
	 * The class type of jQuery, which holds the members of $ and jQuery themselves.
	 */
	public static final String CLASS_JQUERY = "Class<jQuery>";
	/**
	 * The type of the $ and jQuery functions.
	 */
	public static final String FUNCTION_JQUERY = "Function<jQuery>";
}
