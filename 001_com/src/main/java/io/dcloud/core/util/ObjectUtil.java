package io.dcloud.core.util;

import java.util.Objects;

public class ObjectUtil {

	private ObjectUtil() {
	}

	/** Null-safe equals: two nulls are equal. */
	public static boolean areEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
