package io.dcloud.editor.js.parsing.ast;

import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSSymbolCollector;
import io.dcloud.parsing.ast.IParseRootNode;

import java.net.URI;

/**
 * Root of a JavaScript parse: the top-level statements, the source they came from and the scopes.
 */
public class JSParseRootNode extends JSNode implements IParseRootNode {

	private String fSource;
	private int fSourceOffset;
	private JSScope fGlobals;
	private boolean fSFC;
	private URI fURI;
	private JSCommentNode[] fComments = new JSCommentNode[0];

	public JSParseRootNode() {
		super((short) 112);
	}

	/** A root for source whose first character stands at the document offset sourceOffset. */
	public JSParseRootNode(String source, int sourceOffset) {
		this();
		fSource = source;
		fSourceOffset = sourceOffset;
	}

	/** The source between two document offsets (end inclusive), or null when outside it. */
	String getSource(int start, int end) {
		int s = start - fSourceOffset;
		int e = end - fSourceOffset + 1;
		return fSource != null && 0 <= s && s <= e && e <= fSource.length() ? fSource.substring(s, e) : null;
	}

	@Override
	public String toString() {
		return fSource != null ? fSource : super.toString();
	}

	@Override
	public void addOffset(int delta) {
		super.addOffset(delta);
		fSourceOffset += delta;
		for (JSCommentNode comment : fComments) {
			comment.addOffset(delta);
		}
	}

	/** The global scope, built on first use. */
	public JSScope getGlobals() {
		if (fGlobals == null) {
			fGlobals = new JSSymbolCollector(this).getScope();
		}
		return fGlobals;
	}

	/** The source's comments in source order; they are not among the children. */
	public JSCommentNode[] getCommentNodes() {
		return fComments;
	}

	public void setCommentNodes(JSCommentNode[] comments) {
		fComments = comments;
	}

	public boolean isSFC() {
		return fSFC;
	}

	public void setSFC(boolean sfc) {
		fSFC = sfc;
	}

	public void setURI(URI uri) {
		fURI = uri;
	}
}
