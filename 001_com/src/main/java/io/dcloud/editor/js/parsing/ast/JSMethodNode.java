package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * A method of a class or an object literal (also a getter or setter): a function with a name.
 */
public class JSMethodNode extends JSFunctionNode {

	public JSMethodNode(JSNode name, JSNode parameters, JSNode body) {
		super((short) 123, name, parameters, body);
	}

	public String getMethodName() {
		return nameOf(getName());
	}

	/** The text of a property name, without quotes for a string. */
	static String nameOf(IParseNode name) {
		return name instanceof JSStringNode ? ((JSStringNode) name).getString() : name == null ? "" : name.getText(); //$NON-NLS-1$
	}
}
