package com.prirovio.launcher.core.iphone.util.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds a PList from the XML text of a property list.
 */
public class JPlistBuilder {

	/** The dictionary of the XML property list; null if the text is not one. */
	@SuppressWarnings("unchecked")
	public static PList buildPList(String splist) {
		try {
			NSDictionary dict = (NSDictionary) PropertyListParser.parse(splist.getBytes(StandardCharsets.UTF_8));
			PList plist = new PList();
			plist.putAll((Map<String, Object>) dict.toJavaObject());
			return plist;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
