package io.dcloud.editor.html.parsing.lexer;

import io.dcloud.editor.common.contentassist.LexemeProvider;
import io.dcloud.editor.html.HTMLTagScanner;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import org.eclipse.jface.text.IDocument;

/**
 * The lexemes of the tag that starts at the last '&lt;' at or before an offset, up to its '&gt;'.
 */
public class HTMLLexemeProvider extends LexemeProvider<HTMLTokenType> {

	public HTMLLexemeProvider(IDocument document, int offset, HTMLTagScanner scanner) {
		super(document, tagRange(document.get(), offset), scanner);
	}

	private static IRange tagRange(String s, int offset) {
		int start = Math.max(0, s.lastIndexOf('<', Math.min(offset, s.length() - 1)));
		int quote = 0;
		for (int i = start + 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quote != 0) {
				quote = c == quote ? 0 : quote;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>' || c == '<') {
				return new Range(start, c == '>' ? i : i - 1);
			}
		}
		return new Range(start, s.length() - 1);
	}
}
