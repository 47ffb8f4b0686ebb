package io.dcloud.editor.css.contentassist.model;

/**
 * A platform and version that supports an item; platform "lib" holds a library name as version.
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
