package io.dcloud.editor.html.parsing.ast;

import io.dcloud.parsing.ast.ParseNode;

/**
 * Base of the HTML parse-tree nodes; the node type is 2 for elements, 3 for special (raw-text)
 * elements, 4 for comments and 5 for text.
 */
public class HTMLNode extends ParseNode {

	public HTMLNode(short type, Object value) {
		super(type, value);
	}
}
