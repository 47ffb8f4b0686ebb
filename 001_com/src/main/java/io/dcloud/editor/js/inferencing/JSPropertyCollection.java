package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.parsing.ast.JSNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A symbol or property: the value nodes assigned to it and its own named properties.
 */
public class JSPropertyCollection {

	private String name;
	private final List<JSNode> values = new ArrayList<JSNode>();
	private final Map<String, JSPropertyCollection> properties = new LinkedHashMap<String, JSPropertyCollection>();
	private boolean visited;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Adds a value node once.
	 */
	public void addValue(JSNode value) {
		if (value != null && !values.contains(value)) {
			values.add(value);
		}
	}

	/**
	 * Returns the live list of value nodes.
	 */
	public List<JSNode> getValues() {
		return values;
	}

	public JSPropertyCollection getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Stores a named property, replacing any earlier one.
	 */
	public void setProperty(String name, JSPropertyCollection property) {
		properties.put(name, property);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	/**
	 * Returns the property names in the order they were added.
	 */
	public List<String> getPropertyNames() {
		return new ArrayList<String>(properties.keySet());
	}

	public boolean hasProperties() {
		return !properties.isEmpty();
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}
}
