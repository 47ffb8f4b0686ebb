/*
 * Holds the fields shared by the CSS metadata model classes; list getters pass through list() so
 * callers get an empty list instead of null.
 */
package io.dcloud.editor.css.contentassist.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Name, description and user agents shared by the CSS metadata elements.
 */
public abstract class BaseElement {
	protected String name;
	protected String description;
	protected List<UserAgentElement> userAgents;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public List<UserAgentElement> getUserAgents() {
		return list(userAgents);
	}

	public List<String> getUserAgentNames() {
		return new ArrayList<String>(getUserAgentsNameWithVersion().keySet());
	}

	/** Platform to version, in the order of the metadata. */
	public Map<String, String> getUserAgentsNameWithVersion() {
		// A LinkedHashMap keeps first-seen platform order; a platform listed twice keeps its first
		// position but takes the later version.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (UserAgentElement ua : getUserAgents()) {
			result.put(ua.getPlatform(), ua.getVersion());
		}
		return result;
	}

	static <T> List<T> list(List<T> list) {
		// Returns the same list, not a copy; the empty list is immutable.
		return list == null ? Collections.<T> emptyList() : list;
	}
}
