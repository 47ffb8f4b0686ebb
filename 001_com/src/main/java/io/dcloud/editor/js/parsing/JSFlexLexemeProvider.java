/*
 * Adapts a beaver Scanner to the JFace ITokenScanner that the base LexemeProvider reads. Each
 * token's data is the JSParser.TYPES entry for the symbol id. Token offsets are shifted from
 * positions in the scanned slice to document offsets.
 */
package io.dcloud.editor.js.parsing;

import beaver.Scanner;
import beaver.Symbol;

import io.dcloud.editor.common.contentassist.LexemeProvider;
import io.dcloud.editor.js.parsing.lexer.JSTokenType;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * The JavaScript lexemes of a document range, read with a JSFlexScanner.
 */
public class JSFlexLexemeProvider extends LexemeProvider<JSTokenType> {

	public JSFlexLexemeProvider(IDocument document, IRange range, Scanner scanner) {
		super(document, range, adapt(scanner));
	}

	/** The lexemes from the start of the document to the end of the line holding offset. */
	public JSFlexLexemeProvider(IDocument document, int offset, Scanner scanner) {
		this(document, new Range(0, lineEnd(document, offset)), scanner);
	}

	private static int lineEnd(IDocument document, int offset) {
		try {
			// The offset is clamped into the document first. The result is the line's last
			// character: a line at 10 with length 5 ends at 14.
			IRegion line = document.getLineInformationOfOffset(Math.max(0, Math.min(offset, document.getLength())));
			return line.getOffset() + line.getLength() - 1;
		} catch (BadLocationException e) {
			// On a bad location the range runs to the last character of the document.
			return document.getLength() - 1;
		}
	}

	/** A token scanner over the symbols of scanner, whose tokens carry the JSTokenType as data. */
	private static ITokenScanner adapt(final Scanner scanner) {
		return new ITokenScanner() {
			private int fBase;
			private Symbol fSymbol;

			public void setRange(IDocument document, int offset, int length) {
				fBase = offset;
				// Only a JSFlexScanner is given the text, and only the requested slice of it, so
				// its symbol offsets start at 0 and fBase adds offset back.
				if (scanner instanceof JSFlexScanner) {
					try {
						((JSFlexScanner) scanner).setSource(document.get(offset, length));
					} catch (BadLocationException e) {
						((JSFlexScanner) scanner).setSource(""); //$NON-NLS-1$
					}
				}
			}

			public IToken nextToken() {
				try {
					fSymbol = scanner.nextToken();
				} catch (Exception e) {
					// Any scanner failure ends the token stream instead of propagating.
					return Token.EOF;
				}
				short id = fSymbol.getId();
				// Id 0 and ids outside TYPES also end the stream.
				return id == 0 || id < 0 || id >= JSParser.TYPES.length ? Token.EOF : new Token(JSParser.TYPES[id]);
			}

			public int getTokenOffset() {
				return fBase + fSymbol.getStart();
			}

			public int getTokenLength() {
				// Symbol ends are inclusive, hence the +1: a symbol from 4 to 6 is 3 characters
				// long.
				return fSymbol.getEnd() - fSymbol.getStart() + 1;
			}
		};
	}
}
