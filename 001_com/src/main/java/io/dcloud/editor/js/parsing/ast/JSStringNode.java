package io.dcloud.editor.js.parsing.ast;

/**
 * A string or template literal; getText() keeps the quotes, getString() drops them. The expressions of a template are its children.
 */
public class JSStringNode extends JSNode {

	public JSStringNode(String text) {
		super((short) 22, text);
	}

	/** The text without its quotes. */
	public String getString() {
		String text = getText();
		if (text.length() > 0 && "'\"`".indexOf(text.charAt(0)) >= 0) {
			text = text.substring(1, text.length() > 1 && text.charAt(text.length() - 1) == text.charAt(0) ? text.length() - 1 : text.length());
		}
		return text;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
