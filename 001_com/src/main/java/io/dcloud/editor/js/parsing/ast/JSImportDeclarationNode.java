package io.dcloud.editor.js.parsing.ast;

/**
 * import: the JSImportClauseNode (or the module string of a bare import), then the JSFromClauseNode.
 */
public class JSImportDeclarationNode extends JSNode {

	public JSImportDeclarationNode(JSNode... children) {
		super((short) 103, children);
	}

	/** The from clause, or null. */
	public JSNode getFromNode() {
		return getLastChild() instanceof JSFromClauseNode ? (JSNode) getLastChild() : null;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
