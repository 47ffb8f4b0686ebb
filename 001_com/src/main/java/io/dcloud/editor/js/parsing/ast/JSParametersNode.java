package io.dcloud.editor.js.parsing.ast;

/**
 * Parameters of a function: identifiers, defaults (assignments), patterns or rest elements.
 */
public class JSParametersNode extends JSNode {

	public JSParametersNode(JSNode... children) {
		super((short) 69, children);
	}
}
