/*
 * Named documentation type; toString gives the bare name, so it prints as written.
 */
package io.dcloud.editor.js.sdoc.model;

/**
 * A type named in documentation.
 */
public class Type {

	private final String fName;

	public Type(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	@Override
	public String toString() {
		return fName;
	}
}
