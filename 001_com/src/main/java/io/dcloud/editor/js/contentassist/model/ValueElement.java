package io.dcloud.editor.js.contentassist.model;

/**
 * One of the values a property or parameter accepts, with its description.
 */
public class ValueElement {
	private String name;
	private String description;

	public ValueElement() {
	}

	public ValueElement(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
