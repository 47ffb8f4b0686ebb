package io.dcloud.editor.js.sdoc.model;

/**
 * A tag of a documentation comment and its description.
 */
public class Tag {

	private final TagType fType;
	private final String fText;

	public Tag(TagType type, String text) {
		fType = type;
		fText = text;
	}

	public TagType getType() {
		return fType;
	}

	public String getText() {
		return fText;
	}
}
