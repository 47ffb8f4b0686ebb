package io.dcloud.editor.js.parsing.ast;

/**
 * An absent part (an empty statement, a missing expression) at an offset; its range is empty.
 */
public class JSEmptyNode extends JSNode {

	public JSEmptyNode(int offset) {
		super((short) 25);
		setLocation(offset, offset - 1);
	}
}
