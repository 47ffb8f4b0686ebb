package io.dcloud.editor.css.parsing.ast;

import io.dcloud.parsing.ast.IParseRootNode;

/**
 * Root of a CSS parse tree; its children are the top-level statements in source order.
 */
public class CSSParseRootNode extends CSSNode implements IParseRootNode {

	public CSSParseRootNode() {
		super((short) 0, null);
	}
}
