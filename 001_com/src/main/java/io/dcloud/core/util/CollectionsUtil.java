package io.dcloud.core.util;

import io.dcloud.core.IFilter;
import io.dcloud.core.IMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The editor's name for {@link com.prirovio.core.utils.CollectionsUtil}: it inherits the
 * Collection checks from there and adds the Map checks and the small list helpers the editor code
 * uses.
 */
public class CollectionsUtil extends com.prirovio.core.utils.CollectionsUtil {

	protected CollectionsUtil() {
	}

	/** True for null or an empty map. */
	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> m) {
		return !isEmpty(m);
	}

	/** A new list of the items the filter includes; empty for a null collection. */
	public static <T> Collection<T> filter(Collection<T> c, IFilter<T> filter) {
		List<T> result = new ArrayList<T>();
		if (c != null) {
			for (T item : c) {
				if (filter.include(item)) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/** A new list holding each item mapped, in order; empty for a null collection. */
	public static <S, T> List<T> map(Collection<S> c, IMap<S, T> mapper) {
		List<T> result = new ArrayList<T>();
		if (c != null) {
			for (S item : c) {
				result.add(mapper.map(item));
			}
		}
		return result;
	}

	/** The list, or an empty (read-only) list for null. */
	public static <T> List<T> getListValue(List<T> list) {
		return list == null ? Collections.<T> emptyList() : list;
	}

	/** The map, or an empty (read-only) map for null. */
	public static <K, V> Map<K, V> getMapValue(Map<K, V> map) {
		return map == null ? Collections.<K, V> emptyMap() : map;
	}

	/** A new modifiable list of the items. */
	@SafeVarargs
	public static <T> List<T> newList(T... items) {
		List<T> result = new ArrayList<T>(items == null ? 0 : items.length);
		if (items != null) {
			for (T item : items) {
				result.add(item);
			}
		}
		return result;
	}

	/** A new modifiable set of the items, in their order. */
	@SafeVarargs
	public static <T> Set<T> newSet(T... items) {
		Set<T> result = new LinkedHashSet<T>();
		if (items != null) {
			for (T item : items) {
				result.add(item);
			}
		}
		return result;
	}
}
