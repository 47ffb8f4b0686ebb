package io.dcloud.editor.html.parsing.ast;

/**
 * A raw-text element (script, style); its only child is the parsed body or a text node.
 */
public class HTMLSpecialNode extends HTMLElementNode {

	public HTMLSpecialNode(String name, int nameStart) {
		super((short) 3, name, nameStart);
	}
}
