package com.prirovio.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.prirovio.console.core.ConsoleCommand;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.android.AndroidLauncher;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

/**
 * The launcher/* jobs through RPCHandler, with the launcher started as the server starts it, the
 * stand-in adb (stubs/adb/adb, one device "emulator-5554", one offline "emulator-5556") and a
 * console client that reads the console server's frames.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherJobsTest {

	/**
	 * Listed as "device" in devices.txt; emulator-5556 is listed as offline and emulator-9999 is
	 * not listed at all.
	 */
	static final String DEVICE = "emulator-5554";
	static File launcher, device, project, dist;
	static String baseId;
	/**
	 * Wrapped so that the transport's appends and the test's toString and subList reads all go
	 * through the list's one lock.
	 */
	static final List<Request> hostRequests = Collections.synchronizedList(new ArrayList<Request>());
	/**
	 * Set by b_ and cleared by e_ once the server has closed its console, which makes c_ and d_
	 * rerun b_.
	 */
	static Console console;

	@BeforeClass
	public static void startLauncher() throws Exception {
		File root = java.nio.file.Files.createTempDirectory("launcher-jobs").toFile();
		File install = new File(root, "install");
		File plugins = new File(install, "plugins");
		// These paths are relative to the working directory, so the test has to run from the
		// module folder.
		FileUtils.copyToDirectory(new File("../install/plugins/launcher"), plugins);
		FileUtils.copyToDirectory(new File("../install/plugins/package.json"), plugins);
		FileUtils.copyToDirectory(new File("../install/plugins/ls/i18n.ts.json"), new File(plugins, "ls"));
		CTranslate.m_TranslateFilePath = new File(install, "plugins/ls/i18n.ts.json").getPath();
		launcher = new File(install, "plugins/launcher");
		// The adb script goes to tools/adbs inside the copied launcher plugin, and setExecutable
		// lets a process be started from it.
		File adb = new File(launcher, "tools/adbs/adb");
		FileUtils.copyFile(new File("../stubs/adb/adb"), adb);
		adb.setExecutable(true);
		device = new File(adb.getParentFile(), "device");
		// One "<id> <state>" pair per line.
		FileUtils.writeStringToFile(new File(device, "devices.txt"), DEVICE + " device\nemulator-5556 offline\n", "UTF-8");
		// The package id the launcher installs for a run; b_ looks for it, at version 1.0.0, in
		// the device's packages file.
		baseId = new AndroidLauncher().getTestApp(new Project(root.getPath())).getId();
		project = new File(root, "project");
		dist = new File(project, "unpackage/dist");
		// This id matches the appid that request() sends.
		FileUtils.writeStringToFile(new File(dist, "manifest.json"), "{\"id\":\"__UNI__TEST\",\"name\":\"t\"}", "UTF-8");
		FileUtils.writeStringToFile(new File(dist, "pages/index.js"), "console.log(1)", "UTF-8");
		LanguageServer.installDir = install.getPath();
		LanguageServer.appDataDir = new File(root, "data").getPath();
		// read does nothing; write records every request and answers with an empty Response, so
		// host messages can be checked afterwards.
		LanguageServer.transport = new ITransportProtocol() {
			public void read(RPCHandler handler) {
			}

			public Response write(Request request) {
				hostRequests.add(request);
				return new Response();
			}
		};
		// Called only after the install paths, data folder and transport above are set.
		LanguageServer.initLauncher();
	}

	@AfterClass
	public static void dropTransport() {
		LanguageServer.transport = null;
	}

	/** A stand-in APK: a zip with a text AndroidManifest.xml and, if given, a www/manifest.json. */
	static void apk(File file, String pkg, String version, String wwwManifest) throws IOException {
		// Creates the parent folders first, because the custom package path does not exist yet.
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			// The manifest is stored in the zip as plain text XML carrying the package and
			// versionName attributes.
			zip.write(("<manifest package=\"" + pkg + "\" android:versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
			if (wwwManifest != null) {
				zip.putNextEntry(new ZipEntry("assets/apps/app/www/manifest.json"));
				zip.write(wwwManifest.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Builds a Request with the job name as serviceName and the JSON as body, and runs it on a
	 * fresh RPCHandler.
	 */
	static Response rpc(String method, String body) throws Exception {
		Request request = new Request();
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request);
	}

	/**
	 * Leaves the JSON object open so callers can append more fields and the closing brace, e.g.
	 * request(DEVICE) + "}" or + ",\"changeFiles\":[...],\"changeType\":0}"; backslashes become
	 * slashes so the paths need no JSON escaping.
	 */
	static String request(String uuid) {
		return "{\"uuid\":\"" + uuid + "\",\"platform\":\"android\",\"projectPath\":\"" + project.getPath().replace("\\", "/")
				+ "\",\"projectNatureId\":\"UniApp_Vue\",\"appid\":\"__UNI__TEST\",\"appName\":\"t\",\"compilePath\":\""
				+ dist.getPath().replace("\\", "/") + "\"";
	}

	static String deviceFile(String name) throws IOException {
		File file = new File(device, DEVICE + "/" + name);
		// A missing file reads as "", so contains checks fail with a message instead of throwing.
		return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : "";
	}

	/** The one www folder the app's files were pushed to on the device. */
	static File www() {
		// Looks under each app's data folder for an apps folder with exactly one entry and returns
		// its www folder, or null if there is none.
		File data = new File(device, DEVICE + "/fs/storage/emulated/0/Android/data");
		for (File app : data.listFiles()) {
			File[] apps = new File(app, "apps").listFiles();
			if (apps != null && apps.length == 1) {
				return new File(apps[0], "www");
			}
		}
		return null;
	}

	/** A console client bound to one device id, as the host opens it before a run. */
	static class Console extends Thread {
		/**
		 * Every frame that is not a heartbeat, in arrival order.
		 */
		final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
		final DataInputStream in;

		/**
		 * The launch id is set before the socket to the console server's random port is opened;
		 * the daemon flag keeps the blocked reader from holding the JVM open.
		 */
		Console(String uuid) throws Exception {
			rpc("launcher/setLaunchId", "{\"uuid\":\"" + uuid + "\"}");
			in = new DataInputStream(new Socket("127.0.0.1", ConsoleThreadStartup.randomPort).getInputStream());
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				while (true) {
					// Each frame is a length-prefixed, modified UTF-8 string; an IOException such
					// as end of stream ends the loop.
					String line = in.readUTF();
					if (!ConsoleCommand.HEARTBEAT.equals(line)) {
						lines.add(line);
					}
				}
			} catch (IOException e) {
				// the server closed the console
			}
		}

		/**
		 * Polls up to 200 times at 100 ms, about 20 s, and returns the first line that contains
		 * part; iterating needs the list's lock, so new lines wait during each scan.
		 */
		String await(String part) throws InterruptedException {
			for (int i = 0; i < 200; i++) {
				synchronized (lines) {
					for (String line : lines) {
						if (line.contains(part)) {
							return line;
						}
					}
				}
				Thread.sleep(100);
			}
			fail("console never printed \"" + part + "\": " + lines);
			return null;
		}
	}

	/**
	 * Polls up to 100 times at 100 ms, about 10 s, and returns the last content read even if part
	 * never appears, so the caller's assertion can show it.
	 */
	static String awaitDeviceFile(String name, String part) throws Exception {
		for (int i = 0; i < 100 && !deviceFile(name).contains(part); i++) {
			Thread.sleep(100);
		}
		return deviceFile(name);
	}

	/**
	 * Polls the mobile list until it names DEVICE, requiring status 200 on each response, then
	 * checks the uuid and model fields.
	 */
	@Test
	public void a_getMobileListListsTheDevice() throws Exception {
		String body = "";
		for (int i = 0; i < 100 && !body.contains(DEVICE); i++) {
			Thread.sleep(100);
			Response response = rpc("launcher/getMobileList", "{}");
			assertEquals(200, response.status);
			body = response.jsonBody;
		}
		assertTrue(body, body.contains("\"uuid\":\"" + DEVICE + "\"") && body.contains("\"model\":\"StandIn\""));
	}

	/**
	 * Lists the device first, and opens the console before runDevice so the run's log lines are
	 * caught; then checks that the base app was installed at 1.0.0, the page was pushed into www,
	 * the running file was written and "app started" was logged.
	 */
	@Test
	public void b_runDeviceInstallsPushesStartsAndLogs() throws Exception {
		a_getMobileListListsTheDevice();
		console = new Console(DEVICE);
		rpc("launcher/runDevice", request(DEVICE) + "}");
		assertTrue(deviceFile("packages"), deviceFile("packages").contains(baseId + " 1.0.0"));
		assertTrue(new File(www(), "pages/index.js").isFile());
		assertTrue(deviceFile("running").length() > 0);
		console.await("app started");
	}

	@Test
	public void c_pushResourcesPushesTheChangedFile() throws Exception {
		if (console == null) {
			b_runDeviceInstallsPushesStartsAndLogs();
		}
		// The pushed file is checked right after rpc returns, while the update command is polled
		// for in the commands file.
		FileUtils.writeStringToFile(new File(dist, "pages/index.js"), "console.log(2)", "UTF-8");
		rpc("launcher/pushResources", request(DEVICE) + ",\"changeFiles\":[\"pages/index.js\"],\"changeType\":0}");
		assertEquals("console.log(2)", FileUtils.readFileToString(new File(www(), "pages/index.js"), "UTF-8"));
		assertTrue(awaitDeviceFile("commands", "snc:update pages/index.js").contains("snc:update pages/index.js"));
	}

	@Test
	public void d_restartAppRestartsTheApp() throws Exception {
		if (console == null) {
			b_runDeviceInstallsPushesStartsAndLogs();
		}
		// The restart shows up as a script command on the device and as "app restarted" on the
		// console.
		rpc("launcher/restartApp", request(DEVICE) + "}");
		assertTrue(awaitDeviceFile("commands", "snc:script restart").contains("snc:script restart"));
		console.await("app restarted");
	}

	@Test
	public void e_stopDeviceClosesTheConsoleAndStopsTheLog() throws Exception {
		if (console == null) {
			b_runDeviceInstallsPushesStartsAndLogs();
		}
		// stopDevice ends the console with the exit command; after that the log file is polled
		// until it is empty, and DEVICE must be gone from LanguageServer.launchers.
		rpc("launcher/stopDevice", request(DEVICE) + "}");
		console.await(ConsoleCommand.EXIT_COMMAND);
		console = null;
		for (int i = 0; i < 100 && deviceFile("log").length() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("", deviceFile("log"));
		assertNull(LanguageServer.launchers.get(DEVICE));
	}

	@Test
	public void f_installPackageInstallsACustomPackage() throws Exception {
		a_getMobileListListsTheDevice();
		// launcher is root/install/plugins/launcher, so three getParentFile calls give root and
		// the package lands at root/custom/app.apk, outside the install tree.
		File custom = new File(launcher.getParentFile().getParentFile().getParentFile(), "custom/app.apk");
		apk(custom, "com.example.custom", "2.0", "{\"id\":\"__UNI__C\",\"version\":{\"name\":\"2.0\"}}");
		String body = "{\"uuid\":\"" + DEVICE + "\",\"platform\":\"android\",\"packagePath\":\"" + custom.getPath().replace("\\", "/") + "\"}";
		rpc("launcher/installPackage", body);
		assertTrue(deviceFile("packages"), deviceFile("packages").contains("com.example.custom 2.0"));
		assertTrue(hostRequests.toString(), hostRequests.toString().contains("The app was installed."));
		// Installing it again finds the installed one and leaves it.
		int before = hostRequests.size();
		// Only requests added by this second install, counted from before, are searched for the
		// found-old-version message.
		rpc("launcher/installPackage", body);
		assertTrue(hostRequests.subList(before, hostRequests.size()).toString(),
				hostRequests.subList(before, hostRequests.size()).toString().contains(String.valueOf(com.prirovio.launcher.core.Messages.HMobileDeviceLauncher_Tip_FoundOldVersion)));
	}

	@Test
	public void g_deviceNotFoundGivesTheCodesMessage() throws Exception {
		// emulator-9999 is not in devices.txt; the first error frame must be exactly the prefix
		// plus the disconnect tip, followed by the exit command.
		Console missing = new Console("emulator-9999");
		rpc("launcher/runDevice", request("emulator-9999") + "}");
		assertEquals(ConsoleCommand.CONSOLE_ERROR + Messages.Language_Tip_ConfirmDeviceDisconnect, missing.await(ConsoleCommand.CONSOLE_ERROR));
		missing.await(ConsoleCommand.EXIT_COMMAND);
	}

	@Test
	public void h_offlineDeviceStopsTheRunWithTheCodesMessage() throws Exception {
		a_getMobileListListsTheDevice();
		// Waits until the launcher knows the offline device, so that runDevice finds it and
		// answers with the offline message.
		for (int i = 0; i < 100 && LauncherCore.getMobile(Platform.ANDROID, "emulator-5556") == null; i++) {
			Thread.sleep(100);
		}
		Console offline = new Console("emulator-5556");
		rpc("launcher/runDevice", request("emulator-5556") + "}");
		assertEquals(ConsoleCommand.CONSOLE_ERROR + com.prirovio.launcher.core.android.Messages.Error_MobileDisconnectReRun,
				offline.await(ConsoleCommand.CONSOLE_ERROR));
	}

	@Test
	public void i_unpluggedDeviceIsToldDisconnected() throws Exception {
		// Refreshes the list until emulator-5556 is known, so that removing it below is a change
		// from a known state.
		for (int i = 0; i < 100 && LauncherCore.getMobile(Platform.ANDROID, "emulator-5556") == null; i++) {
			Thread.sleep(100);
			rpc("launcher/getMobileList", "{}");
		}
		// Rewrites the list without emulator-5556, and the polls below expect the host to be told
		// it was disconnected.
		FileUtils.writeStringToFile(new File(device, "devices.txt"), DEVICE + " device\n", "UTF-8");
		String told = "";
		// The assignment in the condition keeps told current, so after a timeout the assertion
		// shows the last requests.
		for (int i = 0; i < 100 && !(told = hostRequests.toString()).contains("\"Device emulator-5556 was disconnected.\""); i++) {
			Thread.sleep(100);
			rpc("launcher/getMobileList", "{}");
		}
		assertTrue(told, told.contains("\"Device emulator-5556 was disconnected.\""));
	}
}
