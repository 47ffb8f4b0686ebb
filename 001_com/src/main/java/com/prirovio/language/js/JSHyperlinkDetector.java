/*
 * Resolves go-to-definition requests for JavaScript. gotoDefinitions parses the whole document
 * text, then processAST walks the tree with a JSHyperlinkCollector placed at the requested offset
 * and returns what it collects as an array, or null when nothing is found.
 */
package com.prirovio.language.js;

import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.parsing.ParserPoolFactory;
import io.dcloud.parsing.ast.IParseNode;

import java.util.Collection;

public class JSHyperlinkDetector implements IHyperlinkDetector{

	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
		Definition[] result = null;
		if(doc != null){
			IParseNode ast = null;
			try {
				ast = ParserPoolFactory.parse("com.aptana.contenttype.js", doc.get()).getRootNode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(ast instanceof JSParseRootNode) {
				result = processAST(doc, project, (JSParseRootNode)ast, offset);
			}
		}
		return result;
	}

	public Definition[] processAST(TextDocument doc, Project project, JSParseRootNode ast, int offset){
		// An offset past the tree's end is moved to the start of the last top-level child. For
		// example, offset 500 on a tree ending at 420 whose last statement starts at 400 becomes
		// 400; a tree with no children yields null.
		if (offset > ast.getEndingOffset())
		{
			if (ast.getLastChild() == null)
			{
				return null;
			}
			offset = ast.getLastChild().getStartingOffset();
		}
		JSHyperlinkCollector collector = new JSHyperlinkCollector(doc,project,ast,offset);
		ast.accept(collector);
		Collection<Definition> result = collector.getHyperlinks();
		// An empty collection is turned into null, not an empty array.
		return CollectionsUtil.isEmpty(result) ? null : result.toArray(new Definition[result.size()]);
	}

	
}
