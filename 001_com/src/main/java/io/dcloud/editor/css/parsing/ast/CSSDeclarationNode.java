package io.dcloud.editor.css.parsing.ast;

/**
 * A declaration such as color: red (also $var: 1 of SCSS); the text ends before the semicolon.
 */
public class CSSDeclarationNode extends CSSNode {

	public CSSDeclarationNode(String text) {
		super((short) 3, text);
	}
}
