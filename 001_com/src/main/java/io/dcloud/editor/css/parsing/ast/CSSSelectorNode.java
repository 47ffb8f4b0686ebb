package io.dcloud.editor.css.parsing.ast;

/**
 * One of the comma-separated selectors of a rule.
 */
public class CSSSelectorNode extends CSSNode {

	public CSSSelectorNode(String text) {
		super((short) 2, text);
	}
}
