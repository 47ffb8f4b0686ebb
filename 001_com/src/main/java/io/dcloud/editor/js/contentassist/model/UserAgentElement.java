package io.dcloud.editor.js.contentassist.model;

/**
 * A platform entry of an element. Platform "url" holds the documentation address in the version,
 * platform "lib" the library name in the description.
 */
public class UserAgentElement {
	private String platform;
	private String version;
	private String description;

	public UserAgentElement() {
	}

	public UserAgentElement(String platform, String version, String description) {
		this.platform = platform;
		this.version = version;
		this.description = description;
	}

	public String getPlatform() {
		return platform;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}
}
