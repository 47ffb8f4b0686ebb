package io.dcloud.editor.js.sdoc.model;

/**
 * Kinds of documentation tags.
 */
public enum TagType {
	PARAM, RETURN
}
