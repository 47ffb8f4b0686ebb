package io.dcloud.editor.js.parsing.ast;

/**
 * A comment, with its text.
 */
public class JSCommentNode extends JSNode {

	public JSCommentNode(String text) {
		super((short) 111, text);
	}
}
