package com.prirovio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The Messages classes hold the text of the shipped translation file
 * (install/plugins/ls/i18n.ts.json) once HXNLS has run. CTranslate and the Messages classes keep
 * their state in static fields that are set once per class loader, so each case loads them afresh
 * in its own class loader.
 */
public class HXNLSTest {

	/** Loads the product's classes itself instead of asking its parent, so statics start fresh. */
	static class FreshLoader extends ClassLoader {
		private final File classes;

		FreshLoader(File classes) {
			super(HXNLSTest.class.getClassLoader());
			this.classes = classes;
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				File file = new File(classes, name.replace('.', '/') + ".class");
				if (!(name.startsWith("com.prirovio.") || name.startsWith("io.dcloud.")) || !file.isFile()) {
					return super.loadClass(name, resolve);
				}
				Class<?> c = findLoadedClass(name);
				if (c == null) {
					try {
						byte[] bytes = Files.readAllBytes(file.toPath());
						c = defineClass(name, bytes, 0, bytes.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				if (resolve) {
					resolveClass(c);
				}
				return c;
			}
		}
	}

	/** The repository's install/ folder, the application path of runs and tests. */
	static File applicationPath() {
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir
				.getParentFile()) {
			File candidate = new File(dir, "install");
			if (new File(candidate, "plugins/ls/i18n.ts.json").isFile()) {
				return candidate;
			}
		}
		throw new AssertionError("no install/plugins/ls/i18n.ts.json above " + System.getProperty("user.dir"));
	}

	static File classesDir() throws Exception {
		URL url = HXNLS.class.getProtectionDomain().getCodeSource().getLocation();
		return new File(url.toURI());
	}

	/** Loads messagesClass in a fresh loader after pointing CTranslate at nlsFile, as Main does. */
	static Class<?> loadMessages(String messagesClass, String nlsFile) throws Exception {
		ClassLoader loader = new FreshLoader(classesDir());
		Class<?> translate = Class.forName(CTranslate.class.getName(), true, loader);
		translate.getField("m_TranslateFilePath").set(null, nlsFile);
		translate.getField("m_DefaultTranslateFilePath").set(null, "");
		return Class.forName(messagesClass, true, loader);
	}

	static JsonObject table(File nlsFile, String root) throws IOException {
		String text = new String(Files.readAllBytes(nlsFile.toPath()), StandardCharsets.UTF_8);
		JsonObject roots = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("contents");
		JsonObject table = roots.getAsJsonObject(root);
		assertNotNull("no root " + root + " in " + nlsFile, table);
		return table;
	}

	static void assertFieldsHoldFileText(Class<?> messages, JsonObject table) throws Exception {
		int checked = 0;
		for (Field f : messages.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				assertTrue(f.getName() + " is not in the file", table.has(f.getName()));
				assertEquals(f.getName(), table.get(f.getName()).getAsString(), f.get(null));
				checked++;
			}
		}
		assertTrue(checked > 0);
	}

	@Test
	public void messagesHoldTheShippedTextAfterHXNLS() throws Exception {
		// Main: when -nlsfile is blank, CTranslate.m_TranslateFilePath = applicationPath + this
		String nlsFile = applicationPath().getPath() + "/plugins/ls/i18n.ts.json";

		// bundle name differs from the package: "com.prirovio.lauguage"
		Class<?> language = loadMessages("com.prirovio.language.Messages", nlsFile);
		assertEquals("Example", language.getField("Language_Example").get(null));
		assertFieldsHoldFileText(language, table(new File(nlsFile), "com.prirovio.lauguage"));

		Class<?> iosSim = loadMessages("com.prirovio.launcher.core.ios_sim.Messages", nlsFile);
		assertFieldsHoldFileText(iosSim, table(new File(nlsFile), "com.prirovio.launcher.core.ios_sim"));
	}

	@Test
	public void withoutPackageJsonTheFieldsHoldTheFileText() throws Exception {
		// Without the package.json two folders up the language stays the default; the text is read
		File app = Files.createTempDirectory("app").toFile();
		File nls = new File(app, "plugins/ls/i18n.ts.json");
		nls.getParentFile().mkdirs();
		try (InputStream in = Files.newInputStream(new File(applicationPath(), "plugins/ls/i18n.ts.json").toPath())) {
			Files.copy(in, nls.toPath());
		}
		try {
			Class<?> language = loadMessages("com.prirovio.language.Messages", nls.getPath());
			assertEquals("Example", language.getField("Language_Example").get(null));
		} finally {
			nls.delete();
			nls.getParentFile().delete();
			nls.getParentFile().getParentFile().delete();
			app.delete();
		}
	}
}
