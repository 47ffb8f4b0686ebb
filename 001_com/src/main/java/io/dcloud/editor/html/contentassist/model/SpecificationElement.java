package io.dcloud.editor.html.contentassist.model;

/**
 * A specification that defines an element, attribute or event.
 */
public class SpecificationElement {
	private String name;

	public String getName() {
		return name;
	}
}
