package io.dcloud.editor.html.parsing.ast;

/**
 * An HTML comment, delimiters included in its text and range.
 */
public class HTMLCommentNode extends HTMLNode {

	public HTMLCommentNode(String text) {
		super((short) 4, text);
	}
}
