package io.dcloud.editor.css.parsing.ast;

/**
 * A block comment, or a line comment of LESS, SCSS or Stylus.
 */
public class CSSCommentNode extends CSSNode {

	public CSSCommentNode(String text) {
		super((short) 8, text);
	}
}
