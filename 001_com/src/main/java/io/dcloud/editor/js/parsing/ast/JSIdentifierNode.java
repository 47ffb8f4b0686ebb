/*
 * Builds an identifier leaf from a scanner symbol's text and range.
 */
package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * An identifier, from a scanner symbol.
 */
public class JSIdentifierNode extends JSNode {

	public JSIdentifierNode(Symbol symbol) {
		// A symbol with a null value leaves the leaf without text.
		super((short) 19, symbol.value == null ? null : symbol.value.toString());
		setLocation(symbol.getStart(), symbol.getEnd());
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
