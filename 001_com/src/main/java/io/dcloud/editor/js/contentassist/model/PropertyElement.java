/*
 * Holds one member's metadata in mutable fields; each list starts empty, its getter hands out the
 * live list, and its add method fills it. Only the type names refuse duplicates.
 */
package io.dcloud.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A member of a type: its name, owning type, value types, source file, documentation and user
 * agents.
 */
public class PropertyElement extends BaseElement {
	/**
	 * TypeElement.addProperty sets this to the type's name when it is still null.
	 */
	private String owningType;
	private String source;
	private boolean deprecated;
	private List<String> typeNames = new ArrayList<>();
	private List<UserAgentElement> userAgents = new ArrayList<>();
	private List<String> examples = new ArrayList<>();
	private List<ValueElement> values = new ArrayList<>();

	public String getOwningType() {
		return owningType;
	}

	public void setOwningType(String t) {
		this.owningType = t;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String s) {
		this.source = s;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setIsDeprecated(boolean b) {
		this.deprecated = b;
	}

	public List<String> getTypeNames() {
		return typeNames;
	}

	public void addType(String type) {
		// Repeated names are kept once, so adding "String" twice leaves one; examples, values and
		// user agents keep duplicates.
		if (!typeNames.contains(type)) {
			typeNames.add(type);
		}
	}

	public List<UserAgentElement> getUserAgents() {
		return userAgents;
	}

	public void addUserAgent(UserAgentElement ua) {
		userAgents.add(ua);
	}

	/**
	 * The platforms of the user agents.
	 */
	public List<String> getUserAgentNames() {
		List<String> names = new ArrayList<>();
		for (UserAgentElement ua : userAgents) {
			// One entry per user agent, in order; duplicates and null platforms are kept.
			names.add(ua.getPlatform());
		}
		return names;
	}

	public List<String> getExamples() {
		return examples;
	}

	public void addExample(String example) {
		examples.add(example);
	}

	public List<ValueElement> getValues() {
		return values;
	}

	public void addValue(ValueElement value) {
		values.add(value);
	}

	/**
	 * The name, as hover headers show it.
	 */
	@Override
	public String toString() {
		// A null name gives null.
		return getName();
	}
}
