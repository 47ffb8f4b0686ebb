/*
 * Stores a number literal as a leaf whose value is its text.
 */
package io.dcloud.editor.js.parsing.ast;

/**
 * A number literal.
 */
public class JSNumberNode extends JSNode {

	public JSNumberNode(String text) {
		super((short) 21, text);
	}
}
