package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * return; its expression is an empty node for a bare return.
 */
public class JSReturnNode extends JSNode {

	public JSReturnNode(JSNode expression) {
		super((short) 90, expression);
	}

	public IParseNode getExpression() {
		return getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
