/*
 * Holds the fields common to the metadata items, which Gson fills from the JSON stored in the
 * index. The getters return an empty list in place of a missing array, so callers need no null
 * checks.
 */
package io.dcloud.editor.html.contentassist.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Name, description, user agents and specifications shared by the HTML metadata elements.
 */
public abstract class BaseElement {
	protected String name;
	protected String description;
	protected List<UserAgentElement> userAgents;
	protected List<SpecificationElement> specifications;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<UserAgentElement> getUserAgents() {
		return userAgents == null ? Collections.<UserAgentElement> emptyList() : userAgents;
	}

	/**
	 * The key set of a freshly built map, so changing it does not reach the element.
	 */
	public Set<String> getUserAgentNames() {
		return getUserAgentsNameWithVersion().keySet();
	}

	/** Platform to version, in the order of the metadata. */
	public Map<String, String> getUserAgentsNameWithVersion() {
		// Insertion order is kept; a platform listed twice keeps its first position but takes the
		// later version.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (UserAgentElement ua : getUserAgents()) {
			result.put(ua.getPlatform(), ua.getVersion());
		}
		return result;
	}

	public List<SpecificationElement> getSpecifications() {
		return specifications == null ? Collections.<SpecificationElement> emptyList() : specifications;
	}

	/**
	 * Used by subclasses for their own lists; the empty list is immutable, so callers must not add
	 * to a result that came back empty.
	 */
	static <T> List<T> list(List<T> list) {
		return list == null ? Collections.<T> emptyList() : list;
	}
}
