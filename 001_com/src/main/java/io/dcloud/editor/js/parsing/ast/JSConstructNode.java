package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * new: the constructor expression, then the JSArgumentsNode when there are parentheses.
 */
public class JSConstructNode extends JSNode {

	public JSConstructNode(JSNode expression, JSNode arguments) {
		super((short) 75, expression, arguments);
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
