package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * One declaration: the bound identifier (or pattern) and the initializer, if any.
 */
public class JSDeclarationNode extends JSNode {

	public JSDeclarationNode(JSNode identifier, JSNode value) {
		super((short) 74, identifier, value);
	}

	public IParseNode getIdentifier() {
		return getChild(0);
	}
}
