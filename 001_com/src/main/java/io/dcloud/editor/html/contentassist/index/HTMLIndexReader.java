package io.dcloud.editor.html.contentassist.index;

import com.google.gson.Gson;

import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.index.core.Index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads HTML metadata and project entries from an index.
 */
public class HTMLIndexReader {
	private static final Gson GSON = new Gson();

	/** The elements of the index with the name (all when it is null). */
	public List<ElementElement> getElements(Index index, String tagName) {
		return read(index, "html.element", tagName, ElementElement.class);
	}

	/** The entries of the category with the key (all when null), read from their JSON values. */
	public static <T> List<T> read(Index index, String category, String key, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (index != null) {
			for (Index.Entry entry : index.query(category, key, null)) {
				result.add(GSON.fromJson(String.valueOf(entry.getValue()), type));
			}
		}
		return result;
	}

	/** Key to the set of values of the entries of the category. */
	public static Map<String, Set<String>> getSetValues(Index index, String category) {
		Map<String, Set<String>> result = new HashMap<String, Set<String>>();
		if (index != null) {
			for (Index.Entry entry : index.query(category, null, null)) {
				Set<String> values = result.get(entry.getKey());
				if (values == null) {
					result.put(entry.getKey(), values = new HashSet<String>());
				}
				values.add(String.valueOf(entry.getValue()));
			}
		}
		return result;
	}
}
