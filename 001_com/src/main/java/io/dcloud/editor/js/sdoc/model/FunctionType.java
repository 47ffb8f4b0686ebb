/*
 * Documentation type named Function that also collects the return types added to it, in the order
 * they were added.
 */
package io.dcloud.editor.js.sdoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A function type with its return types.
 */
public class FunctionType extends Type {

	private final List<Type> fReturnTypes = new ArrayList<Type>();

	public FunctionType() {
		super("Function"); //$NON-NLS-1$
	}

	public void addReturnType(Type type) {
		fReturnTypes.add(type);
	}

	/**
	 * Returns the field's own list, so changes made by a caller show up here.
	 */
	public List<Type> getReturnTypes() {
		return fReturnTypes;
	}
}
