/*
 * Leaf node for the this keyword; accept dispatches to visit(JSThisNode).
 */
package io.dcloud.editor.js.parsing.ast;

/**
 * this.
 */
public class JSThisNode extends JSNode {

	public JSThisNode() {
		super((short) 24, "this");
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
