package io.dcloud.editor.css.contentassist.model;

/**
 * A platform and version that supports an item; platform "lib" holds a library name as version.
 */
public class UserAgentElement extends io.dcloud.editor.html.contentassist.model.UserAgentElement {
}
