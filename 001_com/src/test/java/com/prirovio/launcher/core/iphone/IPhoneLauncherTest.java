/*
 * Tests parts of IPhoneLauncher without a device: the connect and disconnect callbacks that feed
 * the static LauncherCore registry, the log handler that turns raw log bytes into console lines,
 * getTestApp on a custom ipa in DefaultMobileManager's custom mode, and PListParserFactory on
 * binary and XML plists. Each launcher gets a Listener through addLauncherListener, and that
 * Listener's events list keeps every callback as a string in arrival order. Each test then checks
 * that list in one comparison. Custom mode is static and is switched off again in finally.
 */
package com.prirovio.launcher.core.iphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.prirovio.core.Platform;
import com.prirovio.core.plist.PListParserFactory;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.MobileEventAdapter;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.iphone.jna.idevice.IApplicationLogHandler;
import com.prirovio.launcher.core.iphone.util.plist.PList;

/**
 * The rules the iPhone runs rest on: the device watch, the log reader, reading a custom base
 * package, and the container metadata in both plist formats.
 */
public class IPhoneLauncherTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Records what the launcher tells its listener; error lines get an "E:" prefix. */
	static class Listener extends MobileEventAdapter implements IPrintlnable {
		/**
		 * Keeps the order of calls, so toString of the list shows the exact sequence.
		 */
		final List<String> events = new ArrayList<String>();

		@Override
		public void connected(Mobile mobile) {
			events.add("connected " + mobile.getUuid());
		}

		@Override
		public void disConnected(Mobile mobile) {
			events.add("disconnected " + mobile.getUuid());
		}

		@Override
		public void printlnToConsole(String line) {
			events.add(line);
		}

		@Override
		public void printlnToConsole(String line, OperateException exception) {
			events.add("E:" + line);
		}
	}

	@Test
	public void deviceWatchAddsAndRemovesDevices() {
		IPhoneLauncher launcher = new IPhoneLauncher();
		Listener listener = new Listener();
		launcher.addLauncherListener(listener);
		PList info = new PList();
		info.put("DeviceName", "Pad");
		info.put("UniqueDeviceID", "W1");
		info.put("ProductVersion", "17.1");
		// DeviceClass "iPad" puts the device in the registry under Platform.IPAD rather than
		// IPHONE.
		info.put("DeviceClass", "iPad");
		launcher.onDeviceConnected(null, info);
		assertEquals("17.1", LauncherCore.getMobile(Platform.IPAD, "W1").getOSVersion());
		// A disconnect with no device info leaves the registry as it is and sends no event; the
		// final list shows only one disconnect.
		launcher.onDeviceDisconnected(null, null);
		assertNotNull(LauncherCore.getMobile(Platform.IPAD, "W1"));
		launcher.onDeviceDisconnected(null, info);
		assertNull(LauncherCore.getMobile(Platform.IPAD, "W1"));
		assertEquals("[connected W1, disconnected W1]", listener.events.toString());
	}

	/** A line is printed once, when it is complete; file switch markers are not printed. */
	@Test
	public void logReaderPrintsCompleteLinesOnce() throws Exception {
		IPhoneLauncher launcher = new IPhoneLauncher();
		Listener listener = new Listener();
		launcher.addLauncherListener(listener);
		IApplicationLogHandler handler = launcher.getLogHandler(new int[] { 0 }, null, new NullProgressMonitor());
		// "[LOG] c" has no line end yet, so only a and b are printed on this call.
		handler.readBytes("[LOG] a\r\n[ERROR] b\r\n[LOG] c".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		log.write("[LOG] a\r\n[ERROR] b\r\n[LOG] c\r\n".getBytes(StandardCharsets.UTF_8));
		log.write(new byte[] { -1, -1, -1, -1, 'n', '.', 'l', 'o', 'g', -1, -1, -1, -1, '\r', '\n' });
		// The handler is given the whole log again from its start; a and b are not printed twice,
		// c is now complete and printed, and the marker bytes appended after it are not printed.
		handler.readBytes(log.toByteArray());
		log.write("[LOG] d\r\n".getBytes(StandardCharsets.UTF_8));
		// The log grows again and only the new d line is printed.
		handler.readBytes(log.toByteArray());
		assertEquals("[[LOG] a, E:[ERROR] b, [LOG] c, [LOG] d]", listener.events.toString());
	}

	@Test
	public void customPackageGivesItsIdsAndVersion() throws Exception {
		// Points app data at an empty folder for this test alone.
		LanguageServer.appDataDir = tmp.newFolder().getPath();
		File ipa = tmp.newFile("custom.ipa");
		NSDictionary info = new NSDictionary();
		info.put("CFBundleIdentifier", "com.example.custom");
		// getId comes from CFBundleIdentifier, getPackageName from the .app folder, getAppid from
		// the manifest id C1, and getBaseVersion from version.name 2.5.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ipa))) {
			zip.putNextEntry(new ZipEntry("Payload/Own.app/Info.plist"));
			zip.write(info.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("Payload/Own.app/Pandora/apps/C1/www/manifest.json"));
			zip.write("{\"id\":\"C1\",\"version\":{\"name\":\"2.5\"}}".getBytes(StandardCharsets.UTF_8));
		}
		File broken = tmp.newFile("broken.ipa");
		// This package has neither Info.plist nor a manifest, so getTestApp returns null for it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(broken))) {
			zip.putNextEntry(new ZipEntry("Payload/Own.app/readme.txt"));
		}
		IPhoneLauncher launcher = new IPhoneLauncher();
		Listener listener = new Listener();
		launcher.addLauncherListener(listener);
		DefaultMobileManager.setCustom(true);
		try {
			DefaultMobileManager.setCustomPackageFile(ipa.getPath());
			Apps app = launcher.getTestApp(new Project(tmp.getRoot().getPath()));
			assertEquals("com.example.custom Own.app C1 2.5", app.getId() + " " + app.getPackageName() + " " + app.getAppid() + " " + app.getBaseVersion());
			DefaultMobileManager.setCustomPackageFile(broken.getPath());
			assertNull(launcher.getTestApp(new Project(tmp.getRoot().getPath())));
			// The single event is the report about the broken package; reading the good package
			// sent nothing.
			assertEquals(1, listener.events.size());
		} finally {
			DefaultMobileManager.setCustom(false);
		}
	}

	@Test
	public void containerMetadataReadsInBothPlistFormats() throws Exception {
		NSDictionary metadata = new NSDictionary();
		metadata.put("MCMMetadataIdentifier", "com.example.app");
		File binary = tmp.newFile("binary.plist");
		// The same dictionary is written once in each format, so both parses must give the same
		// value.
		BinaryPropertyListWriter.write(binary, metadata);
		File xml = tmp.newFile("xml.plist");
		PropertyListParser.saveAsXML(metadata, xml);
		assertEquals("com.example.app", PListParserFactory.parse(binary).get("MCMMetadataIdentifier"));
		assertEquals("com.example.app", PListParserFactory.parse(xml).get("MCMMetadataIdentifier"));
	}
}
