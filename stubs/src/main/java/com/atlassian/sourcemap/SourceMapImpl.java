// Stand-in for the source-map library's SourceMapImpl (not served here): decodes a version 3
// source map ("mappings" in Base64 VLQ) and looks up generated positions.
package com.atlassian.sourcemap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A version 3 source map read from its JSON text.
 */
public class SourceMapImpl implements SourceMap {

	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/** Per generated line, the segments as {column, source, sourceLine}. */
	private final List<List<int[]>> lines = new ArrayList<List<int[]>>();
	private final List<String> sources = new ArrayList<String>();

	public SourceMapImpl(String content) {
		JsonObject json = JsonParser.parseString(content).getAsJsonObject();
		String root = json.has("sourceRoot") && !json.get("sourceRoot").isJsonNull() ? json.get("sourceRoot").getAsString() : "";
		JsonArray array = json.getAsJsonArray("sources");
		for (int i = 0; array != null && i < array.size(); i++) {
			sources.add(root + array.get(i).getAsString());
		}
		int[] state = new int[4]; // source, source line, source column, name: relative across the map
		for (String line : json.get("mappings").getAsString().split(";", -1)) {
			List<int[]> segments = new ArrayList<int[]>();
			int column = 0;
			for (String segment : line.split(",")) {
				if (segment.isEmpty()) {
					continue;
				}
				List<Integer> values = decode(segment);
				column += values.get(0);
				for (int i = 1; i < values.size(); i++) {
					state[i - 1] += values.get(i);
				}
				if (values.size() >= 4) {
					segments.add(new int[] { column, state[0], state[1] });
				}
			}
			lines.add(segments);
		}
	}

	private static List<Integer> decode(String segment) {
		List<Integer> values = new ArrayList<Integer>();
		int value = 0, shift = 0;
		for (char c : segment.toCharArray()) {
			int digit = BASE64.indexOf(c);
			value += (digit & 31) << shift;
			if ((digit & 32) != 0) {
				shift += 5;
			} else {
				values.add((value & 1) == 1 ? -(value >>> 1) : value >>> 1);
				value = 0;
				shift = 0;
			}
		}
		return values;
	}

	/** The last segment of the line at or before the column, else the line's first one. */
	@Override
	public Mapping getMapping(int lineNumber, int column) {
		if (lineNumber < 0 || lineNumber >= lines.size() || lines.get(lineNumber).isEmpty()) {
			return null;
		}
		int[] found = lines.get(lineNumber).get(0);
		for (int[] segment : lines.get(lineNumber)) {
			if (segment[0] <= column) {
				found = segment;
			}
		}
		final String file = found[1] < sources.size() ? sources.get(found[1]) : null;
		final int sourceLine = found[2];
		return new Mapping() {
			@Override
			public String getSourceFileName() {
				return file;
			}

			@Override
			public int getSourceLine() {
				return sourceLine;
			}
		};
	}
}
