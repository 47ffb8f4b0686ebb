package io.dcloud.editor.html.contentassist.model;

import java.util.List;

/**
 * An attribute of an element, or a global attribute when its element is "".
 */
public class AttributeElement extends BaseElement {
	private String element;
	private String type;
	private List<String> types;
	private List<ValueElement> values;

	public String getElement() {
		return element == null ? "" : element;
	}

	public String getType() {
		return type;
	}

	/** Special type names of the value (keys of CommonContentProcessor.SPEC_MAPS). */
	public List<String> getTypes() {
		return list(types);
	}

	public List<ValueElement> getValues() {
		return list(values);
	}
}
