package io.dcloud.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A function parameter: name, types, description and the values it accepts.
 */
public class ParameterElement extends BaseElement {
	private List<String> types = new ArrayList<>();
	private List<ValueElement> values = new ArrayList<>();

	public List<String> getTypes() {
		return types;
	}

	public void addType(String t) {
		types.add(t);
	}

	public List<ValueElement> getValues() {
		return values;
	}

	public void addValue(ValueElement v) {
		values.add(v);
	}
}
