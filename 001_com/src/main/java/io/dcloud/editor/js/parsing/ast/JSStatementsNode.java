package io.dcloud.editor.js.parsing.ast;

/**
 * A block: its statements.
 */
public class JSStatementsNode extends JSNode {

	public JSStatementsNode(JSNode... children) {
		super((short) 78, children);
	}
}
