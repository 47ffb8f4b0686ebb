/*
 * Resolves go-to-definition for the name at an offset. collect takes the identifier node there and
 * widens it to the whole property access when it is the member name. JSNodeHyperlinkInferrer then
 * finds target nodes, grouped by file URI. Each target becomes a Definition whose source span is
 * the identifier and whose target span is the found node. The list is built on the first
 * getHyperlinks call and cached.
 */
package com.prirovio.language.js;

import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Finds the definitions of the name at an offset: the identifier there, or the member it names
 * in a property access, is resolved with JSNodeHyperlinkInferrer.
 */
public class JSHyperlinkCollector extends JSTreeWalker {

	private final TextDocument fDocument;
	private final Project fProject;
	private final JSParseRootNode fAst;
	private final int fOffset;
	/** 0 default, 1 a class binding, where object keys are class names, not script names. */
	private int fNodeType;
	private Collection<Definition> fHyperlinks;

	public JSHyperlinkCollector(TextDocument doc, Project project, JSParseRootNode ast, int offset) {
		fDocument = doc;
		fProject = project;
		fAst = ast;
		fOffset = offset;
	}

	/**
	 * Must be set before the first getHyperlinks call, since the result is cached after that.
	 */
	public void setNodeType(int t) {
		fNodeType = t;
	}

	/**
	 * Overridden empty so the walker does not descend into children; the work is done in collect.
	 */
	@Override
	protected void visitChildren(JSNode node) {
	}

	/**
	 * The definitions found; empty when the offset is on no resolvable name.
	 */
	public Collection<Definition> getHyperlinks() {
		if (fHyperlinks == null) {
			fHyperlinks = collect();
		}
		return fHyperlinks;
	}

	private Collection<Definition> collect() {
		List<Definition> result = new ArrayList<Definition>();
		IParseNode node = fAst.getNodeAtOffset(fOffset);
		// Only identifiers link; an offset on any other node gives an empty result.
		if (!(node instanceof JSIdentifierNode)) {
			return result;
		}
		IParseNode parent = node.getParent();
		if (fNodeType == 1 && parent instanceof JSNameValuePairNode && parent.getFirstChild() == node) {
			return result;
		}
		// For a.b with the offset on b, the whole property access is inferred, so b resolves as a
		// member of a's type rather than as a free name.
		JSNode target = parent instanceof JSGetPropertyNode && parent.getLastChild() == node ? (JSNode) parent : (JSNode) node;
		JSNodeHyperlinkInferrer inferrer = new JSNodeHyperlinkInferrer(fProject, fDocument.getURI(), fProject.getIndex(), fAst.getGlobals());
		inferrer.visit(target);
		for (Map.Entry<String, List<JSNode>> entry : inferrer.getTargetNodes().entrySet()) {
			// Keys are file URIs made into absolute paths; URI.create throws on a malformed key,
			// and File throws for a URI that is not an absolute file URI.
			String path = new File(URI.create(entry.getKey())).getAbsolutePath();
			for (JSNode value : entry.getValue()) {
				Definition def = new Definition();
				def.filePath = path;
				def.startOffset = node.getStartingOffset();
				// Ending offsets are inclusive, hence + 1 for an exclusive end: an identifier at
				// 10..12 gives 10 to 13.
				def.endOffset = node.getEndingOffset() + 1;
				def.targetStartOffset = value.getStartingOffset();
				def.targetEndOffset = value.getEndingOffset() + 1;
				def.searchText = node.getText();
				result.add(def);
			}
		}
		return result;
	}
}
