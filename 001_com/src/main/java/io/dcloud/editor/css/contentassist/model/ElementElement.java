package io.dcloud.editor.css.contentassist.model;

/**
 * An element name usable as a type selector.
 */
public class ElementElement extends BaseElement {
	private String example;

	public String getExample() {
		return example;
	}
}
