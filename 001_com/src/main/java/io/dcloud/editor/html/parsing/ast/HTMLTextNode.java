package io.dcloud.editor.html.parsing.ast;

/**
 * Text between tags, or the raw body of a script or style element; getText() is the text.
 */
public class HTMLTextNode extends HTMLNode {

	public HTMLTextNode(String text) {
		super((short) 5, text);
	}
}
