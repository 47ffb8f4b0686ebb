package io.dcloud.editor.js.sdoc.model;

/**
 * A tag of a documentation comment.
 */
public class Tag {

	private final TagType fType;

	public Tag(TagType type) {
		fType = type;
	}

	public TagType getType() {
		return fType;
	}
}
