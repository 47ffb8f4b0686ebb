package io.dcloud.editor.js.parsing.ast;

/**
 * The from part of an import or export: the module string.
 */
public class JSFromClauseNode extends JSNode {

	public JSFromClauseNode(JSNode module) {
		super((short) 105, module);
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
