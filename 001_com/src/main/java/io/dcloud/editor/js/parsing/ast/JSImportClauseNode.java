package io.dcloud.editor.js.parsing.ast;

/**
 * Bindings of an import: the default binding and/or the named imports.
 */
public class JSImportClauseNode extends JSNode {

	public JSImportClauseNode(JSNode... children) {
		super((short) 104, children);
	}
}
