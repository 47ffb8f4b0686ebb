package io.dcloud.editor.css.parsing.ast;

/**
 * An @media rule; the text is its header, the last child the block holding its rules.
 */
public class CSSMediaNode extends CSSNode {

	public CSSMediaNode(String text) {
		super((short) 4, text);
	}
}
