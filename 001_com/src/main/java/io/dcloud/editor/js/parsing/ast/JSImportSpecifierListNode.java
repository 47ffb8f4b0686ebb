package io.dcloud.editor.js.parsing.ast;

/**
 * The specifiers between the braces of an import.
 */
public class JSImportSpecifierListNode extends JSNode {

	public JSImportSpecifierListNode(JSNode... children) {
		super((short) 108, children);
	}
}
