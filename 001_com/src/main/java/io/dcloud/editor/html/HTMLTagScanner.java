package io.dcloud.editor.html;

import io.dcloud.editor.html.parsing.lexer.HTMLTokenType;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Scanner of the inside of a tag; each token's data is its HTMLTokenType. The first word after
 * '&lt;' is the tag name, a word after '=' an unquoted value, any other word an attribute name.
 */
public class HTMLTagScanner implements ITokenScanner {

	private final boolean fReturnWhitespace;
	private String fText = ""; //$NON-NLS-1$
	private int fBase;
	private int fPos;
	private int fTokenStart;
	private HTMLTokenType fLast;

	/** With returnWhitespace, runs of whitespace come back as whitespace tokens. */
	public HTMLTagScanner(boolean returnWhitespace) {
		fReturnWhitespace = returnWhitespace;
	}

	public void setRange(IDocument document, int offset, int length) {
		try {
			fText = document.get(offset, length);
		} catch (BadLocationException e) {
			fText = ""; //$NON-NLS-1$
		}
		fBase = offset;
		fPos = 0;
		fLast = null;
	}

	public IToken nextToken() {
		String s = fText;
		fTokenStart = fPos;
		if (fPos >= s.length()) {
			return Token.EOF;
		}
		char c = s.charAt(fPos);
		if (Character.isWhitespace(c)) {
			while (fPos < s.length() && Character.isWhitespace(s.charAt(fPos))) {
				fPos++;
			}
			return fReturnWhitespace ? Token.WHITESPACE : nextToken();
		}
		HTMLTokenType type;
		if (c == '<') {
			fPos += s.startsWith("</", fPos) ? 2 : 1; //$NON-NLS-1$
			type = HTMLTokenType.TAG_START;
		} else if (c == '>' || s.startsWith("/>", fPos)) { //$NON-NLS-1$
			fPos += c == '>' ? 1 : 2;
			type = HTMLTokenType.TAG_END;
		} else if (c == '=') {
			fPos++;
			type = HTMLTokenType.EQUAL;
		} else if (c == '"' || c == '\'') {
			int end = s.indexOf(c, fPos + 1);
			fPos = end < 0 ? s.length() : end + 1;
			type = c == '"' ? HTMLTokenType.DOUBLE_QUOTED_STRING : HTMLTokenType.SINGLE_QUOTED_STRING;
		} else {
			while (fPos < s.length() && "=<>\"' \t\r\n\f".indexOf(s.charAt(fPos)) < 0 && !s.startsWith("/>", fPos)) { //$NON-NLS-1$ //$NON-NLS-2$
				fPos++;
			}
			type = fLast == HTMLTokenType.TAG_START ? HTMLTokenType.TAG_NAME
					: fLast == HTMLTokenType.EQUAL ? HTMLTokenType.VALUE : HTMLTokenType.ATTRIBUTE;
		}
		fLast = type;
		return new Token(type);
	}

	public int getTokenOffset() {
		return fBase + fTokenStart;
	}

	public int getTokenLength() {
		return fPos - fTokenStart;
	}
}
