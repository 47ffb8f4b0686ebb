package io.dcloud.editor.js.parsing.ast;

/**
 * Parameters of an arrow function.
 */
public class JSArrowParametersNode extends JSNode {

	public JSArrowParametersNode(JSNode... children) {
		super((short) 100, children);
	}
}
