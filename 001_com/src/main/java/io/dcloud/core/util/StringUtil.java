package io.dcloud.core.util;

/**
 * The editor's name for {@link com.prirovio.core.utils.StringUtil}: it inherits isEmpty,
 * isNotEmpty, isBlank, isNotBlank, avoidNull and join from there and adds the helpers only the
 * editor code uses.
 */
public class StringUtil extends com.prirovio.core.utils.StringUtil {

	protected StringUtil() {
	}

	/** True when the array holds a string equal to s (null matches null). */
	public static boolean contains(String[] array, String s) {
		if (array == null) {
			return false;
		}
		for (String item : array) {
			if (item == null ? s == null : item.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/** Null-safe String.startsWith: false when either is null. */
	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	/** How many times c occurs in s (0 for null). */
	public static int characterInstanceCount(String s, char c) {
		if (s == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/** The text wrapped in HTML bold tags, for hover and proposal documentation. */
	public static String toBolder(String s) {
		return "<b>" + avoidNull(s) + "</b>";
	}
}
