package io.dcloud.editor.js.sdoc.model;

import java.util.List;

/**
 * An @returns (or @return) tag: the return types and their description.
 */
public class ReturnTag extends Tag {

	private final List<Type> fTypes;

	public ReturnTag(List<Type> types, String text) {
		super(TagType.RETURN, text);
		fTypes = types;
	}

	public List<Type> getTypes() {
		return fTypes;
	}
}
