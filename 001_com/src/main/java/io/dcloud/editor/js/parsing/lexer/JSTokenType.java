package io.dcloud.editor.js.parsing.lexer;

import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript token types. getIndex() is the id of the scanner's symbols; EOF is 0 and the ids
 * 1, 2, 3, 36, 37, 51, 54, 56 and 59 are fixed because callers compare them as numbers.
 */
public enum JSTokenType {
	EOF(0, null), IDENTIFIER(1, null), LCURLY(2, "{"), LPAREN(3, "("), LBRACKET(4, "["), SEMICOLON(5, ";"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	STRING(6, null), NUMBER(7, null), REGEX(8, null), TEMPLATE(9, null), THIS(10, "this"), NULL(11, "null"), //$NON-NLS-1$ //$NON-NLS-2$
	TRUE(12, "true"), FALSE(13, "false"), FUNCTION(14, "function"), VAR(15, "var"), LET(16, "let"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	CONST(17, "const"), NEW(18, "new"), DELETE(19, "delete"), TYPEOF(20, "typeof"), VOID(21, "void"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	RETURN(22, "return"), IF(23, "if"), ELSE(24, "else"), FOR(25, "for"), WHILE(26, "while"), DO(27, "do"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	SWITCH(28, "switch"), CASE(29, "case"), DEFAULT(30, "default"), BREAK(31, "break"), CONTINUE(32, "continue"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	THROW(33, "throw"), TRY(34, "try"), CATCH(35, "catch"), COMMA(36, ","), RPAREN(37, ")"), FINALLY(38, "finally"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	WITH(39, "with"), CLASS(40, "class"), EXTENDS(41, "extends"), SUPER(42, "super"), IMPORT(43, "import"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	EXPORT(44, "export"), INSTANCEOF(45, "instanceof"), DEBUGGER(46, "debugger"), YIELD(47, "yield"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	RBRACKET(48, "]"), QUESTION(49, "?"), ARROW(50, "=>"), RCURLY(51, "}"), PLUS_PLUS(52, "++"), MINUS_MINUS(53, "--"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	COLON(54, ":"), DOT_DOT_DOT(55, "..."), DOT(56, "."), QUESTION_DOT(57, "?."), QUESTION_QUESTION(58, "??"), IN(59, "in"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	EQUAL(60, "="), PLUS_EQUAL(61, "+="), MINUS_EQUAL(62, "-="), STAR_EQUAL(63, "*="), FORWARD_SLASH_EQUAL(64, "/="), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	PERCENT_EQUAL(65, "%="), LESS_LESS_EQUAL(66, "<<="), GREATER_GREATER_EQUAL(67, ">>="), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	GREATER_GREATER_GREATER_EQUAL(68, ">>>="), AMPERSAND_EQUAL(69, "&="), PIPE_EQUAL(70, "|="), CARET_EQUAL(71, "^="), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	STAR_STAR_EQUAL(72, "**="), AMPERSAND_AMPERSAND_EQUAL(73, "&&="), PIPE_PIPE_EQUAL(74, "||="), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	QUESTION_QUESTION_EQUAL(75, "??="), EQUAL_EQUAL(76, "=="), EXCLAMATION_EQUAL(77, "!="), EQUAL_EQUAL_EQUAL(78, "==="), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	EXCLAMATION_EQUAL_EQUAL(79, "!=="), LESS(80, "<"), GREATER(81, ">"), LESS_EQUAL(82, "<="), GREATER_EQUAL(83, ">="), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	AMPERSAND_AMPERSAND(84, "&&"), PIPE_PIPE(85, "||"), PLUS(86, "+"), MINUS(87, "-"), STAR(88, "*"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	FORWARD_SLASH(89, "/"), PERCENT(90, "%"), STAR_STAR(91, "**"), LESS_LESS(92, "<<"), GREATER_GREATER(93, ">>"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	GREATER_GREATER_GREATER(94, ">>>"), AMPERSAND(95, "&"), PIPE(96, "|"), CARET(97, "^"), EXCLAMATION(98, "!"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	TILDE(99, "~"), AT(100, "@"), HASH(101, "#"), ERROR(102, null), JSX(103, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final Map<String, JSTokenType> BY_TEXT = new HashMap<String, JSTokenType>();
	static {
		for (JSTokenType type : values()) {
			if (type.fText != null) {
				BY_TEXT.put(type.fText, type);
			}
		}
	}

	private final short fIndex;
	private final String fText;

	private JSTokenType(int index, String text) {
		fIndex = (short) index;
		fText = text;
	}

	/** The type of a keyword or operator text, or null. */
	public static JSTokenType get(String text) {
		return BY_TEXT.get(text);
	}

	public short getIndex() {
		return fIndex;
	}

	public String getName() {
		return name();
	}
}
