package io.dcloud.editor.html.contentassist.model;

/**
 * A platform and version that supports an item. Platform "url" holds a reference URL as version,
 * "lib" a library name, "_custom_component" the offset of a project component's definition.
 */
public class UserAgentElement {
	private String platform;
	private String version;

	public String getPlatform() {
		return platform;
	}

	public String getVersion() {
		return version;
	}
}
