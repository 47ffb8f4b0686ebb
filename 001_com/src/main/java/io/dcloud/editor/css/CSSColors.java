package io.dcloud.editor.css;

import java.util.HashMap;
import java.util.Map;

/**
 * The basic CSS color names and their RGB values.
 */
public class CSSColors {
	private static final Map<String, String> COLORS = new HashMap<String, String>();
	static {
		String[] data = { "black", "0,0,0", "silver", "192,192,192", "gray", "128,128,128", "white", "255,255,255", "maroon",
				"128,0,0", "red", "255,0,0", "purple", "128,0,128", "fuchsia", "255,0,255", "green", "0,128,0", "lime", "0,255,0",
				"olive", "128,128,0", "yellow", "255,255,0", "navy", "0,0,128", "blue", "0,0,255", "teal", "0,128,128", "aqua",
				"0,255,255", "orange", "255,165,0" };
		for (int i = 0; i < data.length; i += 2) {
			COLORS.put(data[i], data[i + 1]);
		}
	}

	/** "r,g,b" of a color name (any case), or "" when the name is unknown. */
	public static String getRGBByName(String value) {
		String rgb = value == null ? null : COLORS.get(value.toLowerCase());
		return rgb == null ? "" : rgb;
	}
}
