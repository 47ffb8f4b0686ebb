package io.dcloud.editor.js.contentassist.index;

import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.index.core.Index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the JavaScript entries of an index: types, Vue instances and components, easycom rules.
 */
public class JSIndexReader {
	public static final String VUE_INSTANCE = "js.vue.instance";
	public static final String VUE_COMPONENT = "js.vue.component";
	public static final String EASYCOM = "js.easycom";

	/**
	 * The types with the name (all names when null) from the locations (all when null).
	 */
	public List<TypeElement> getTypes(Index index, String name, Set<String> locations) {
		List<TypeElement> types = new ArrayList<>();
		if (index != null) {
			for (Index.Entry e : index.query(JSIndexCacher.TYPE, name, locations)) {
				types.add((TypeElement) e.getValue());
			}
		}
		return types;
	}

	/**
	 * The keys of the category indexed for the location.
	 */
	public Set<String> getKeys(Index index, String category, String location) {
		Set<String> keys = new LinkedHashSet<>();
		if (index != null) {
			for (Index.Entry e : index.query(category, null, Collections.singleton(location))) {
				keys.add(e.getKey());
			}
		}
		return keys;
	}

	/**
	 * The easycom rules of pages.json files, pattern to component path. Rules of pages.json files
	 * under uni_modules are included only when asked for.
	 */
	public Map<String, String> getEasycoms(Index index, boolean withUniModules) {
		Map<String, String> rules = new HashMap<>();
		if (index != null) {
			for (Index.Entry e : index.query(EASYCOM, null, null)) {
				if (withUniModules || !e.getDocument().contains("/uni_modules/")) {
					rules.put(e.getKey(), (String) e.getValue());
				}
			}
		}
		return rules;
	}
}
