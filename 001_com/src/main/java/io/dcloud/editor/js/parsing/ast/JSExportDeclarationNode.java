package io.dcloud.editor.js.parsing.ast;

/**
 * export: the exported declaration, expression or specifiers, then a JSFromClauseNode if any.
 */
public class JSExportDeclarationNode extends JSNode {

	private final boolean fDefault;

	public JSExportDeclarationNode(boolean isDefault, JSNode... children) {
		super((short) 106, children);
		fDefault = isDefault;
	}

	public boolean isDefault() {
		return fDefault;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
