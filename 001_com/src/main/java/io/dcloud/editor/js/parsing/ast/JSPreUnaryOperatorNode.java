package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * A prefix operation (typeof is type 56, also delete, void, await, !, ~, +, -, ++, --).
 */
public class JSPreUnaryOperatorNode extends JSNode {

	public JSPreUnaryOperatorNode(Symbol operator, JSNode expression) {
		super(JSNode.operatorType("u" + operator.value), expression);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
