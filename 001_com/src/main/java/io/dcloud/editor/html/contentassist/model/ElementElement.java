package io.dcloud.editor.html.contentassist.model;

import java.util.List;

/**
 * An HTML element (tag) of the metadata or a component of the project.
 */
public class ElementElement extends BaseElement {
	private String example;
	private String relatedClass;
	private List<String> documents;
	private List<String> attributes;
	private List<String> events;

	public String getExample() {
		return example;
	}

	public String getRelatedClass() {
		return relatedClass;
	}

	/** Files that define the element (project components). */
	public List<String> getDocuments() {
		return list(documents);
	}

	/** Names of the element's own attributes. */
	public List<String> getAttributes() {
		return list(attributes);
	}

	public List<String> getEvents() {
		return list(events);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ElementElement && String.valueOf(name).equals(String.valueOf(((ElementElement) obj).name));
	}
}
