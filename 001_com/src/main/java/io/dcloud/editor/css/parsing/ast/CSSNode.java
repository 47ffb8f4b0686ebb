package io.dcloud.editor.css.parsing.ast;

import io.dcloud.parsing.ast.ParseNode;

/**
 * Base of the CSS parse-tree nodes; also stands for a block of statements and for other at-rules
 * (@import, @supports, @mixin...). getText() is the node's source text without its block.
 */
public class CSSNode extends ParseNode {

	public CSSNode(short type, String text) {
		super(type, text);
	}
}
