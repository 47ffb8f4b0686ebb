/*
 * Holds a conditional expression as three children in order: the test, the value when true and the
 * value when false; the getters read children 1 and 2.
 */
package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * test ? a : b.
 */
public class JSConditionalNode extends JSNode {

	public JSConditionalNode(JSNode test, JSNode trueExpression, JSNode falseExpression) {
		super((short) 73, test, trueExpression, falseExpression);
	}

	public IParseNode getTrueExpression() {
		return getChild(1);
	}

	public IParseNode getFalseExpression() {
		return getChild(2);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
