package com.prirovio.core.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers shared by the whole back end. {@code io.dcloud.core.util.StringUtil} extends
 * this class, so both names reach the same methods.
 */
public class StringUtil {

	protected StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** True for null, "" or only white space. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** The string, or "" for null. */
	public static String avoidNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Joins the items' string forms with the separator; null items give "null", a null or empty
	 * collection gives "".
	 */
	public static String join(String separator, Collection<?> items) {
		if (items == null || items.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = items.iterator();
		sb.append(it.next());
		while (it.hasNext()) {
			sb.append(separator).append(it.next());
		}
		return sb.toString();
	}

	/** Joins the items (an array passed as is, or the arguments) like the Collection form. */
	public static String join(String separator, Object... items) {
		if (items == null || items.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(items[0]);
		for (int i = 1; i < items.length; i++) {
			sb.append(separator).append(items[i]);
		}
		return sb.toString();
	}
}
