package com.prirovio.core.plist;

import com.dd.plist.XMLPropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads an XML property list file into a map.
 */
public class XMLPListParser {

	/** The root dictionary of the file; IOException if it is not an XML dictionary plist. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> parse(File plistFile) throws IOException {
		try {
			return (Map<String, Object>) XMLPropertyListParser.parse(plistFile).toJavaObject();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
