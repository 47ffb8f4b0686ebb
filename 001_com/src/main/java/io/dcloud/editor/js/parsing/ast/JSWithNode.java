package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * with: the object expression and the body.
 */
public class JSWithNode extends JSNode {

	public JSWithNode(JSNode expression, JSNode body) {
		super((short) 96, expression, body);
	}

	public IParseNode getExpression() {
		return getChild(0);
	}
}
