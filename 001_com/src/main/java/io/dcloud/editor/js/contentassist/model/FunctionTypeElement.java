package io.dcloud.editor.js.contentassist.model;

/**
 * The type of a function value; it carries the function it describes.
 */
public class FunctionTypeElement extends TypeElement {
	private FunctionElement function;

	public FunctionTypeElement() {
	}

	public FunctionTypeElement(FunctionElement function) {
		this.function = function;
		setName("Function");
	}

	public FunctionElement toFunction() {
		return function;
	}
}
