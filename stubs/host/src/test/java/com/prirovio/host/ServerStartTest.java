/*
 * Each test launches the language server in its own JVM through java(), on the test class path and
 * with stderr merged into stdout, and after each test kill forcibly ends it. await reads that
 * output up to a marker line, then drains the rest on a daemon thread so a full pipe cannot stall
 * the child. The Thrift tests have a Host serve on a port from freePort and take the server's port
 * from the text after the 19-character "_STARTED_SUCESSED_:" prefix. The pipe test instead talks
 * to the server over its standard streams through Host.pipe.
 */
package com.prirovio.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

import com.prirovio.thrift.Response;

/**
 * The language server started as the host starts it, in its own JVM: Main over Thrift and over the
 * pipe, and RPCHandler's one-shot command line.
 */
public class ServerStartTest {
	static final String INSTALL = new File("../../install").getAbsolutePath();
	Process server;

	@After
	public void kill() {
		if (server != null) {
			server.destroyForcibly();
		}
	}

	static Process java(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), main));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	static String data() throws Exception {
		return Files.createTempDirectory("server-data").toFile().getPath();
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Reads the server's output up to the line starting with prefix, then drains the rest. */
	static String await(Process p, String prefix) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.startsWith(prefix)) {
		}
		Thread drain = new Thread(() -> in.lines().count());
		drain.setDaemon(true);
		drain.start();
		return line;
	}

	@Test(timeout = 90000)
	public void thriftModeServesWhileTheHostAnswersAndStopsWhenItIsGone() throws Exception {
		Host host = new Host(INSTALL);
		int hostPort = freePort();
		host.serveThrift(hostPort);
		server = java("com.prirovio.language.Main", "-hostPort", String.valueOf(hostPort), "-installDir", INSTALL, "-applicationPath", INSTALL,
				"-data", data());
		int port = Integer.parseInt(await(server, "_STARTED_SUCESSED_:").substring(19).trim());
		// the languages come up just after the start line: until then the answer is 403 or false
		while (!"{\"support\":true}".equals(Host.send(port, "textDocument/supportOutline", "{\"scope\":\"source.js\"}").jsonBody)) {
			Thread.sleep(200);
		}
		Thread.sleep(7000);
		assertTrue(server.isAlive());
		host.stop();
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
	}

	@Test(timeout = 90000)
	public void aProjectIndexBuildAsksTheHostForTheNatureAndTellsItTheEnd() throws Exception {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		Host host = new Host(INSTALL) {
			@Override
			public Response answer(String method, String body) {
				calls.add(method);
				return super.answer(method, body);
			}
		};
		int hostPort = freePort();
		host.serveThrift(hostPort);
		try {
			String data = data();
			FileUtils.writeStringToFile(new File(data, "app/a.js"), "var a = 1;\n", "UTF-8");
			server = java("com.prirovio.language.Main", "-hostPort", String.valueOf(hostPort), "-installDir", INSTALL, "-data", data);
			int port = Integer.parseInt(await(server, "_STARTED_SUCESSED_:").substring(19).trim());
			Host.send(port, "workspace/openProjects", "[" + new com.google.gson.Gson().toJson(data + "/app") + "]");
			while (!calls.contains("workspace/clearIndexTask")) {
				Thread.sleep(200);
			}
			assertTrue(calls.contains("workspace/projectNature"));
		} finally {
			host.stop();
		}
	}

	@Test(timeout = 90000)
	public void serverCloseEndsTheProcess() throws Exception {
		Host host = new Host(INSTALL);
		int hostPort = freePort();
		host.serveThrift(hostPort);
		try {
			server = java("com.prirovio.language.Main", "-hostPort", String.valueOf(hostPort), "-installDir", INSTALL, "-data", data());
			int port = Integer.parseInt(await(server, "_STARTED_SUCESSED_:").substring(19).trim());
			Host.send(port, "server/close", "{}");
			assertTrue(server.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, server.exitValue());
		} finally {
			host.stop();
		}
	}

	@Test(timeout = 90000)
	public void pipeModeAnswersARequestLineWithTheEmmetExpansion() throws Exception {
		server = java("com.prirovio.language.Main", "-installDir", INSTALL, "-applicationPath", INSTALL, "-data", data(), "-pid",
				String.valueOf(ProcessHandle.current().pid()));
		String body = "{\"contents\":\"<body>\\n\\tul>li.item*3\",\"offset\":20,\"scope\":\"text.html.basic\"}";
		String reply = new Host(INSTALL).pipe(server, Collections.singletonList(new String[] { "textDocument/emmet", body }))
				.get("textDocument/emmet");
		assertEquals(3, reply.split("<li class=\\\\\"item\\\\\"></li>", -1).length - 1);
		assertTrue(reply, reply.contains("\"startOffset\":8"));
	}

	@Test(timeout = 90000)
	public void oneShotPrintsTheReplyBetweenItsMarkers() throws Exception {
		File project = new File(data(), "app");
		FileUtils.writeStringToFile(new File(project, "manifest.json"), "{\"router\":{\"pages\":{\"pages/a\":{}}}}", "UTF-8");
		FileUtils.writeStringToFile(new File(project, "pages/a/a.js"), "\"https://api.example.test/list\";\n", "UTF-8");
		File req = new File(project, "req.json");
		FileUtils.writeStringToFile(req, "{\"projectPath\":" + new com.google.gson.Gson().toJson(project.getPath()) + "}", "UTF-8");
		server = java("com.prirovio.language.RPCHandler", "-serviceName", "fastapp/fetchurls", "-jsonfile", req.getPath(), "-installDir", INSTALL,
				"-data", data());
		String line = await(server, "startoutput:");
		assertTrue(line, line.endsWith("endoutput") && line.contains("\"url\":\"https://api.example.test/list\""));
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
	}
}
