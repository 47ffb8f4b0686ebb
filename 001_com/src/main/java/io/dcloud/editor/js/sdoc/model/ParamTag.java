package io.dcloud.editor.js.sdoc.model;

import java.util.List;

/**
 * An @param tag: the parameter name, its types and description.
 */
public class ParamTag extends Tag {

	private final String fName;
	private final List<Type> fTypes;

	public ParamTag(String name, List<Type> types, String text) {
		super(TagType.PARAM, text);
		fName = name;
		fTypes = types;
	}

	public String getName() {
		return fName;
	}

	public List<Type> getTypes() {
		return fTypes;
	}
}
