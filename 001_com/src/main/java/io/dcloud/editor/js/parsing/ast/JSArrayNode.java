package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

/**
 * An array literal (or pattern): its elements.
 */
public class JSArrayNode extends JSNode {

	public JSArrayNode(Symbol lbracket, Symbol rbracket, JSNode... elements) {
		super((short) 27, elements);
		setLocation(lbracket.getStart(), rbracket.getEnd());
	}
}
