package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * var, let or const statement: its declarations.
 */
public class JSVarNode extends JSNode {

	public JSVarNode(JSNode... children) {
		super((short) 64, children);
	}

	public IParseNode[] getDeclarations() {
		return getChildren();
	}
}
