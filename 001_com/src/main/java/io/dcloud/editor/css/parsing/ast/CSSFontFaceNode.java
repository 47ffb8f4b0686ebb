package io.dcloud.editor.css.parsing.ast;

/**
 * An @font-face rule with the declarations of its block.
 */
public class CSSFontFaceNode extends CSSNode {

	public CSSFontFaceNode(String text) {
		super((short) 6, text);
	}
}
