package io.dcloud.editor.html.contentassist;

/**
 * Kinds of position in HTML markup (see com.prirovio.language.html.LocationInfo).
 */
public enum LocationType {
	ERROR, IN_TEXT, IN_ELEMENT_NAME, IN_ATTRIBUTE_NAME, IN_ATTRIBUTE_VALUE
}
