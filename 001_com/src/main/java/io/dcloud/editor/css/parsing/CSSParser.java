package io.dcloud.editor.css.parsing;

import io.dcloud.editor.css.parsing.ast.CSSCommentNode;
import io.dcloud.editor.css.parsing.ast.CSSDeclarationNode;
import io.dcloud.editor.css.parsing.ast.CSSFontFaceNode;
import io.dcloud.editor.css.parsing.ast.CSSKeyFramesNode;
import io.dcloud.editor.css.parsing.ast.CSSMediaNode;
import io.dcloud.editor.css.parsing.ast.CSSNode;
import io.dcloud.editor.css.parsing.ast.CSSPageNode;
import io.dcloud.editor.css.parsing.ast.CSSParseRootNode;
import io.dcloud.editor.css.parsing.ast.CSSRuleNode;
import io.dcloud.editor.css.parsing.ast.CSSSelectorNode;
import io.dcloud.parsing.IParseState;
import io.dcloud.parsing.IParser;
import io.dcloud.parsing.ParseResult;
import io.dcloud.parsing.ast.IParseNode;

import java.util.Locale;

/**
 * Tolerant CSS parser that also reads LESS and SCSS: nested rules, variables, line comments and
 * #{} / @{} interpolation. A statement ending in '{' is a rule or block at-rule, one ending in ';'
 * or '}' a declaration. Offsets are shifted by the state's starting offset, ends inclusive.
 */
public class CSSParser implements IParser {

	private String fSource;
	private int fOffset;
	private int fPos;

	/** Parses the state's source into a CSSParseRootNode; it does not throw on broken input. */
	public ParseResult parse(IParseState state) throws Exception {
		fSource = state.getSource();
		fOffset = state.getStartingOffset();
		fPos = 0;
		CSSParseRootNode root = new CSSParseRootNode();
		root.setLocation(fOffset, fOffset + fSource.length() - 1);
		parseStatements(root, false);
		return new ParseResult(root);
	}

	/** Adds statements to parent up to the '}' closing a nested block (left unread) or the end. */
	private void parseStatements(CSSNode parent, boolean nested) {
		String s = fSource;
		while (true) {
			while (fPos < s.length() && (Character.isWhitespace(s.charAt(fPos)) || s.charAt(fPos) == ';')) {
				fPos++;
			}
			if (fPos >= s.length()) {
				return;
			}
			if (s.charAt(fPos) == '}') {
				if (nested) {
					return;
				}
				fPos++;
			} else if (s.startsWith("/*", fPos) || s.startsWith("//", fPos)) { //$NON-NLS-1$ //$NON-NLS-2$
				int start = fPos;
				fPos = skipComment(fPos);
				parent.addChild(located(new CSSCommentNode(s.substring(start, fPos)), start, fPos - 1));
			} else {
				parseStatement(parent);
			}
		}
	}

	private void parseStatement(CSSNode parent) {
		String s = fSource;
		int start = fPos;
		int stop = scanPrelude(start);
		int last = stop - 1;
		while (last > start && Character.isWhitespace(s.charAt(last))) {
			last--;
		}
		String text = s.substring(start, last + 1);
		if (stop >= s.length() || s.charAt(stop) != '{') {
			fPos = stop < s.length() && s.charAt(stop) == ';' ? stop + 1 : stop;
			boolean atRule = text.startsWith("@") && !text.matches("@[\\w-]+\\s*:[\\s\\S]*"); //$NON-NLS-1$ //$NON-NLS-2$
			parent.addChild(located(atRule ? new CSSNode((short) 10, text) : new CSSDeclarationNode(text), start, last));
			return;
		}
		String name = text.startsWith("@") ? text.split("[\\s({]", 2)[0].toLowerCase(Locale.ENGLISH) : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CSSNode node;
		CSSNode body;
		if (name.equals("@media")) { //$NON-NLS-1$
			node = new CSSMediaNode(text);
			body = located(new CSSNode((short) 9, null), stop, stop);
			node.addChild(body);
		} else {
			node = name.equals("@page") ? new CSSPageNode(text) //$NON-NLS-1$
					: name.equals("@font-face") ? new CSSFontFaceNode(text) //$NON-NLS-1$
							: name.endsWith("keyframes") ? new CSSKeyFramesNode(text) //$NON-NLS-1$
									: name.length() > 0 ? new CSSNode((short) 10, text) : new CSSRuleNode(text);
			body = node;
			if (node instanceof CSSRuleNode) {
				addSelectors(node, start, last + 1);
			}
		}
		fPos = stop + 1;
		parseStatements(body, true);
		int end;
		if (fPos < s.length()) {
			end = fPos++;
		} else {
			IParseNode lastChild = body.getLastChild();
			end = lastChild == null ? stop : lastChild.getEndingOffset() - fOffset;
		}
		body.setLocation(body.getStartingOffset(), end + fOffset);
		parent.addChild(located(node, start, end));
	}

	/** Adds one selector node per top-level comma-separated part of [from, to). */
	private void addSelectors(CSSNode rule, int from, int to) {
		int depth = 0;
		int partStart = from;
		for (int i = from; i <= to; i++) {
			char c = i < to ? fSource.charAt(i) : ',';
			if (c == '(' || c == '[') {
				depth++;
			} else if ((c == ')' || c == ']') && depth > 0) {
				depth--;
			} else if (c == ',' && (depth == 0 || i == to)) {
				int a = partStart;
				int b = i - 1;
				while (a <= b && Character.isWhitespace(fSource.charAt(a))) {
					a++;
				}
				while (b >= a && Character.isWhitespace(fSource.charAt(b))) {
					b--;
				}
				if (a <= b) {
					rule.addChild(located(new CSSSelectorNode(fSource.substring(a, b + 1)), a, b));
				}
				partStart = i + 1;
			}
		}
	}

	/**
	 * Returns the position of the '{', ';' or '}' ending the statement at from, or the source
	 * length; strings, comments, brackets and interpolations are skipped.
	 */
	private int scanPrelude(int from) {
		String s = fSource;
		int depth = 0;
		int i = from;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '"' || c == '\'') {
				i++;
				while (i < s.length() && s.charAt(i) != c && s.charAt(i) != '\n') {
					i += s.charAt(i) == '\\' ? 2 : 1;
				}
				i++;
			} else if (s.startsWith("/*", i) || (depth == 0 && s.startsWith("//", i))) { //$NON-NLS-1$ //$NON-NLS-2$
				i = skipComment(i);
			} else if ((c == '#' || c == '@' || c == '$') && i + 1 < s.length() && s.charAt(i + 1) == '{') {
				int e = s.indexOf('}', i);
				i = e < 0 ? s.length() : e + 1;
			} else if (c == '(' || c == '[') {
				depth++;
				i++;
			} else if (c == ')' || c == ']') {
				depth = Math.max(0, depth - 1);
				i++;
			} else if (depth == 0 && (c == '{' || c == ';' || c == '}')) {
				return i;
			} else {
				i++;
			}
		}
		return s.length();
	}

	/** Returns the position after the block or line comment at from. */
	private int skipComment(int from) {
		boolean block = fSource.startsWith("/*", from); //$NON-NLS-1$
		int e = fSource.indexOf(block ? "*/" : "\n", from + 2); //$NON-NLS-1$ //$NON-NLS-2$
		return e < 0 ? fSource.length() : block ? e + 2 : e;
	}

	private <T extends CSSNode> T located(T node, int start, int end) {
		node.setLocation(start + fOffset, end + fOffset);
		return node;
	}
}
