package io.dcloud.editor.css.contentassist.model;

/**
 * A specification that defines a property.
 */
public class SpecificationElement {
	private String name;

	public String getName() {
		return name;
	}
}
