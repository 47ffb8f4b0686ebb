/*
 * Lists the supported ECMAScript versions, each with a display name and a numeric index. nameOf
 * and indexOf map stored names or indexes back to constants and fall back to ECMASCRIPT5_1 when
 * nothing matches.
 */
package com.prirovio.core;

import com.prirovio.core.utils.StringUtil;

/**
 * 支持的js版本号
 * 
 * 
 */
public enum JavaScriptVersion {

	/**
	 * ECMAScript 5.1
	 */
	ECMASCRIPT5_1("ECMAScript 5.1", 0),
	/**
	 * ECMAScript 6
	 */
	ECMASCRIPT6("ECMAScript 6", 1);

	// ECMASCRITP版本
	private String fName;
	// 版本索引
	private int fIndex;

	private JavaScriptVersion(String name, int index) {
		fName = name;
		fIndex = index;
	}

	@Override
	public String toString() {
		return fName;
	}

	public int getIndex() {
		return fIndex;
	}

	/**
	 * 根据ECMAScript版本号字符获取ECMAScript版本枚举类型，默认为ECMASCRIPT5_1
	 *
	 * @param name
	 *            ECMAScript版本号字符
	 * @return ECMAScript版本枚举类型
	 */
	public static JavaScriptVersion nameOf(String name) {
		if (StringUtil.isNotEmpty(name)) {
			for (JavaScriptVersion ver : JavaScriptVersion.values()) {
				// Matching is exact and case-sensitive, e.g. "ECMAScript 6" finds ECMASCRIPT6 but
				// "ecmascript 6" yields ECMASCRIPT5_1.
				if (name.equals(ver.toString())) {
					return ver;
				}
			}
		}
		return ECMASCRIPT5_1;
	}

	/**
	 * 根据ECMAScript版本号索引获取ECMAScript版本枚举类型，默认为ECMASCRIPT5_1
	 *
	 * @param index
	 *            ECMAScript版本号索引
	 * @return ECMAScript版本枚举类型
	 */
	public static JavaScriptVersion indexOf(int index) {
		for (JavaScriptVersion ver : JavaScriptVersion.values()) {
			if (ver.getIndex() == index) {
				return ver;
			}
		}
		return ECMASCRIPT5_1;
	}
}
