package io.dcloud.editor.js.parsing.ast;

/**
 * for, for-in and for-of: the head parts (empty nodes where absent), then the body.
 */
public class JSForNode extends JSNode {

	public JSForNode(JSNode... children) {
		super((short) 80, children);
	}
}
