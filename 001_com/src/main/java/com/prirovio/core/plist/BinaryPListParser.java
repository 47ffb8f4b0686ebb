package com.prirovio.core.plist;

import com.dd.plist.BinaryPropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a binary property list file ("bplist00") into a map.
 */
public class BinaryPListParser {

	/** The root dictionary of the file; IOException if it is not a binary dictionary plist. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> parse(File plistFile) throws IOException {
		try {
			return (Map<String, Object>) BinaryPropertyListParser.parse(plistFile).toJavaObject();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
