package com.prirovio.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/** Regular-expression helpers. */
public class RegularUtils {

	private static final Pattern HUMP = Pattern.compile("([A-Z])");

	private RegularUtils() {
	}

	/** True if the pattern is found anywhere in the input (false for a null input). */
	public static boolean isMatch(String regex, String input) {
		if (regex == null || input == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(input).find();
	}

	/**
	 * For each match of the pattern in the line, the text of its first group (the whole match if
	 * the pattern has no group; "" for a group that took no part). Returns null when nothing
	 * matches, so callers can test for null.
	 */
	public static String[] matchs(String regex, String line) {
		if (regex == null || line == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(line);
		List<String> values = new ArrayList<String>();
		while (m.find()) {
			String value = m.groupCount() >= 1 ? m.group(1) : m.group();
			values.add(value == null ? "" : value);
		}
		return values.isEmpty() ? null : values.toArray(new String[0]);
	}

	/**
	 * For each match of the pattern in the line, the offset and length (in the line) of the
	 * given group; groups that took no part are skipped. Never null: no match gives an empty
	 * array.
	 */
	public static IRegion[] matchs(String regex, String line, int group) {
		List<IRegion> regions = new ArrayList<IRegion>();
		if (regex != null && line != null) {
			Matcher m = Pattern.compile(regex).matcher(line);
			while (m.find()) {
				if (group <= m.groupCount() && m.start(group) >= 0) {
					regions.add(new Region(m.start(group), m.end(group) - m.start(group)));
				}
			}
		}
		return regions.toArray(new IRegion[0]);
	}

	/**
	 * A script-side (camel-case) style name as a CSS property name: "backgroundColor" gives
	 * "background-color", "WebkitTransition" gives "-webkit-transition". Null gives null.
	 */
	public static String matchHumpName(String name) {
		if (name == null) {
			return null;
		}
		return HUMP.matcher(name).replaceAll("-$1").toLowerCase(java.util.Locale.ROOT);
	}
}
