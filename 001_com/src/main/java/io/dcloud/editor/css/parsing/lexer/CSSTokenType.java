package io.dcloud.editor.css.parsing.lexer;

/**
 * Types of the lexemes of CSS and its dialects. FUNCTION is a parenthesised group (the name before
 * it is a lexeme of its own), URL a whole url(...); OTHER is any other single character.
 */
public enum CSSTokenType {
	COMMENT, DOUBLE_QUOTED_STRING, SINGLE_QUOTED_STRING, URL, FUNCTION, IMPORT, AT_RULE, HASH, NUMBER, CLASS,
	IDENTIFIER, LCURLY, RCURLY, COLON, SEMICOLON, COMMA, EQUAL, OTHER
}
