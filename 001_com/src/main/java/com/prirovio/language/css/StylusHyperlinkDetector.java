/*
 * Finds go-to-definition targets in Stylus stylesheets. It lexes the whole document with a CSS
 * scanner that also reads `$`-prefixed words as identifiers, then finds the token at the cursor.
 * It scans the tokens in document order for the first one with the same text that is followed by
 * `=` or a function token and then by at least one more token. On a match it returns a single
 * Definition linking the cursor token to that token; otherwise it falls back to the inherited id
 * lookup.
 */
package com.prirovio.language.css;

import com.prirovio.core.utils.FileUtil;
import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import io.dcloud.editor.css.parsing.CSSTokenScanner;
import io.dcloud.editor.css.parsing.lexer.CSSLexemeProvider;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;

public class StylusHyperlinkDetector extends CSSHyperlinkDetector{

	@Override
	public Definition[] gotoDefinitions(TextDocument textdoc, int offset,
			Project project) {
		// The range end is `length()-1`, so it is treated as an inclusive last offset; the
		// anonymous scanner only swaps in a `$`-prefix identifier rule.
		CSSLexemeProvider lexemeProvider = new CSSLexemeProvider(textdoc.asJFaceDocument(), new Range(0,textdoc.length()-1),
				new CSSTokenScanner() {

					@Override
					protected IRule createVarWordsRule() {
						WordRule varRule = new WordRule(new IdentifierWithPrefixDetector('$'),
								createToken(CSSTokenType.IDENTIFIER), true);
						return varRule;
					}
				});
		Lexeme<CSSTokenType> curLexeme = lexemeProvider.getLexemeFromOffset(offset);
		if(curLexeme == null){
			return null;
		}
		if(curLexeme.getType() == CSSTokenType.FUNCTION || curLexeme.getType() == CSSTokenType.URL){
			// The inner range skips 4 characters for URL tokens (past `url(`) and 1 for function
			// tokens, and stops one character before the end; e.g. a URL token spanning 10..20 is
			// re-lexed over 14..19.
			int fnStart = curLexeme.getType() == CSSTokenType.URL ? curLexeme.getStartingOffset()+4 : curLexeme.getStartingOffset()+1;
			int fnEnd = curLexeme.getEndingOffset()-1;
			CSSLexemeProvider fnLexeme = new CSSLexemeProvider(textdoc.asJFaceDocument(), new Range(fnStart,fnEnd),
					new CSSTokenScanner() {

						@Override
						protected IRule createVarWordsRule() {
							WordRule varRule = new WordRule(new IdentifierWithPrefixDetector('$'),
									createToken(CSSTokenType.IDENTIFIER), true);
							return varRule;
						}
					});
			// The cursor token is replaced by the token inside the parentheses, so the search
			// below matches the argument rather than the whole call.
			curLexeme = fnLexeme.getLexemeFromOffset(offset);
			if(curLexeme ==null)
				return null;
		}
		// Quoted strings never resolve and return null without trying the inherited lookup.
		if(curLexeme.getType() == CSSTokenType.DOUBLE_QUOTED_STRING || curLexeme.getType()== CSSTokenType.SINGLE_QUOTED_STRING){
	    	return null;
	    }
		
		Lexeme<CSSTokenType> lexeme = lexemeProvider.getFirstLexeme();
		
		while (lexeme != null) {
			Lexeme<CSSTokenType> nextLexeme = lexemeProvider
			.getNextLexeme(lexeme.getEndingOffset());
			// The assignment pattern is: name token, then `=` or a function token, then any
			// further token.
			if(nextLexeme != null && (nextLexeme.getType() == CSSTokenType.EQUAL || nextLexeme.getType() == CSSTokenType.FUNCTION)){
				nextLexeme = lexemeProvider
				.getNextLexeme(nextLexeme.getEndingOffset());
				if (nextLexeme != null) {
					if(lexeme.getText().equals(curLexeme.getText())){
						Definition d = new Definition();
						d.startOffset = curLexeme.getStartingOffset();
						// The ending offsets are inclusive, so +1 turns them into exclusive ends.
						d.endOffset = curLexeme.getEndingOffset()+1;
						d.filePath = FileUtil.ajust(textdoc.getURI().toString());
						d.targetStartOffset = lexeme.getStartingOffset();
						d.targetEndOffset = lexeme.getEndingOffset()+1;
						return new Definition[]{d};
					}
				}
			}
			// When the pattern matched but the names differed, scanning resumes at the token after
			// the operator, skipping the operator itself.
			lexeme = nextLexeme;
		}
		return super.gotoIdDefinitions(textdoc, offset, project);
	}

}
