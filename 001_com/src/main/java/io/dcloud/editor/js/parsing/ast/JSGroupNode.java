/*
 * Wraps a parenthesized expression as its single child, with its own walker visit.
 */
package io.dcloud.editor.js.parsing.ast;

/**
 * A parenthesized expression.
 */
public class JSGroupNode extends JSNode {

	public JSGroupNode(JSNode expression) {
		super((short) 58, expression);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
