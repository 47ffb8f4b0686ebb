package io.dcloud.editor.js.parsing.ast;

/**
 * The extends clause of a class.
 */
public class JSClassExtendsNode extends JSNode {

	public JSClassExtendsNode(JSNode superclass) {
		super((short) 102, superclass);
	}

	public JSNode getExtends() {
		return (JSNode) getChild(0);
	}
}
