/*
 * Leaf node for the literal true; its text is "true".
 */
package io.dcloud.editor.js.parsing.ast;

/**
 * true.
 */
public class JSTrueNode extends JSNode {

	public JSTrueNode() {
		super((short) 18, "true");
	}
}
