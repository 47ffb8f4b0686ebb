package io.dcloud.editor.js.parsing.ast;

/**
 * The braces of an import, holding a JSImportSpecifierListNode.
 */
public class JSNamedImportsNode extends JSNode {

	public JSNamedImportsNode(JSNode... children) {
		super((short) 107, children);
	}
}
