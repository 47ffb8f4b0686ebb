package io.dcloud.editor.css.contentassist.model;

/**
 * A value a property may take.
 */
public class ValueElement extends BaseElement {
	public void setDescription(String description) {
		this.description = description;
	}
}
