package io.dcloud.editor.js.parsing.ast;

/**
 * One named import: the imported identifier and its alias, if any.
 */
public class JSImportSpecifierNode extends JSNode {

	public JSImportSpecifierNode(JSNode... children) {
		super((short) 109, children);
	}
}
