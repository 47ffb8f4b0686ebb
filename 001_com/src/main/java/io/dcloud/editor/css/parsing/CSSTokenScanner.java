/*
 * Builds one ordered rule list in the constructor; RuleBasedScanner tries the rules in that order
 * at each position and takes the first that does not return UNDEFINED, so the order settles
 * overlaps such as '.5' versus '.a' or url( versus (. createVarWordsRule() is called from this
 * constructor, before a subclass's own fields are set, so an override must not depend on them. Any
 * character no rule claims becomes a single OTHER token.
 */
package io.dcloud.editor.css.parsing;

import io.dcloud.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Rule-based scanner of CSS and its dialects; each token's data is its CSSTokenType. Subclasses add
 * a dialect's variable words through createVarWordsRule(), which is tried before the common rules.
 */
public class CSSTokenScanner extends RuleBasedScanner {

	public CSSTokenScanner() {
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new WhitespaceRule(new IWhitespaceDetector() {
			public boolean isWhitespace(char c) {
				return Character.isWhitespace(c);
			}
		}));
		// The final true lets a comment left open at end of input still be a COMMENT.
		rules.add(new MultiLineRule("/*", "*/", createToken(CSSTokenType.COMMENT), (char) 0, true)); //$NON-NLS-1$ //$NON-NLS-2$
		// Because url( is matched as a whole from its 'u', a '//' inside a URL never reaches this
		// rule.
		rules.add(new EndOfLineRule("//", createToken(CSSTokenType.COMMENT))); //$NON-NLS-1$
		// The true flag makes a string left open at end of input still a string token.
		rules.add(new SingleLineRule("\"", "\"", createToken(CSSTokenType.DOUBLE_QUOTED_STRING), '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new SingleLineRule("'", "'", createToken(CSSTokenType.SINGLE_QUOTED_STRING), '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
		IRule varRule = createVarWordsRule();
		if (varRule != null) {
			rules.add(varRule);
		}
		// url( precedes the plain '(' group so url(...) becomes URL, not FUNCTION; a function name
		// such as rgb is read by the identifier rule and only its '(...)' by the FUNCTION group.
		rules.add(new GroupRule("url(", createToken(CSSTokenType.URL))); //$NON-NLS-1$
		rules.add(new GroupRule("(", createToken(CSSTokenType.FUNCTION))); //$NON-NLS-1$
		// AT_RULE is the default for any @word; the true flag ignores case in the word lookup, so
		// @IMPORT also gives IMPORT.
		WordRule atRule = new WordRule(new IdentifierWithPrefixDetector('@'), createToken(CSSTokenType.AT_RULE), true);
		atRule.addWord("@import", createToken(CSSTokenType.IMPORT)); //$NON-NLS-1$
		rules.add(atRule);
		// Ids and hex colors alike become HASH, e.g. #fff and #main.
		rules.add(new WordRule(new IdentifierWithPrefixDetector('#'), createToken(CSSTokenType.HASH)));
		// Placed before the '.' rule so '.5' reads as a number while '.a' falls through to CLASS,
		// and before the identifier rule so '-5px' is a number while '-webkit' is an identifier.
		rules.add(new NumberRule(createToken(CSSTokenType.NUMBER)));
		rules.add(new WordRule(new IdentifierWithPrefixDetector('.'), createToken(CSSTokenType.CLASS)));
		rules.add(new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '-' || c == '_';
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '-' || c == '_';
			}
		}, createToken(CSSTokenType.IDENTIFIER)));
		rules.add(new IRule() {
			public IToken evaluate(ICharacterScanner scanner) {
				// The index in this string picks the token type from the array below, '{' giving
				// LCURLY through '=' giving EQUAL; read() returns an int, so EOF gives -1 and is
				// unread.
				int index = "{}:;,=".indexOf(scanner.read()); //$NON-NLS-1$
				if (index < 0) {
					scanner.unread();
					return Token.UNDEFINED;
				}
				return createToken(new CSSTokenType[] { CSSTokenType.LCURLY, CSSTokenType.RCURLY, CSSTokenType.COLON,
						CSSTokenType.SEMICOLON, CSSTokenType.COMMA, CSSTokenType.EQUAL }[index]);
			}
		});
		setRules(rules.toArray(new IRule[rules.size()]));
		setDefaultReturnToken(createToken(CSSTokenType.OTHER));
	}

	/** An extra rule for a dialect's variable words, or null. */
	protected IRule createVarWordsRule() {
		return null;
	}

	/** A token whose data is the type. */
	protected IToken createToken(CSSTokenType type) {
		return new Token(type);
	}

	/**
	 * Reads an opening text (matched ignoring case) and everything up to its balanced ')', stopping
	 * before a '{' or '}' when unbalanced.
	 */
	private static class GroupRule implements IRule {

		private final String fOpen;
		private final IToken fToken;

		GroupRule(String open, IToken token) {
			fOpen = open;
			fToken = token;
		}

		public IToken evaluate(ICharacterScanner scanner) {
			for (int i = 0; i < fOpen.length(); i++) {
				// Only the input is lower-cased, so the open text must be written in lower case;
				// on a mismatch all i+1 characters read are unread, returning the scanner to its
				// start.
				if (Character.toLowerCase(scanner.read()) != fOpen.charAt(i)) {
					for (int j = 0; j <= i; j++) {
						scanner.unread();
					}
					return Token.UNDEFINED;
				}
			}
			// Depth 1 stands for the '(' that ends the open text.
			int depth = 1;
			int quote = 0;
			while (depth > 0) {
				int c = scanner.read();
				// EOF or an unquoted brace ends the group early and is unread, so a missing ')'
				// cannot swallow the next block: 'url(a.png {' stops before '{'.
				if (c == ICharacterScanner.EOF || (quote == 0 && (c == '{' || c == '}'))) {
					scanner.unread();
					break;
				} else if (quote != 0) {
					// Inside quotes only the same quote character closes the string and brackets
					// leave depth alone, e.g. url("a)b") ends at the last ')'.
					quote = c == quote ? 0 : quote;
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				}
			}
			return fToken;
		}
	}

	/** Reads a number with an optional minus sign and unit, such as 1.5em, -.5 or 50%. */
	private static class NumberRule implements IRule {

		private final IToken fToken;

		NumberRule(IToken token) {
			fToken = token;
		}

		public IToken evaluate(ICharacterScanner scanner) {
			// Counts every character consumed so a failed match can unread exactly that many.
			int read = 1;
			int c = scanner.read();
			if (c == '-') {
				c = scanner.read();
				read++;
			}
			boolean digit = false;
			while (c == '.' || (c >= '0' && c <= '9')) {
				// Only a digit sets the flag, so '.', '-' or '-.' alone are rejected; several
				// dots, as in 1.2.3, still make one token.
				digit |= c != '.';
				c = scanner.read();
				read++;
			}
			if (!digit) {
				for (; read > 0; read--) {
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
			// The unit is any run of letters or '%', e.g. 12px or 50%; the character after the
			// token has already been read and is unread below.
			while (Character.isLetter(c) || c == '%') {
				c = scanner.read();
			}
			scanner.unread();
			return fToken;
		}
	}
}
