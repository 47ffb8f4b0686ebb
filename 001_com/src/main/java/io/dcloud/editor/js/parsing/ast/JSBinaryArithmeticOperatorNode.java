package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * An arithmetic, shift or bitwise binary operation; the node type follows the operator.
 */
public class JSBinaryArithmeticOperatorNode extends JSNode {

	public JSBinaryArithmeticOperatorNode(JSNode left, Symbol operator, JSNode right) {
		super(JSNode.operatorType(String.valueOf(operator.value)), left, right);
	}
}
