/*
 * Splits JavaScript text into comment and code partitions for the editor. connect hands the
 * inherited helper a fresh Scanner and the type names. The scanner then returns one token per run,
 * moving the pos, end and text fields it inherits.
 */
package com.prirovio.language.js;

import com.prirovio.language.CommonDocumentProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Partitions a JavaScript document into "/** *&#47;" doc comments "__js_sdoc_comment", other block
 * comments "__js_multiline_comment", line comments "__js_singleline_comment" and code
 * "__js_default". Comment marks inside string literals are code.
 */
public class JSDocumentProvider extends CommonDocumentProvider {
	/**
	 * Every token type the Scanner returns is one of these four names.
	 */
	public static final String[] TYPES = { "__js_default", "__js_sdoc_comment", "__js_multiline_comment", "__js_singleline_comment" };

	@Override
	public void connect(IDocument document) {
		connect(document, new Scanner(), TYPES);
	}

	/** Splits the text into the partitions above. */
	static class Scanner extends PartitionScanner {

		@Override
		public IToken nextToken() {
			// Each token starts where the last one ended, so the partitions cover the range with
			// no gaps.
			tokenOffset = pos;
			if (pos >= end) {
				return Token.EOF;
			}
			if (text.startsWith("/*", pos)) {
				int close = text.indexOf("*/", pos + 2);
				String type = text.startsWith("/**", pos) && close != pos + 2 ? "__js_sdoc_comment" : "__js_multiline_comment";
				// An unclosed comment runs to the end of the range.
				pos = close < 0 ? end : Math.min(close + 2, end);
				return new Token(type);
			}
			if (text.startsWith("//", pos)) {
				int eol = text.indexOf('\n', pos);
				// The newline is left out, so it starts the next code partition.
				pos = eol < 0 ? end : Math.min(eol, end);
				return new Token("__js_singleline_comment");
			}
			while (pos < end && !text.startsWith("/*", pos) && !text.startsWith("//", pos)) {
				char c = text.charAt(pos++);
				if (c == '"' || c == '\'' || c == '`') {
					// Quoted strings stop at a newline but template literals may span lines. A
					// backslash skips the next char, so an escaped quote does not end the string.
					while (pos < end && text.charAt(pos) != c && (c == '`' || text.charAt(pos) != '\n')) {
						pos += text.charAt(pos) == '\\' ? 2 : 1;
					}
					pos = Math.min(pos + 1, end);
				}
			}
			return new Token("__js_default");
		}
	}
}
