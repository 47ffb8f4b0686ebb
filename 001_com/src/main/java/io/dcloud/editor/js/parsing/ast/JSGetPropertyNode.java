/*
 * Represents a dotted property access whose children are the object and the member identifier.
 */
package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

import io.dcloud.parsing.ast.IParseNode;

/**
 * a.b (also a?.b): the object, then the member identifier.
 */
public class JSGetPropertyNode extends JSNode {

	public JSGetPropertyNode(JSNode left, Symbol dot, JSNode right) {
		super((short) 48, left, right);
		// Taking the later end keeps the dot inside the range when the member node ends before it,
		// as an empty node does.
		setLocation(left.getStartingOffset(), Math.max(dot.getEnd(), right.getEndingOffset()));
	}

	public IParseNode getLeftHandSide() {
		return getChild(0);
	}

	public IParseNode getRightHandSide() {
		return getChild(1);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
