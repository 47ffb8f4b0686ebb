package io.dcloud.editor.html.parsing.lexer;

/**
 * Types of the lexemes inside a tag: '&lt;' or '&lt;/', the tag name, attribute names, '=',
 * quoted values (quotes included), unquoted values and '&gt;' or '/&gt;'.
 */
public enum HTMLTokenType {
	TAG_START, TAG_NAME, ATTRIBUTE, EQUAL, DOUBLE_QUOTED_STRING, SINGLE_QUOTED_STRING, VALUE, TAG_END
}
