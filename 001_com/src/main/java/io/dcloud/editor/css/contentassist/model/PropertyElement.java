package io.dcloud.editor.css.contentassist.model;

import java.util.List;

/**
 * A CSS property with its values, value types and shorthand sub-properties.
 */
public class PropertyElement extends BaseElement {
	private String example;
	private String type;
	private List<String> types;
	private List<String> subs;
	private List<ValueElement> values;
	private List<SpecificationElement> specifications;

	public String getExample() {
		return example;
	}

	public String getType() {
		return type;
	}

	/** Value type names such as LengthString or ColorString. */
	public List<String> getTypes() {
		return list(types);
	}

	/** Names of the properties a shorthand sets. */
	public List<String> getSubs() {
		return list(subs);
	}

	public List<ValueElement> getValues() {
		return list(values);
	}

	public List<SpecificationElement> getSpecifications() {
		return list(specifications);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PropertyElement && String.valueOf(name).equals(String.valueOf(((PropertyElement) obj).name));
	}
}
