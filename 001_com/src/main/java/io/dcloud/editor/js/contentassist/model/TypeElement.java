package io.dcloud.editor.js.contentassist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named type with its members, supertypes and documentation.
 */
public class TypeElement extends BaseElement {
	private boolean deprecated;
	private boolean internal;
	private List<String> parentTypes = new ArrayList<>();
	private List<PropertyElement> properties = new ArrayList<>();
	private List<UserAgentElement> userAgents = new ArrayList<>();

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setIsDeprecated(boolean b) {
		this.deprecated = b;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setIsInternal(boolean b) {
		this.internal = b;
	}

	public List<String> getParentTypes() {
		return parentTypes;
	}

	public void addParentType(String t) {
		parentTypes.add(t);
	}

	public List<PropertyElement> getProperties() {
		return properties;
	}

	public boolean hasProperties() {
		return !properties.isEmpty();
	}

	/**
	 * Adds the member and sets this type as its owner when it has none.
	 */
	public void addProperty(PropertyElement p) {
		if (p.getOwningType() == null) {
			p.setOwningType(getName());
		}
		properties.add(p);
	}

	/**
	 * The first member with the name, or null.
	 */
	public PropertyElement getProperty(String name) {
		for (PropertyElement p : properties) {
			if (p.getName() != null && p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public List<UserAgentElement> getUserAgents() {
		return userAgents;
	}

	public void addUserAgent(UserAgentElement ua) {
		userAgents.add(ua);
	}
}
