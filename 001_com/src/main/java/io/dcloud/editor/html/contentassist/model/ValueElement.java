package io.dcloud.editor.html.contentassist.model;

/**
 * A value an attribute may take.
 */
public class ValueElement extends BaseElement {
	public void setName(String name) {
		this.name = name;
	}
}
