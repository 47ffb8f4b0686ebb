package com.prirovio.host;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.thrift.LanguageServer;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * Stand-in for the IDE that hosts the language server (which can't be had): it answers the server's
 * calls (ping, workbench/propertity with plugin.path and node.path, messages) and sends it requests,
 * printing each reply as "reply &lt;method&gt; &lt;status&gt; &lt;body&gt;".
 * <pre>
 * Thrift: Host [-hostPort 9292] [-installDir D] [-port N] [-serviceName M -jsonfile F]... [-- server command]
 * Pipe:   Host -pipe [-installDir D] [-serviceName M -jsonfile F]... -- server command (gets -pid &lt;this pid&gt;)
 * </pre>
 * With requests it stops after the replies (and waits for the server to end); without, it serves on.
 */
public class Host implements LanguageServer.Iface {
	private final String pluginPath;
	private final Gson gson = new Gson();
	private TServer server;

	/** A host whose plugin.path property is installDir/plugins. */
	public Host(String installDir) {
		pluginPath = new File(installDir, "plugins").getAbsolutePath();
	}

	/** Answers one call from the language server. */
	public Response answer(String method, String body) {
		Response resp = new Response();
		resp.status = 200;
		resp.jsonBody = "{}";
		if ("workbench/propertity".equals(method)) {
			String key = JsonParser.parseString(body).getAsJsonObject().get("key").getAsString();
			String value = "plugin.path".equals(key) ? pluginPath : "node.path".equals(key) ? pluginPath + "/node/node" : null;
			JsonObject result = new JsonObject();
			result.addProperty("value", value);
			resp.jsonBody = result.toString();
		} else if (!"ping".equals(method)) {
			System.out.println("host: " + method + " " + body);
		}
		return resp;
	}

	@Override
	public Response execute(Request request) {
		return answer(request.serviceName, request.jsonBody);
	}

	@Override
	public int version() {
		return 20170821;
	}

	@Override
	public int ping() {
		return 0;
	}

	/** Serves the Thrift host service on 127.0.0.1:port in a background thread. */
	public void serveThrift(int port) throws Exception {
		server = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(new InetSocketAddress("127.0.0.1", port)))
				.processor(new LanguageServer.Processor<LanguageServer.Iface>(this)));
		Thread t = new Thread(server::serve, "host thrift server");
		t.setDaemon(true);
		t.start();
	}

	/** Stops answering, as when the IDE is gone. */
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** Sends one request to the language server's Thrift port. */
	public static Response send(int port, String method, String body) throws Exception {
		TSocket socket = new TSocket("127.0.0.1", port);
		socket.open();
		try {
			Request req = new Request();
			req.uuid = method;
			req.serviceName = method;
			req.jsonBody = body;
			return new LanguageServer.Client(new TBinaryProtocol(socket)).execute(req);
		} finally {
			socket.close();
		}
	}

	/** Pipe mode: reads the server's ipc lines, answers its requests, sends ours once it has started; returns the reply bodies by method. */
	public Map<String, String> pipe(Process child, List<String[]> requests) throws Exception {
		Writer out = new OutputStreamWriter(child.getOutputStream(), StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream(), StandardCharsets.UTF_8));
		Map<String, String> pending = new ConcurrentHashMap<String, String>(), replies = new LinkedHashMap<String, String>();
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("ipc[") || !line.endsWith("]")) {
				System.err.println("server: " + line);
				continue;
			}
			JsonObject msg = JsonParser.parseString(line.substring(4, line.length() - 1)).getAsJsonObject();
			if (msg.has("event")) {
				for (int i = 0; i < requests.size(); i++) {
					pending.put("r" + i, requests.get(i)[0]);
					write(out, "ipc[{\"request\":{\"id\":\"r" + i + "\",\"method\":\"" + requests.get(i)[0] + "\",\"body\":" + requests.get(i)[1] + "}}]");
				}
			} else if (msg.has("request")) {
				JsonObject req = msg.getAsJsonObject("request");
				JsonElement body = req.get("body");
				Response resp = answer(req.get("method").getAsString(), body == null ? "{}" : body.toString());
				write(out, "ipc[{\"response\":{\"id\":\"" + req.get("id").getAsString() + "\",\"status\":\"" + resp.status + "\",\"body\":" + resp.jsonBody + "}}]");
			} else if (msg.has("response")) {
				JsonObject resp = msg.getAsJsonObject("response");
				replies.put(pending.remove(resp.get("id").getAsString()), String.valueOf(resp.get("body")));
				if (pending.isEmpty() && !requests.isEmpty()) {
					break;
				}
			}
		}
		return replies;
	}

	private static synchronized void write(Writer out, String line) throws Exception {
		out.write(line + "\n");
		out.flush();
	}

	/** Runs the host from the command line; see the class comment. */
	public static void main(String[] args) throws Exception {
		int hostPort = 9292, port = -1;
		boolean pipe = false;
		String installDir = "install";
		List<String[]> requests = new ArrayList<String[]>();
		List<String> command = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-hostPort": hostPort = Integer.parseInt(args[++i]); break;
			case "-port": port = Integer.parseInt(args[++i]); break;
			case "-pipe": pipe = true; break;
			case "-installDir": installDir = args[++i]; break;
			case "-serviceName": requests.add(new String[] { args[++i], "{}" }); break;
			case "-jsonfile": requests.get(requests.size() - 1)[1] = new String(Files.readAllBytes(new File(args[++i]).toPath()), StandardCharsets.UTF_8).trim(); break;
			case "--": command.addAll(Arrays.asList(args).subList(i + 1, args.length)); i = args.length; break;
			default: throw new IllegalArgumentException(args[i]);
			}
		}
		Host host = new Host(installDir);
		Process child = null;
		if (pipe) {
			command.add("-pid");
			command.add(String.valueOf(ProcessHandle.current().pid()));
			child = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
			host.pipe(child, requests).forEach((method, body) -> System.out.println("reply " + method + " - " + body));
			child.destroy();
			return;
		}
		host.serveThrift(hostPort);
		if (!command.isEmpty()) {
			child = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream(), StandardCharsets.UTF_8));
			for (String line; port < 0 && (line = in.readLine()) != null;) {
				System.err.println("server: " + line);
				if (line.startsWith("_STARTED_SUCESSED_:")) {
					port = Integer.parseInt(line.substring(19).trim());
				}
			}
			Thread echo = new Thread(() -> in.lines().forEach(l -> System.err.println("server: " + l)));
			echo.setDaemon(true);
			echo.start();
		}
		for (String[] r : requests) {
			Response resp = send(port, r[0], r[1]);
			System.out.println("reply " + r[0] + " " + resp.status + " " + resp.jsonBody);
		}
		if (requests.isEmpty()) {
			if (child != null) {
				child.waitFor();
			} else {
				Thread.currentThread().join();
			}
		}
		host.stop();
		if (child != null && child.waitFor(30, TimeUnit.SECONDS)) {
			System.out.println("server exited: " + child.exitValue());
		}
	}
}
