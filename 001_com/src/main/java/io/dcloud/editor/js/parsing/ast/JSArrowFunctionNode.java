package io.dcloud.editor.js.parsing.ast;

/**
 * An arrow function: the JSArrowParametersNode, then the body (statements or an expression).
 */
public class JSArrowFunctionNode extends JSNode {

	public JSArrowFunctionNode(JSNode parameters, JSNode body) {
		super((short) 99, parameters, body);
	}

	public JSNode getParameters() {
		return (JSNode) getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
