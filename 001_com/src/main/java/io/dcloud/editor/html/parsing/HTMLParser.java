package io.dcloud.editor.html.parsing;

import io.dcloud.editor.css.parsing.CSSParser;
import io.dcloud.editor.html.parsing.ast.HTMLCommentNode;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;
import io.dcloud.editor.html.parsing.ast.HTMLTextNode;
import io.dcloud.parsing.IParseState;
import io.dcloud.parsing.IParser;
import io.dcloud.parsing.ParseResult;
import io.dcloud.parsing.ParseState;
import io.dcloud.parsing.ParserPoolFactory;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.ParseNode;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Tolerant HTML parser. The tree keeps the source order and invents no element: unclosed elements
 * end where an ancestor's end tag or the source ends, stray end tags are dropped, DOCTYPE, CDATA and
 * &lt;? ?&gt; / &lt;% %&gt; sections give no node. Offsets are shifted by the state's starting offset.
 */
public class HTMLParser implements IParser {

	private static final Set<String> VOID = new HashSet<String>(Arrays.asList("area", "base", "br", "col", "embed", //$NON-NLS-1$
			"hr", "img", "input", "keygen", "link", "meta", "param", "source", "track", "wbr")); //$NON-NLS-1$
	/** Elements whose start tag closes an open sibling of the same name. */
	private static final Set<String> AUTO_CLOSED = new HashSet<String>(Arrays.asList("p", "li", "option", "tr", "td", //$NON-NLS-1$
			"th", "dt", "dd")); //$NON-NLS-1$
	/** Elements whose start tag closes an open p. */
	private static final Set<String> P_CLOSERS = new HashSet<String>(Arrays.asList("address", "article", "aside", //$NON-NLS-1$
			"blockquote", "div", "dl", "fieldset", "footer", "form", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hr", //$NON-NLS-1$
			"main", "nav", "ol", "p", "pre", "section", "table", "ul")); //$NON-NLS-1$

	private String fSource;
	private int fOffset;
	private boolean fNested;
	private final List<ParseNode> fStack = new ArrayList<ParseNode>();

	/** Parses the state's source into an HTMLParseRootNode. */
	public ParseResult parse(IParseState state) throws Exception {
		fSource = state.getSource();
		fOffset = state.getStartingOffset();
		fNested = !(state instanceof HTMLParseState) || ((HTMLParseState) state).isParseNestedLanguage();
		HTMLParseRootNode root = new HTMLParseRootNode();
		root.setLocation(fOffset, fOffset + fSource.length() - 1);
		fStack.clear();
		fStack.add(root);
		String s = fSource;
		int len = s.length();
		int pos = 0;
		int textStart = 0;
		while (pos < len) {
			char c = s.charAt(pos);
			if (c == '{' && s.startsWith("{{", pos)) { //$NON-NLS-1$
				// a template expression may hold '<' and '>'
				int e = s.indexOf("}}", pos + 2); //$NON-NLS-1$
				pos = e < 0 ? pos + 2 : e + 2;
				continue;
			}
			char n = pos + 1 < len ? s.charAt(pos + 1) : ' ';
			boolean endTag = n == '/' && pos + 2 < len && Character.isLetter(s.charAt(pos + 2));
			if (c != '<' || !(Character.isLetter(n) || endTag || n == '!' || n == '?' || n == '%')) {
				pos++;
				continue;
			}
			addText(top(), textStart, pos);
			if (s.startsWith("<!--", pos)) { //$NON-NLS-1$
				int e = s.indexOf("-->", pos + 4); //$NON-NLS-1$
				int end = e < 0 ? len - 1 : e + 2;
				HTMLCommentNode comment = new HTMLCommentNode(s.substring(pos, end + 1));
				comment.setLocation(pos + fOffset, end + fOffset);
				top().addChild(comment);
				pos = end + 1;
			} else if (n == '!' || n == '?' || n == '%') {
				int e = n == '!' ? s.indexOf('>', pos) : s.indexOf(n + ">", pos + 2); //$NON-NLS-1$
				pos = e < 0 ? len : e + (n == '!' ? 1 : 2);
			} else if (endTag) {
				pos = parseEndTag(pos);
			} else {
				pos = parseStartTag(pos);
			}
			textStart = pos;
		}
		addText(top(), textStart, len);
		while (fStack.size() > 1) {
			closeImplicitly();
		}
		return new ParseResult(root);
	}

	private ParseNode top() {
		return fStack.get(fStack.size() - 1);
	}

	private void addText(ParseNode parent, int from, int to) {
		if (from < to) {
			HTMLTextNode text = new HTMLTextNode(fSource.substring(from, to));
			text.setLocation(from + fOffset, to - 1 + fOffset);
			parent.addChild(text);
		}
	}

	/** Pops the top element, which had no end tag: it ends with its start tag or its last child. */
	private void closeImplicitly() {
		ParseNode node = fStack.remove(fStack.size() - 1);
		IParseNode last = node.getLastChild();
		if (last != null && last.getEndingOffset() > node.getEndingOffset()) {
			node.setLocation(node.getStartingOffset(), last.getEndingOffset());
		}
	}

	/** Closes the innermost open element of that name and those inside it; returns the next position. */
	private int parseEndTag(int pos) {
		String s = fSource;
		int nameEnd = pos + 2;
		while (nameEnd < s.length() && !Character.isWhitespace(s.charAt(nameEnd)) && s.charAt(nameEnd) != '>') {
			nameEnd++;
		}
		String name = s.substring(pos + 2, nameEnd);
		int gt = s.indexOf('>', nameEnd);
		int end = gt < 0 ? s.length() - 1 : gt;
		for (int i = fStack.size() - 1; i > 0; i--) {
			if (((HTMLElementNode) fStack.get(i)).getName().equalsIgnoreCase(name)) {
				while (fStack.size() > i + 1) {
					closeImplicitly();
				}
				ParseNode node = fStack.remove(i);
				node.setLocation(node.getStartingOffset(), end + fOffset);
				break;
			}
		}
		return end + 1;
	}

