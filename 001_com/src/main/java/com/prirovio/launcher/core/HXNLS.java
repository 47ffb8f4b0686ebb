package com.prirovio.launcher.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Messages classes. Each one calls {@link #initMessages(String, Class)} from its
 * static block, which fills its static String fields from the translation file that
 * {@link CTranslate} reads (-nlsfile, by default
 * {@code <applicationPath>/plugins/ls/i18n.ts.json}).
 * <p>
 * The key is the field name. It is looked up, in this order:
 * <ol>
 * <li>under the root named by the bundle name the class passes (which is not always its package
 * name, e.g. "com.prirovio.lauguage");</li>
 * <li>under the class's package name, which also falls back to the -defaultnlsfile file;</li>
 * <li>under the bundle name in the -defaultnlsfile file.</li>
 * </ol>
 * A key found nowhere, or a translation file that cannot be read, leaves the field holding its
 * own name, so that a message never prints as "null"; the missing keys are listed on stderr.
 */
public class HXNLS {

	protected HXNLS() {
	}

	public static void initMessages(String bundleName, Class<?> clazz) {
		CTranslate translate = null;
		try {
			synchronized (HXNLS.class) {
				translate = CTranslate.getInstance();
			}
		} catch (RuntimeException e) {
			// CTranslate throws when a file it reads is not the JSON it expects; the class must
			// still load.
			System.err.println("HXNLS: no translations for " + bundleName + " (" + e + "), nls file: "
					+ CTranslate.m_TranslateFilePath);
		}
		String packageName = clazz.getPackage() == null ? "" : clazz.getPackage().getName();
		List<String> missing = new ArrayList<String>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != String.class) {
				continue;
			}
			String key = field.getName();
			String value = translate == null ? null : lookup(translate, bundleName, packageName, clazz, key);
			if (value == null) {
				missing.add(key);
				value = key;
			}
			try {
				field.setAccessible(true);
				field.set(null, value);
			} catch (Exception e) {
				System.err.println("HXNLS: cannot set " + clazz.getName() + "." + key + ": " + e);
			}
		}
		if (translate != null && !missing.isEmpty()) {
			System.err.println("HXNLS: " + bundleName + " has no text for " + missing);
		}
	}

	/** The text for the key, or null if no table has it. */
	private static String lookup(CTranslate translate, String bundleName, String packageName, Class<?> clazz,
			String key) {
		C_HXNLS_Error error = new C_HXNLS_Error();
		String value = translate.getValueByKey(bundleName, key, error);
		if (error.m_ErrorCode == 0) {
			return value;
		}
		if (!packageName.equals(bundleName)) {
			value = translate.getValueByKey(clazz, key, error);
			if (error.m_ErrorCode == 0) {
				return value;
			}
		}
		error.m_ErrorCode = 1001;
		value = translate.getValueByKeyFromDefault(bundleName, key, error);
		if (error.m_ErrorCode == 0) {
			return value;
		}
		return null;
	}
}
