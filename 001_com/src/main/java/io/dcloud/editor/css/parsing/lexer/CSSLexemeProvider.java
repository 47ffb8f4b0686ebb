/*
 * Specializes LexemeProvider to CSSTokenType, the type CSSTokenScanner stores as each token's
 * data, and passes the document, inclusive range and scanner on unchanged.
 */
package io.dcloud.editor.css.parsing.lexer;

import io.dcloud.editor.common.contentassist.LexemeProvider;
import io.dcloud.editor.css.parsing.CSSTokenScanner;
import io.dcloud.parsing.lexer.IRange;

import org.eclipse.jface.text.IDocument;

/**
 * The CSS lexemes of a document range (inclusive end).
 */
public class CSSLexemeProvider extends LexemeProvider<CSSTokenType> {

	public CSSLexemeProvider(IDocument document, IRange range, CSSTokenScanner scanner) {
		super(document, range, scanner);
	}
}
