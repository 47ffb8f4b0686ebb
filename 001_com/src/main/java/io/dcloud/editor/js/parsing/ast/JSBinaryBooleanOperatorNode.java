/*
 * Builds a comparison or logical expression node: both operands become children 0 and 1, and the
 * node type is looked up from the operator text.
 */
package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

import io.dcloud.parsing.ast.IParseNode;

/**
 * A comparison or logical binary operation; getOperator().value is the operator text.
 */
public class JSBinaryBooleanOperatorNode extends JSNode {

	private final Symbol fOperator;

	public JSBinaryBooleanOperatorNode(JSNode left, Symbol operator, JSNode right) {
		// For example "===" maps to type 30 and "&&" to 38, while unknown operator text gives type
		// 0.
		super(JSNode.operatorType(String.valueOf(operator.value)), left, right);
		fOperator = operator;
	}

	public IParseNode getLeftHandSide() {
		return getChild(0);
	}

	public IParseNode getRightHandSide() {
		return getChild(1);
	}

	public Symbol getOperator() {
		return fOperator;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
