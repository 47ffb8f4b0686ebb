package com.prirovio.core.utils;

import java.util.Collection;

/**
 * Collection checks shared by the whole back end. {@code io.dcloud.core.util.CollectionsUtil}
 * extends this class, so both names reach the same methods.
 */
public class CollectionsUtil {

	protected CollectionsUtil() {
	}

	/** True for null or an empty collection. */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}
}
