package io.dcloud.editor.js.inferencing;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps type-name aliases written in documentation (lower-case primitives, "T[]") to the type names
 * of the metadata.
 */
public class JSTypeMapper {

	private static final JSTypeMapper INSTANCE = new JSTypeMapper();
	private final Map<String, String> map = new HashMap<String, String>();

	private JSTypeMapper() {
		String[] names = { "String", "Number", "Boolean", "Object", "Function", "Array", "RegExp", "Date" };
		for (String name : names) {
			map.put(name.toLowerCase(), name);
		}
		map.put("int", "Number");
		map.put("float", "Number");
		map.put("bool", "Boolean");
		map.put("*", "Object");
		map.put("any", "Object");
	}

	public static JSTypeMapper getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the canonical name of a type, or the name itself when it has no alias.
	 */
	public String getMappedType(String type) {
		if (type == null) {
			return null;
		}
		if (type.endsWith("[]")) {
			return JSTypeUtil.createGenericArrayType(getMappedType(type.substring(0, type.length() - 2)));
		}
		String mapped = map.get(type);
		return mapped != null ? mapped : type;
	}
}
