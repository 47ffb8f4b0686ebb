package io.dcloud.editor.js;

/**
 * The JavaScript keywords offered as completions.
 */
public class JSLanguageConstants {
	public static final String[] KEYWORDS = { "break", "case", "catch", "continue", "debugger", "default", "delete", "do", "else",
			"false", "finally", "for", "function", "if", "in", "instanceof", "new", "null", "return", "switch", "this", "throw",
			"true", "try", "typeof", "var", "void", "while", "with" };
	/**
	 * The keywords that ES6 and later add.
	 */
	public static final String[] ES6_KEYWORDS = { "async", "await", "class", "const", "export", "extends", "import", "let",
			"of", "static", "super", "yield" };
}