	/** Reads a start tag with its attributes (and a raw-text body); returns the next position. */
	private int parseStartTag(int pos) {
		String s = fSource;
		int len = s.length();
		int p = pos + 1;
		while (p < len && !Character.isWhitespace(s.charAt(p)) && "></".indexOf(s.charAt(p)) < 0) { //$NON-NLS-1$
			p++;
		}
		String name = s.substring(pos + 1, p);
		String lower = name.toLowerCase(Locale.ENGLISH);
		boolean raw = lower.equals("script") || lower.equals("style"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLElementNode element = raw ? new HTMLSpecialNode(name, pos + 1 + fOffset)
				: new HTMLElementNode(name, pos + 1 + fOffset);
		boolean selfClosed = false;
		int tagEnd = len - 1;
		while (p < len) {
			char c = s.charAt(p);
			if (Character.isWhitespace(c)) {
				p++;
			} else if (c == '>') {
				tagEnd = p;
				break;
			} else if (c == '/') {
				if (p + 1 < len && s.charAt(p + 1) == '>') {
					selfClosed = true;
					tagEnd = p + 1;
					break;
				}
				p++;
			} else if (c == '<') {
				// unclosed start tag: the next tag begins here
				tagEnd = p - 1;
				break;
			} else {
				p = parseAttribute(element, p);
			}
		}
		String open = fStack.size() > 1 ? ((HTMLElementNode) top()).getName().toLowerCase(Locale.ENGLISH) : ""; //$NON-NLS-1$
		if (open.equals(lower) && AUTO_CLOSED.contains(lower) || open.equals("p") && P_CLOSERS.contains(lower)) { //$NON-NLS-1$
			closeImplicitly();
		}
		element.setLocation(pos + fOffset, tagEnd + fOffset);
		top().addChild(element);
		boolean isVoid = VOID.contains(lower) && (name.equals(lower) || name.equals(name.toUpperCase(Locale.ENGLISH)));
		if (selfClosed || isVoid || tagEnd >= len - 1) {
			return tagEnd + 1;
		}
		if (!raw) {
			fStack.add(element);
			return tagEnd + 1;
		}
		int close = tagEnd + 1;
		while ((close = s.indexOf("</", close)) >= 0 && !s.regionMatches(true, close + 2, lower, 0, lower.length())) { //$NON-NLS-1$
			close += 2;
		}
		int bodyEnd = close < 0 ? len : close;
		addBody((HTMLSpecialNode) element, tagEnd + 1, bodyEnd);
		int gt = close < 0 ? -1 : s.indexOf('>', close);
		int end = close < 0 ? len - 1 : gt < 0 ? len - 1 : gt;
		element.setLocation(pos + fOffset, end + fOffset);
		return end + 1;
	}

	/** Reads one attribute at p; returns the position after it. */
	private int parseAttribute(HTMLElementNode element, int p) {
		String s = fSource;
		int len = s.length();
		int start = p;
		while (p < len && "=>/< \t\r\n\f".indexOf(s.charAt(p)) < 0) { //$NON-NLS-1$
			p++;
		}
		if (p == start) {
			// a lone '=' or similar
			return p + 1;
		}
		String name = s.substring(start, p);
		int q = p;
		while (q < len && Character.isWhitespace(s.charAt(q))) {
			q++;
		}
		if (q >= len || s.charAt(q) != '=') {
			element.addAttribute(name, "", new Range(p + fOffset, p - 1 + fOffset)); //$NON-NLS-1$
			return p;
		}
		q++;
		while (q < len && Character.isWhitespace(s.charAt(q))) {
			q++;
		}
		if (q >= len) {
			element.addAttribute(name, "", new Range(q + fOffset, q - 1 + fOffset)); //$NON-NLS-1$
			return q;
		}
		char quote = s.charAt(q);
		if (quote == '"' || quote == '\'') {
			int e = s.indexOf(quote, q + 1);
			int end = e < 0 ? len - 1 : e;
			element.addAttribute(name, s.substring(q + 1, e < 0 ? len : e), new Range(q + fOffset, end + fOffset));
			return end + 1;
		}
		int e = q;
		while (e < len && !Character.isWhitespace(s.charAt(e)) && s.charAt(e) != '>') {
			e++;
		}
		element.addAttribute(name, s.substring(q, e), new Range(q + fOffset, e - 1 + fOffset));
		return e;
	}

	/**
	 * Adds the body of a script or style element: a JS or CSS parse tree when nested languages are
	 * on and the parse succeeds, else a text node. An empty body adds nothing.
	 */
	private void addBody(HTMLSpecialNode element, int from, int to) {
		if (from >= to) {
			return;
		}
		String body = fSource.substring(from, to);
		IParseNode child = null;
		if (fNested) {
			try {
				ParseResult result = "style".equalsIgnoreCase(element.getName()) //$NON-NLS-1$
						? new CSSParser().parse(new ParseState(body, from + fOffset))
						: ParserPoolFactory.parse("com.aptana.contenttype.js", body, from + fOffset); //$NON-NLS-1$
				child = result == null ? null : result.getRootNode();
			} catch (Exception e) {
				// e.g. a TypeScript body: kept as text
			}
		}
		if (child == null) {
			HTMLTextNode text = new HTMLTextNode(body);
			text.setLocation(from + fOffset, to - 1 + fOffset);
			child = text;
		}
		element.addChild(child);
	}
}
