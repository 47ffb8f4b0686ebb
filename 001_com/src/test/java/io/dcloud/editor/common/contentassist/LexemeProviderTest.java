/*
 * Checks lexeme providers that split jface Documents into typed lexemes and answer offset lookups:
 * exact, floor, ceiling, previous and next. css() builds a CSSLexemeProvider over the whole text,
 * with a scanner whose variable-word rule makes a word starting with a chosen prefix into one
 * token of a chosen type. The same scanner therefore serves "$" variables and "&" parent
 * references. The HTML test shows that an HTMLLexemeProvider built from an offset lexes only the
 * tag around that offset.
 */
package io.dcloud.editor.common.contentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.dcloud.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import io.dcloud.editor.css.parsing.CSSTokenScanner;
import io.dcloud.editor.css.parsing.lexer.CSSLexemeProvider;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.editor.html.HTMLTagScanner;
import io.dcloud.editor.html.parsing.lexer.HTMLLexemeProvider;
import io.dcloud.editor.html.parsing.lexer.HTMLTokenType;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;
import org.junit.Test;

public class LexemeProviderTest {

	private static CSSLexemeProvider css(String text, final char prefix, final CSSTokenType varType) {
		// The Range end is text.length() - 1, an inclusive last offset, so the whole text is
		// lexed.
		return new CSSLexemeProvider(new Document(text), new Range(0, text.length() - 1), new CSSTokenScanner() {
			@Override
			protected IRule createVarWordsRule() {
				return new WordRule(new IdentifierWithPrefixDetector(prefix), createToken(varType), true);
			}
		});
	}

	private static String describe(Lexeme<?> lexeme) {
		// Null is passed through as null so that lookups finding nothing can still be compared as
		// strings.
		return lexeme == null ? null : lexeme.getType() + " " + lexeme.getText();
	}

	@Test
	public void stylusLexemesAndLookups() {
		String text = "$color = red\nadd(a, b)\n  a + b\nbody\n  background url(\"x.png\") // c\n";
		CSSLexemeProvider p = css(text, '$', CSSTokenType.IDENTIFIER);
		Lexeme<CSSTokenType> color = p.getFirstLexeme();
		assertEquals("IDENTIFIER $color", describe(color));
		assertEquals("EQUAL =", describe(p.getNextLexeme(color.getEndingOffset())));
		assertEquals("EQUAL =", describe(p.getPreviousLexeme(text.indexOf("ed"))));
		// This offset is the space between "$color" and "=", which no lexeme covers, so the exact
		// lookup returns null; getPreviousLexeme from inside "red", by contrast, returns the "=".
		assertNull(p.getLexemeFromOffset(text.indexOf(" =")));
		// fnLineEnd is the newline after "add(a, b)"; the floor lookup there finds "(a, b)" lexed
		// as one FUNCTION lexeme, separate from the IDENTIFIER "add".
		int fnLineEnd = text.indexOf("\n  a");
		assertEquals("FUNCTION (a, b)", describe(p.getFloorLexeme(fnLineEnd)));
		assertEquals("IDENTIFIER add", describe(p.getPreviousLexeme(fnLineEnd - 1)));
		// One past the newline is the indent before "a", so the ceiling lookup skips forward to
		// the identifier "a".
		assertEquals("IDENTIFIER a", describe(p.getCeilingLexeme(fnLineEnd + 1)));
		assertEquals("URL url(\"x.png\")", describe(p.getLexemeFromOffset(text.indexOf("x.png"))));
		// trim drops any trailing whitespace the last comment lexeme takes in, so only "// c" is
		// compared.
		assertEquals("COMMENT // c", describe(p.getLexeme(p.size() - 1)).trim());
		assertSame(color, p.getLexemeFromOffset(0));
		// With "&" as the prefix and CLASS as the type, "&:hover" splits into "&", ":" and
		// "hover", while "&-x" stays one CLASS lexeme at index 4, after "{" at index 3.
		CSSLexemeProvider less = css("&:hover { &-x: 1 }", '&', CSSTokenType.CLASS);
		assertEquals("CLASS & COLON : IDENTIFIER hover", describe(less.getLexeme(0)) + " " + describe(less.getLexeme(1)) + " "
				+ describe(less.getLexeme(2)));
		assertEquals("CLASS &-x", describe(less.getLexeme(4)));
	}

	@Test
	public void htmlTagLexemesAroundAnOffset() {
		String text = "<div>x</div><p class=\"a\" style='font-family: x' hidden>t</p>";
		int offset = text.indexOf("family");
		// Index 0 is the "<" of the p tag, not of the earlier div, and the last lexeme is that
		// tag's ">": only the tag containing the offset is lexed.
		HTMLLexemeProvider p = new HTMLLexemeProvider(new Document(text), offset, new HTMLTagScanner(false));
		assertEquals("TAG_START < TAG_NAME p", describe(p.getLexeme(0)) + " " + describe(p.getLexeme(1)));
		// The offset lies inside the single-quoted value, so the floor index is that whole string
		// lexeme; two back, past the EQUAL, is the attribute name.
		int index = p.getLexemeFloorIndex(offset);
		assertEquals("SINGLE_QUOTED_STRING 'font-family: x'", describe(p.getLexeme(index)));
		assertEquals("ATTRIBUTE style", describe(p.getLexeme(index - 2)));
		assertEquals(HTMLTokenType.EQUAL, p.getPreviousLexeme(offset).getType());
		assertEquals("TAG_END >", describe(p.getLexeme(p.size() - 1)));
	}
}
