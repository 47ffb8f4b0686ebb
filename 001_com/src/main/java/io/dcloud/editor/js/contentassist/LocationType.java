package io.dcloud.editor.js.contentassist;

/**
 * Kind of JavaScript position the caret is in, used to choose completion strategies.
 */
public enum LocationType {
	UNKNOWN, NONE, IN_GLOBAL, IN_CLASS_BODY, IN_CONSTRUCTOR, IN_IMPORT_VALUE, IN_OBJECT_LITERAL_PROPERTY, IN_PROPERTY_NAME, IN_STRING_VALUE, IN_THIS, IN_VARIABLE_DECLARATION, IN_VARIABLE_NAME, IN_ARGUS_VALUE, IN_ASSIGN_VALUE, IN_META_PROPERTY, IN_PARAMETERS
}
