/*
 * Represents a bracketed member access, with the object as child 0 and the index expression as
 * child 1.
 */
package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * a[b].
 */
public class JSGetElementNode extends JSNode {

	public JSGetElementNode(JSNode object, JSNode index) {
		super((short) 71, object, index);
	}

	public IParseNode getLeftHandSide() {
		return getChild(0);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
