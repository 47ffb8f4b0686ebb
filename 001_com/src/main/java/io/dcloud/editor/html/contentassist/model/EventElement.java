package io.dcloud.editor.html.contentassist.model;

/**
 * An event attribute of an element, or of every element when its element is "".
 */
public class EventElement extends BaseElement {
	private String element;
	private String type;

	public String getElement() {
		return element == null ? "" : element;
	}

	public String getType() {
		return type;
	}
}
