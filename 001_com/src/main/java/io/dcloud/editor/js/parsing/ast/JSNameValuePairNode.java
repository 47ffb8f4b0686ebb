package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

import io.dcloud.parsing.ast.IParseNode;

/**
 * name: value in an object literal. The colon is null for a shorthand or an unfinished property.
 */
public class JSNameValuePairNode extends JSNode {

	private final Symbol fColon;

	public JSNameValuePairNode(JSNode name, Symbol colon, JSNode value) {
		super((short) 76, name, value);
		fColon = colon;
	}

	public IParseNode getName() {
		return getChild(0);
	}

	/** The value, or null when there is none. */
	public IParseNode getValue() {
		return getChild(1);
	}

	public Symbol getColon() {
		return fColon;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
