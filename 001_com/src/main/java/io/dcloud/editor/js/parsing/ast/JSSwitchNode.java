package io.dcloud.editor.js.parsing.ast;

/**
 * switch: the tested expression, then the case and default clauses.
 */
public class JSSwitchNode extends JSNode {

	public JSSwitchNode(JSNode... children) {
		super((short) 84, children);
	}
}
