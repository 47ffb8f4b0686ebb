package io.dcloud.editor.js.parsing.ast;

/**
 * Text the parser could not read, or a missing part of a broken construct.
 */
public class JSErrorNode extends JSNode {

	public JSErrorNode(int start, int end) {
		super((short) 26);
		setLocation(start, end);
	}
}
