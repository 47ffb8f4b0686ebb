/*
 * Scans on demand: each next() skips blanks and comments, then chooses the token kind from the
 * first character, and a scan helper moves fPos past the token. Between calls the state is fPos,
 * fLast (used to tell a slash or '<' that starts a regex or JSX from an operator) and
 * fNewlineBefore. setSource resets the position, fLast and the comments, and must come before
 * scanning a new text. An unclosed string, regex, template or JSX element ends at a line break or
 * at the end of the source; the scanner does not fail.
 */
package io.dcloud.editor.js.parsing;

import beaver.Scanner;
import beaver.Symbol;

import io.dcloud.editor.js.parsing.lexer.JSTokenType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written JavaScript scanner. nextToken() returns symbols whose id is the JSTokenType index,
 * whose value is the token text and whose start/end are offsets in the source (end inclusive).
 * Whitespace and comments are skipped; comments are kept for the parser.
 */
public class JSFlexScanner extends Scanner {

	/**
	 * scanPunctuator takes the first match, so longer forms come before their prefixes: ">>>=" is
	 * tried before ">>=" and ">>>", and "**=" before "**"; single characters are not listed here.
	 */
	private static final String[] PUNCTUATORS = { ">>>=", "...", "===", "!==", "**=", "<<=", ">>=", ">>>", "&&=", "||=", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"??=", "=>", "==", "!=", "<=", ">=", "&&", "||", "??", "?.", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$
			"|=", "^=", "**", "<<", ">>" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private String fSource = ""; //$NON-NLS-1$
	private int fPos;
	private boolean fNewlineBefore;
	private boolean fJsx;
	private Symbol fLast;
	/**
	 * Comments in source order, as id-0 symbols with inclusive ends; only setSource clears them.
	 */
	final List<Symbol> fComments = new ArrayList<Symbol>();

	public void setSource(String source) {
		fSource = source == null ? "" : source; //$NON-NLS-1$
		fPos = 0;
		fLast = null;
		fComments.clear();
	}

	void setJsx(boolean jsx) {
		fJsx = jsx;
	}

	/** True when a line break stands between the previous token and the last one returned. */
	boolean hasNewlineBefore() {
		return fNewlineBefore;
	}

	@Override
	public Symbol nextToken() throws IOException, Scanner.Exception {
		return next();
	}

	Symbol next() {
		fNewlineBefore = skipSpaceAndComments();
		int len = fSource.length();
		if (fPos >= len) {
			// End of input is a symbol with empty text placed at the source length.
			return new Symbol(JSTokenType.EOF.getIndex(), len, len, ""); //$NON-NLS-1$
		}
		int start = fPos;
		char c = fSource.charAt(fPos);
		JSTokenType type;
		// The whole word is looked up as a keyword, but only a word starting with a letter can be
		// one; words starting with '#' or '\\' stay identifiers.
		if (Character.isJavaIdentifierStart(c) || c == '#' || c == '\\') {
			fPos++;
			while (fPos < len && Character.isJavaIdentifierPart(fSource.charAt(fPos))) {
				fPos++;
			}
			type = JSTokenType.get(fSource.substring(start, fPos));
			if (type == null || !Character.isLetter(c)) {
				type = JSTokenType.IDENTIFIER;
			}
		} else if (Character.isDigit(c) || (c == '.' && fPos + 1 < len && Character.isDigit(fSource.charAt(fPos + 1)))) {
			type = scanNumber();
		} else if (c == '"' || c == '\'') {
			scanString(c);
			type = JSTokenType.STRING;
		} else if (c == '`') {
			fPos++;
			scanTemplateRest();
			type = JSTokenType.TEMPLATE;
		} else if (c == '/' && regexAllowed()) {
			scanRegex();
			type = JSTokenType.REGEX;
		} else if (c == '<' && fJsx && regexAllowed() && fPos + 1 < len
				&& (Character.isLetter(fSource.charAt(fPos + 1)) || fSource.charAt(fPos + 1) == '>')) {
			scanJsx();
			type = JSTokenType.JSX;
		} else {
			type = scanPunctuator();
		}
		// The end is inclusive: "let" at offset 0 gives start 0 and end 2.
		fLast = new Symbol(type.getIndex(), start, fPos - 1, fSource.substring(start, fPos));
		return fLast;
	}

	/**
	 * Returns whether a line break was crossed; a block comment containing a newline also counts,
	 * and an unclosed block comment runs to the end.
	 */
	private boolean skipSpaceAndComments() {
		boolean newline = false;
		int len = fSource.length();
		while (fPos < len) {
			char c = fSource.charAt(fPos);
			if (c == '\n' || c == '\r' || c == '\u2028' || c == '\u2029') {
				newline = true;
				fPos++;
			} else if (Character.isWhitespace(c) || c == '\u00a0' || c == '\ufeff') {
				fPos++;
			} else if (c == '/' && fSource.startsWith("//", fPos)) { //$NON-NLS-1$
				int start = fPos;
				while (fPos < len && fSource.charAt(fPos) != '\n' && fSource.charAt(fPos) != '\r') {
					fPos++;
				}
				// A line comment stops before the line break, so the next pass of the loop records
				// the newline.
				fComments.add(new Symbol((short) 0, start, fPos - 1, fSource.substring(start, fPos)));
			} else if (c == '/' && fSource.startsWith("/*", fPos)) { //$NON-NLS-1$
				int start = fPos;
				int close = fSource.indexOf("*/", fPos + 2); //$NON-NLS-1$
				fPos = close < 0 ? len : close + 2;
				String text = fSource.substring(start, fPos);
				newline |= text.indexOf('\n') >= 0;
				fComments.add(new Symbol((short) 0, start, fPos - 1, text));
			} else {
				break;
			}
		}
		return newline;
	}

	/** A slash starts a regular expression unless the previous token ends an operand. */
	private boolean regexAllowed() {
		// Keywords other than the listed literals leave a slash as a regex start, so in return /x/
		// the slash opens a regex.
		if (fLast == null) {
			return true;
		}
		short id = fLast.getId();
		if (id == JSTokenType.IDENTIFIER.getIndex() || id == JSTokenType.NUMBER.getIndex() || id == JSTokenType.STRING.getIndex()
				|| id == JSTokenType.TEMPLATE.getIndex() || id == JSTokenType.REGEX.getIndex() || id == JSTokenType.RPAREN.getIndex()
				|| id == JSTokenType.RBRACKET.getIndex() || id == JSTokenType.RCURLY.getIndex() || id == JSTokenType.THIS.getIndex()
				|| id == JSTokenType.SUPER.getIndex() || id == JSTokenType.TRUE.getIndex() || id == JSTokenType.FALSE.getIndex()
				|| id == JSTokenType.NULL.getIndex() || id == JSTokenType.PLUS_PLUS.getIndex() || id == JSTokenType.MINUS_MINUS.getIndex()) {
			return false;
		}
		return true;
	}

	private JSTokenType scanNumber() {
		int len = fSource.length();
		char c = fSource.charAt(fPos);
		// After a prefix, every hex digit and '_' is taken, whatever the prefix is.
		if (c == '0' && fPos + 1 < len && "xXoObB".indexOf(fSource.charAt(fPos + 1)) >= 0) { //$NON-NLS-1$
			fPos += 2;
			while (fPos < len && (Character.digit(fSource.charAt(fPos), 16) >= 0 || fSource.charAt(fPos) == '_')) {
				fPos++;
			}
		} else {
			boolean dot = false;
			while (fPos < len) {
				c = fSource.charAt(fPos);
				// Only one dot is taken, so "1.2.3" scans as 1.2 and then .3; an exponent sets
				// dot, so no dot follows it.
				if (Character.isDigit(c) || c == '_' || (c == '.' && !dot)) {
					dot |= c == '.';
					fPos++;
				} else if ((c == 'e' || c == 'E') && fPos + 1 < len) {
					fPos++;
					if (fSource.charAt(fPos) == '+' || fSource.charAt(fPos) == '-') {
						fPos++;
					}
					dot = true;
				} else {
					break;
				}
			}
		}
		// A trailing n (a BigInt suffix) belongs to the number.
		if (fPos < len && fSource.charAt(fPos) == 'n') {
			fPos++;
		}
		return JSTokenType.NUMBER;
	}

	/** Scans a quoted string; an unclosed string ends at the line end. */
	private void scanString(char quote) {
		int len = fSource.length();
		fPos++;
		while (fPos < len) {
			char c = fSource.charAt(fPos);
			// A backslash skips the next character, so an escaped quote does not close the string;
			// an overshoot past the end is clamped below.
			if (c == '\\') {
				fPos += 2;
			} else if (c == quote) {
				fPos++;
				return;
			} else if (c == '\n' || c == '\r') {
				return;
			} else {
				fPos++;
			}
		}
		fPos = Math.min(fPos, len);
	}

	/** Scans after an opening backquote up to the closing one, skipping ${...} parts. */
	private void scanTemplateRest() {
		int len = fSource.length();
		while (fPos < len) {
			char c = fSource.charAt(fPos);
			if (c == '\\') {
				fPos += 2;
			} else if (c == '`') {
				fPos++;
				return;
			} else if (c == '$' && fSource.startsWith("${", fPos)) { //$NON-NLS-1$
				fPos += 2;
				skipBraces();
			} else {
				fPos++;
			}
		}
		fPos = Math.min(fPos, len);
	}

	/** Skips to just after the brace that closes an already opened one. */
	private void skipBraces() {
		// Depth starts at 1 because the caller has already consumed '{': from "a{b}c}" the scan
		// ends after the last '}'.
		int depth = 1;
		int len = fSource.length();
		while (fPos < len && depth > 0) {
			char c = fSource.charAt(fPos);
			if (c == '"' || c == '\'') {
				scanString(c);
				continue;
			}
			if (c == '`') {
				fPos++;
				scanTemplateRest();
				continue;
			}
			// Braces inside strings and templates are never counted, because those are skipped
			// above.
			depth += c == '{' ? 1 : c == '}' ? -1 : 0;
			fPos++;
		}
	}

	private void scanRegex() {
		int len = fSource.length();
		// Inside [...] a slash does not close the regex, so /[/]/ is one token; the flag letters
		// after the closing slash are added.
		boolean inClass = false;
		fPos++;
		while (fPos < len) {
			char c = fSource.charAt(fPos);
			// An unclosed regex stops before the line break.
			if (c == '\n' || c == '\r') {
				return;
			}
			fPos++;
			if (c == '\\') {
				fPos++;
			} else if (c == '[') {
				inClass = true;
			} else if (c == ']') {
				inClass = false;
			} else if (c == '/' && !inClass) {
				break;
			}
		}
		while (fPos < len && Character.isLetter(fSource.charAt(fPos))) {
			fPos++;
		}
		fPos = Math.min(fPos, len);
	}

	/** Skips a JSX element with its nested elements and {...} expressions. */
	private void scanJsx() {
		// Depth is +1 for an opening tag, -1 for a closing tag and 0 for a self-closing tag, and
		// the scan returns at 0 or below: for <a><b/></a> the depths are 1, 1, 0.
		int len = fSource.length();
		int depth = 0;
		while (fPos < len) {
			char c = fSource.charAt(fPos);
			if (c == '{') {
				fPos++;
				skipBraces();
				continue;
			}
			if (c == '<') {
				boolean closing = fPos + 1 < len && fSource.charAt(fPos + 1) == '/';
				fPos++;
				// Inside a tag, quoted attribute values and {...} parts are skipped, so a '>'
				// inside them does not end the tag.
				while (fPos < len && fSource.charAt(fPos) != '>') {
					char d = fSource.charAt(fPos);
					if (d == '{') {
						fPos++;
						skipBraces();
					} else if (d == '"' || d == '\'') {
						scanString(d);
					} else {
						fPos++;
					}
				}
				// A '/' just before '>' marks a self-closing tag.
				boolean selfClosing = fSource.charAt(fPos - 1) == '/';
				fPos = Math.min(fPos + 1, len);
				depth += closing ? -1 : selfClosing ? 0 : 1;
				if (depth <= 0) {
					return;
				}
				continue;
			}
			fPos++;
		}
	}

	private JSTokenType scanPunctuator() {
		for (String p : PUNCTUATORS) {
			if (fSource.startsWith(p, fPos)) {
				// "?." followed by a digit is left as '?' so that a?.5:b scans as a conditional
				// with the number .5.
				if (p.equals("?.") && fPos + 2 < fSource.length() && Character.isDigit(fSource.charAt(fPos + 2))) { //$NON-NLS-1$
					continue;
				}
				fPos += p.length();
				return JSTokenType.get(p);
			}
		}
		// A single character falls back to its own token type, or to ERROR; one character is
		// always consumed, so scanning keeps moving forward.
		JSTokenType type = JSTokenType.get(String.valueOf(fSource.charAt(fPos)));
		fPos++;
		return type == null ? JSTokenType.ERROR : type;
	}
}
