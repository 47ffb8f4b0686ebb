package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

import io.dcloud.parsing.ast.IParseNode;

/**
 * An assignment; the node type is 1 for = and another id for each compound operator.
 */
public class JSAssignmentNode extends JSNode {

	public JSAssignmentNode(JSNode left, Symbol operator, JSNode right) {
		super(JSNode.operatorType(String.valueOf(operator.value)), left, right);
	}

	public IParseNode getLeftHandSide() {
		return getChild(0);
	}

	public IParseNode getRightHandSide() {
		return getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
