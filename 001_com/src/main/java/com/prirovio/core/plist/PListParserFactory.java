/*
 * Turns a property-list file into a map by trying three parsers in turn: BinaryPListParser, then
 * dd-plist's PropertyListParser, then XMLPListParser. Each failure prints its stack trace and
 * falls through to the next parser, and a null file yields null.
 */
package com.prirovio.core.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PListParserFactory {

	public static Map<String, Object> parse(File plistFile) throws IOException {
		if (plistFile == null) {
			return null;
		}

		try {
			BinaryPListParser parser = new BinaryPListParser();
			return parser.parse(plistFile);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				NSObject plist = PropertyListParser.parse(plistFile);
				// The cast holds only when the root is a dictionary; any other root throws
				// ClassCastException here, which sends the file on to the XML parser.
				return (HashMap<String, Object>) plist.toJavaObject();
			} catch (Exception e2) {
				e2.printStackTrace();
				XMLPListParser parser = new XMLPListParser();
				// Exceptions from this last attempt reach the caller.
				return parser.parse(plistFile);
			}
		}
	}
}
