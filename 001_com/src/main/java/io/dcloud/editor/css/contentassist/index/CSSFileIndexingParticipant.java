/*
 * Strips block comments from the contents, then gathers selector texts: from the rule nodes of a
 * CSSParser tree when buildAst is set, and from every run of text before a '{' when the parser is
 * off, throws or yields nothing. Each selector is scanned for .class and #id names, and the whole
 * text for hex colors after a colon; every hit is added with the project-relative path and the
 * document URI.
 */
package io.dcloud.editor.css.contentassist.index;

import io.dcloud.editor.css.parsing.CSSParser;
import io.dcloud.editor.css.parsing.ast.CSSRuleNode;
import io.dcloud.editor.css.parsing.ast.CSSSelectorNode;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.build.BuildContext;
import io.dcloud.parsing.ParseState;
import io.dcloud.parsing.ast.IParseNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Indexes the classes and ids of a style sheet's selectors ("css.class", "css.identifier",
 * valued by its project path) and its hex colors ("css.color"). Selectors come from the CSS
 * parser when the AST is built, else from the text.
 */
public class CSSFileIndexingParticipant implements IFileStoreIndexingParticipant {
	private static final Pattern SELECTOR = Pattern.compile("([^{};]+)\\{");
	/**
	 * A '.' or '#' and an identifier: group 1 picks the category, group 2 is the name, e.g.
	 * 'div.card#main' gives class card and identifier main.
	 */
	private static final Pattern NAME = Pattern.compile("([.#])(-?[_a-zA-Z][\\w-]*)");
	/**
	 * A color is taken only after a ':' or right after the previous match, within a run free of
	 * ';', '{' and '}'; exactly 3 or 6 hex digits followed by a word boundary, so #abcd is
	 * rejected.
	 */
	private static final Pattern COLOR = Pattern.compile("(?::|(?!^)\\G)[^;{}]*?(#(?:[0-9a-fA-F]{6}|[0-9a-fA-F]{3}))\\b");
	private boolean buildAst = true;

	/** Whether the selectors are read from the CSS parser. */
	public void setBuildAst(boolean flag) {
		this.buildAst = flag;
	}

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) {
		// Removing comments first keeps names and colors inside them out of both the regex
		// fallback and the color scan.
		String text = context.getContents().replaceAll("(?s)/\\*.*?\\*/", "");
		URI uri = context.getDocument().getURI();
		String doc = uri.toString();
		String rel = index.getRelativeDocumentPath(uri).toString();
		List<String> selectors = new ArrayList<String>();
		try {
			if (buildAst) {
				collect(new CSSParser().parse(new ParseState(text)).getRootNode(), selectors);
			}
		} catch (Exception e) {
			// Partial results of a failed parse are dropped so the regex pass starts from an empty
			// list.
			selectors.clear();
		}
		if (selectors.isEmpty()) {
			// Each run up to a '{' holding no '{', '}' or ';' counts as one selector list, e.g.
			// 'a, .b {' gives 'a, .b '.
			for (Matcher m = SELECTOR.matcher(text); m.find();) {
				selectors.add(m.group(1));
			}
		}
		for (String selector : selectors) {
			// Attribute brackets and quoted strings are cut out so that [href='a.b'] yields no
			// class b.
			for (Matcher m = NAME.matcher(selector.replaceAll("\\[[^\\]]*\\]|\"[^\"]*\"|'[^']*'", "")); m.find();) {
				index.addEntry(".".equals(m.group(1)) ? "css.class" : "css.identifier", m.group(2), rel, doc);
			}
		}
		for (Matcher m = COLOR.matcher(text); m.find();) {
			index.addEntry("css.color", m.group(1), rel, doc);
		}
	}

	private void collect(IParseNode node, List<String> selectors) {
		if (node instanceof CSSRuleNode) {
			for (CSSSelectorNode selector : ((CSSRuleNode) node).getSelectors()) {
				selectors.add(selector.getText());
			}
		}
		for (IParseNode child : node.getChildren()) {
			collect(child, selectors);
		}
	}
}
