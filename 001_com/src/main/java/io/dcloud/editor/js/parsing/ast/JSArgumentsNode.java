package io.dcloud.editor.js.parsing.ast;

/**
 * Arguments of a call: the argument expressions.
 */
public class JSArgumentsNode extends JSNode {

	public JSArgumentsNode(JSNode... children) {
		super((short) 68, children);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
