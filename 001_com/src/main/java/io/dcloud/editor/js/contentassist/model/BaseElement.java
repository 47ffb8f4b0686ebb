package io.dcloud.editor.js.contentassist.model;

/**
 * Name and description shared by the JS metadata elements.
 */
public abstract class BaseElement {
	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String n) {
		this.name = n;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String d) {
		this.description = d;
	}
}
