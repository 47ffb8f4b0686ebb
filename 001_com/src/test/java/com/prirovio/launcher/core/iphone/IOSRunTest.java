package com.prirovio.launcher.core.iphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.console.core.ConsoleCommand;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.RPCHandler;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Apps;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs on an iOS simulator and on iPhones as the host asks for them (RPCHandler launcher/*), with
 * the console client reading what the server sends, from the shipped base packages. Stand-ins:
 * stubs/mdb/mdb (copied into the install folder) and, for the simulator, stubs/xcrun first on PATH
 * with SIMCTL_STANDIN_HOME set.
 */
public class IOSRunTest {
	/**
	 * A class rule, so the folder exists before startServer runs and is deleted only after the
	 * last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Root of the per-device folders, devices.txt and requests.log; it comes from an environment
	 * variable when that is set, otherwise from tools/mdb/device beside the copied tool.
	 */
	private static File mdbHome;
	private static File project;
	/**
	 * The app read once from the shipped base package; its getId() and getAppid() name the folders
	 * under mdbHome that the iPhone tests check.
	 */
	private static Apps base;

	@BeforeClass
	public static void startServer() throws Exception {
		// The relative "../install" sources below assume the working directory is the module
		// folder, one level under the repository.
		File launcher = new File(tmp.newFolder("install"), "plugins/launcher");
		FileUtils.copyDirectory(new File("../install/plugins/launcher/base"), new File(launcher, "base"));
		File mdb = new File(launcher, "tools/mdb/mdb");
		mdb.getParentFile().mkdirs();
		// Files.copy throws if the target exists; the fresh temporary folder of each class run
		// keeps it absent.
		Files.copy(new File("../stubs/mdb/mdb").toPath(), mdb.toPath());
		mdb.setExecutable(true);
		String home = System.getenv("MDB_STANDIN_HOME");
		mdbHome = home != null ? new File(home) : new File(mdb.getParentFile(), "device");
		// One device per line with its state: IPH1 is the one that runs, IPH2 gives the lock
		// screen message, IPH3 and IPH4 give the two trust messages checked in
		// mdbErrorsGiveTheirMessages.
		write(new File(mdbHome, "devices.txt"), "IPH1 trusted\nIPH2 locked\nIPH3 untrusted\nIPH4 refused\n");
		project = tmp.newFolder("project");
		// Exactly two files, which is where "started with 2 files in www" in simulatorRunsProject
		// comes from.
		write(new File(project, "unpackage/index.html"), "<html></html>");
		write(new File(project, "unpackage/js/app.js"), "console.log(1)");
		// launcher is install/plugins/launcher, so two getParent steps give the install folder
		// itself.
		LanguageServer.installDir = launcher.getParentFile().getParent();
		LanguageServer.appDataDir = tmp.newFolder("data").getPath();
		LanguageServer.DEBUG = false;
		// Called only after the paths above are assigned.
		LanguageServer.initLauncher();
		base = new IPhoneLauncher().getTestApp(new Project(project.getPath()));
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		// A missing file reads as "", so the polling loop in iPhoneRunPushesFilesAndStops and the
		// equality checks fail by value instead of throwing.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static Response rpc(String method, String body) throws Exception {
		Request request = new Request();
		request.uuid = "1";
		request.serviceName = method;
		request.jsonBody = body;
		return new RPCHandler().execute(request);
	}

	/** Adds the device, connects the host's console to it and asks for a run of the project. */
	private static BlockingQueue<String> run(String name, String udid, String platform, String version) throws Exception {
		// The JSON is joined by hand, so names and ids must hold no quotes or backslashes.
		rpc("launcher/insertMobile", "{\"name\":\"" + name + "\",\"udid\":\"" + udid + "\",\"platform\":\"" + platform
				+ "\",\"version\":\"" + version + "\"}");
		rpc("launcher/setLaunchId", "{\"uuid\":\"" + udid + "\"}");
		// The console server writes each line with writeUTF, so readUTF gets one whole line per
		// call.
		final DataInputStream in = new DataInputStream(new Socket("127.0.0.1", ConsoleThreadStartup.randomPort).getInputStream());
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		// The loop ends only on an IOException, such as end of stream when the server closes the
		// socket; the daemon flag keeps a blocked reader from holding the JVM open.
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					lines.add(in.readUTF());
				}
			} catch (IOException e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// project() leaves its object open, so this call adds the closing brace; pushResources
		// appends changeFiles first.
		rpc("launcher/runDevice", project(udid, platform) + "}");
		return lines;
	}

	/** The request's device and project: a uni-app whose compiled files are in unpackage. */
	private static String project(String udid, String platform) {
		return "{\"uuid\":\"" + udid + "\",\"platform\":\"" + platform + "\",\"projectPath\":\"" + project.getPath()
				+ "\",\"projectNatureId\":\"UniApp\",\"appid\":\"P1\",\"compilePath\":\"" + project.getPath() + "/unpackage\"";
	}

	private static void await(BlockingQueue<String> lines, String line) throws InterruptedException {
		// One 20 s deadline covers the whole wait, not each poll; poll returns null once the
		// remaining time runs out. Lines that do not match are dropped, so a later await only sees
		// lines that came after the matched one.
		long end = System.currentTimeMillis() + 20000;
		for (String next; (next = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (next.equals(line)) {
				return;
			}
		}
		fail("the console never got: " + line);
	}

	@Test
	public void simulatorRunsProject() throws Exception {
		String home = System.getenv("SIMCTL_STANDIN_HOME");
		// A missing variable skips the test instead of failing it.
		assumeTrue("needs stubs/xcrun first on PATH and SIMCTL_STANDIN_HOME", home != null);
		// The device folder checked below is read under this home.
		System.setProperty("user.home", home);
		new ProcessBuilder("xcrun", "simctl", "shutdown", "all").start().waitFor();
		Process create = new ProcessBuilder("xcrun", "simctl", "create", "iPhone 15").start();
		// simctl create prints the new device's udid; trim drops the line end.
		String udid = new String(create.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		BlockingQueue<String> console = run("iPhone 15 (iOS 17.0)", udid, "IOS_SIMULATOR", "17.0");
		File[] containers = new File(home, "Library/Developer/CoreSimulator/Devices/" + udid + "/data/Containers/Data/Application").listFiles();
		// Hidden entries are skipped so apps[0] is the app folder; its name is the prefix of the
		// started line.
		File[] apps = new File(containers[0], "Documents/Pandora/apps").listFiles(f -> !f.getName().startsWith("."));
		assertEquals("console.log(1)", read(new File(apps[0], "www/js/app.js")));
		await(console, "[LOG] " + apps[0].getName() + " started with 2 files in www");
		// The first started line was consumed by the await above, so this second await passes only
		// on a new line written after the restart.
		rpc("launcher/restartApp", project(udid, "IOS_SIMULATOR") + "}");
		await(console, "[LOG] " + apps[0].getName() + " started with 2 files in www");
		rpc("launcher/stopDevice", "{\"uuid\":\"" + udid + "\",\"platform\":\"simulator\"}");
		await(console, ConsoleCommand.EXIT_COMMAND);
	}

	/** An iPhone below iOS 13, which this host reaches through mdb as it does later ones (the locked one below has iOS 16). */
	@Test
	public void iPhoneRunPushesFilesAndStops() throws Exception {
		// Version 12.4, below 13, with IPH1 marked trusted in devices.txt.
		BlockingQueue<String> console = run("iPhone", "IPH1", "iPhone", "12.4");
		File apps = new File(mdbHome, "IPH1/" + base.getId() + "/Documents/Pandora/apps");
		assertEquals("console.log(1)", read(new File(apps, base.getAppid() + "/www/js/app.js")));
		// The reset marker holds the appid of the app that was pushed.
		assertEquals(base.getAppid(), read(new File(apps, ".debug/.reset")));
		// The line ends with \r\n, so the log reader takes it as complete and forwards it to the
		// console.
		write(new File(apps, base.getAppid() + "/log/hb.log"), "[LOG] hello\r\n");
		await(console, "[LOG] hello");
		write(new File(project, "unpackage/index.html"), "<html>2</html>");
		rpc("launcher/pushResources", project("IPH1", "iPhone") + ",\"changeFiles\":[\"index.html\"]}");
		assertEquals("<html>2</html>", read(new File(apps, base.getAppid() + "/www/index.html")));
		rpc("launcher/stopDevice", "{\"uuid\":\"IPH1\",\"platform\":\"iPhone\"}");
		await(console, ConsoleCommand.EXIT_COMMAND);
		// The watch ends after the console exit, so this polls requests.log up to 100 times at 100
		// ms, about 10 s.
		for (int i = 0; i < 100 && !read(new File(mdbHome, "requests.log")).contains("watch ended"); i++) {
			Thread.sleep(100);
		}
		// endsWith also proves the watch end is the last request logged.
		assertTrue(read(new File(mdbHome, "requests.log")).endsWith("watch ended\n"));
	}

	@Test
	public void lockedIPhoneGivesTheCodesMessage() throws Exception {
		BlockingQueue<String> console = run("Locked", "IPH2", "iPhone", "16.0");
		// Errors reach the console as the CONSOLE_ERROR prefix followed by the message text.
		await(console, ConsoleCommand.CONSOLE_ERROR + Messages.iPhoneLauncher_Error_Device_LockScreen);
	}

	/** The remote debug proxy's device list (port 9221) and each device's page list. */
	@Test
	public void remoteDebugListsTheIPhonesPages() throws Exception {
		// Port 0 lets the system pick a free port; the proxy's device list below points at it.
		HttpServer pages = serve(0, "[{\"id\":\"1\",\"title\":\"Home\",\"url\":\"file:///www/index.html\","
				+ "\"devtoolsFrontendUrl\":\"/devtools/inspector.html?ws=127.0.0.1/page/1\",\"webSocketDebuggerUrl\":\"ws://127.0.0.1/page/1\"}]");
		// The proxy needs the fixed port 9221; if that port is taken, HttpServer.create throws and
		// the test fails.
		HttpServer proxy = serve(9221, "[{\"deviceId\":\"IPH5\",\"url\":\"127.0.0.1:" + pages.getAddress().getPort() + "\"}]");
		try {
			rpc("launcher/insertMobile", "{\"name\":\"Debug\",\"udid\":\"IPH5\",\"platform\":\"iPhone\",\"version\":\"16.0\"}");
			// The registry is static and shared with the other tests, so the reply can list other
			// devices; the loop looks only for IPH5.
			for (JsonElement ui : JsonParser.parseString(rpc("launcher/getRemoteDebugObject", "{}").jsonBody).getAsJsonArray()) {
				if ("IPH5".equals(ui.getAsJsonObject().getAsJsonObject("mobile").get("uuid").getAsString())) {
					JsonObject page = ui.getAsJsonObject().getAsJsonObject("remoteDebugObjects").getAsJsonArray("IPH5").get(0).getAsJsonObject();
					assertEquals("chrome-devtools://devtools/bundled/inspector.html?ws=127.0.0.1/page/1 ws://127.0.0.1/page/1 Home",
							page.get("uri").getAsString() + " " + page.get("webSocketDebuggerUrl").getAsString() + " " + page.get("title").getAsString());
					return;
				}
			}
			fail("no remote debug entry for IPH5");
		} finally {
			// Stopping in finally frees port 9221 even when an assertion fails.
			proxy.stop(0);
			pages.stop(0);
		}
	}

	private static HttpServer serve(int port, String json) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Every request whose path starts with /json gets the same body, sent with its exact byte
		// length.
		server.createContext("/json", exchange -> {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** A changed file of a uni-app Vue project, pushed with a flush, goes to the www folder the flushed package goes to. */
	@Test
	public void flushedResourceOfVueProjectGoesToTheDebugWww() throws Exception {
		IOS13HigherLauncher launcher = new IOS13HigherLauncher();
		Project vue = new Project(project.getPath());
		vue.addNature(Project.NATURE_UNIAPP_VUE);
		Apps app = launcher.getTestApp(vue);
		Mobile mobile = new Mobile("IPH1", "");
		mobile.setUuid("IPH1");
		mobile.setPlatform(Platform.IPHONE);
		// connect binds the launcher to IPH1 before any file call.
		launcher.connect(mobile);
		app.setNeedSendFlush(true);
		File changed = new File(project, "unpackage/js/app.js");
		launcher.pushResource(app, changed.getPath(), changed.getPath(), "/js/app.js");
		assertEquals("console.log(1)", read(new File(mdbHome, "IPH1/" + app.getId() + "/Documents/Pandora/apps/.debug/www/js/app.js")));
	}

	/** Each mdb failure on its own: the two other device states, an unknown device, custom mode. */
	@Test
	public void mdbErrorsGiveTheirMessages() throws Exception {
		IOS13HigherLauncher launcher = new IOS13HigherLauncher();
		Apps app = launcher.getTestApp(new Project(project.getPath()));
		assertEquals(Messages.iPhoneLauncher_Error_Device_NoTrust, removeError(launcher, app, "IPH3"));
		assertEquals(Messages.iPhoneLauncher_Error_Device_NotInTrustList, removeError(launcher, app, "IPH4"));
		assertEquals(Messages.IPhoneLauncher_Open_Write_File_Service_Failed, removeError(launcher, app, "NONE"));
		// Custom mode is static, so it is reset in finally to keep the other tests in normal mode.
		DefaultMobileManager.setCustom(true);
		try {
			assertEquals(Messages.IPhoneLauncher_CustomOpen_Write_File_Service_Failed, removeError(launcher, app, "NONE"));
		} finally {
			DefaultMobileManager.setCustom(false);
		}
	}

	/**
	 * Returns the OperateException message from deletePackage, or null when nothing fails, so a
	 * missing error shows up in the assertEquals.
	 */
	private static String removeError(IOS13HigherLauncher launcher, Apps app, String udid) throws Exception {
		Mobile mobile = new Mobile(udid, "");
		mobile.setUuid(udid);
		mobile.setPlatform(Platform.IPHONE);
		launcher.connect(mobile);
		try {
			launcher.deletePackage(app);
		} catch (OperateException e) {
			return e.getMessage();
		}
		return null;
	}
}
