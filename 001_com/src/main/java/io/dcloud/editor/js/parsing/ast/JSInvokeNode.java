/*
 * Represents a call, with the callee as child 0 and the arguments node as child 1; the two getters
 * read them back.
 */
package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * A call: the callee, then the JSArgumentsNode.
 */
public class JSInvokeNode extends JSNode {

	public JSInvokeNode(JSNode expression, JSNode arguments) {
		super((short) 72, expression, arguments);
	}

	public IParseNode getExpression() {
		return getChild(0);
	}

	public IParseNode getArguments() {
		return getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
