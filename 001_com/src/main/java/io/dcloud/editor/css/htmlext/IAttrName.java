package io.dcloud.editor.css.htmlext;

/**
 * A handler that completes the values of a named attribute.
 */
public interface IAttrName {
	void setAttrName(String attrName);
}
