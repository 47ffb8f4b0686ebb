package io.dcloud.editor.css.parsing.ast;

/**
 * An @page rule with the declarations of its block.
 */
public class CSSPageNode extends CSSNode {

	public CSSPageNode(String text) {
		super((short) 5, text);
	}
}
