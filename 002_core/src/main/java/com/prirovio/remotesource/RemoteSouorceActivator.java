package com.prirovio.remotesource;

import com.prirovio.console.core.ConsoleTools;
import com.prirovio.console.core.IConsoleListener;
import com.prirovio.language.Project;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the remote source plug-in. For a debug run it copies an app's sources with a
 * script that sends the pages' console.log lines to this machine, and runs the server that puts
 * them into the console of the launcher registered under the same id.
 */
public class RemoteSouorceActivator implements BundleActivator {

	/** The script put at the root of the copied sources. */
	public static final String SCRIPT = "remote-source.js";

	private static RemoteSouorceActivator plugin;
	private final Map<String, InetSocketAddress> addresses = new ConcurrentHashMap<String, InetSocketAddress>();
	private final Map<String, HttpServer> servers = new ConcurrentHashMap<String, HttpServer>();

	public static RemoteSouorceActivator getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		for (HttpServer server : servers.values()) {
			server.stop(0);
		}
		servers.clear();
		plugin = null;
	}

	/**
	 * Copies the files that the filter accepts to a temporary folder, adds the script that sends to
	 * ip and makes each HTML page load it; returns that folder.
	 */
	public File addRemoteScript(String id, File resourcePath, String ip, FileFilter filter) throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		addresses.put(id, new InetSocketAddress(ip, port));
		File target = new File(System.getProperty("java.io.tmpdir"), "remotesource/" + id);
		FileUtils.deleteDirectory(target);
		copy(resourcePath, target, filter, "");
		FileUtils.writeStringToFile(new File(target, SCRIPT), "(function(){var u='http://" + ip + ":" + port + "/" + id
				+ "',l=console.log;console.log=function(){var x=new XMLHttpRequest();x.open('POST',u);"
				+ "x.send(Array.prototype.join.call(arguments,' '));l.apply(console,arguments);};})();", "UTF-8");
		return target;
	}

	private static void copy(File from, File to, FileFilter filter, String up) throws IOException {
		for (File file : from.listFiles(filter)) {
			File dest = new File(to, file.getName());
			if (file.isDirectory()) {
				copy(file, dest, filter, up + "../");
			} else if (file.getName().endsWith(".html")) {
				String html = FileUtils.readFileToString(file, "UTF-8");
				FileUtils.writeStringToFile(dest, html.replaceFirst("(?i)<head[^>]*>", "$0<script src=\"" + up + SCRIPT + "\"></script>"), "UTF-8");
			} else {
				FileUtils.copyFile(file, dest);
			}
		}
	}

	/** Starts the server that the script of id sends to; each line goes to id's console. */
	public void startServerAndShowView(final String id, Project project) throws IOException {
		HttpServer server = HttpServer.create(addresses.get(id), 0);
		server.createContext("/" + id, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String line = IOUtils.toString(exchange.getRequestBody(), "UTF-8");
				IConsoleListener listener = ConsoleTools.getConsoleListener(id);
				if (listener != null) {
					ConsoleTools.getMessageQueue(listener).putMessage(line);
				}
				exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		HttpServer old = servers.put(id, server);
		if (old != null) {
			old.stop(0);
		}
	}
}
