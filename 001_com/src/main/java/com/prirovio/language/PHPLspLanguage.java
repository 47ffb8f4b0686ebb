/*
 * Starts a PHP language server as a child process and connects to it over a local TCP socket.
 * getTransport opens a ServerSocket on a free port and accepts one connection on a background
 * thread. It launches the bundled PHP binary with --tcp pointing back at that port and waits for
 * the accept before returning the socket's streams. The plugin counts as installed when a
 * php-intellisense directory exists under the plugin path.
 */
package com.prirovio.language;

import com.prirovio.core.utils.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class PHPLspLanguage extends CommonLspLanguage {

	public static final String PHP_PLUGIN = "php-intellisense";
	private Socket socket = null;
	private ServerSocket serverSocket = null;

	public PHPLspLanguage(String langId) {
		super(langId);
	}

	protected void checkInstalled() {
		String pluginPath = getPluginPath();
		File phpPlugin = new File(pluginPath, PHP_PLUGIN);
		setInstalled(phpPlugin.exists());
	}

	public void unInstall() {
		super.unInstall();
		try {
			// Closing the server socket makes a pending accept throw, so the accept thread logs
			// its error and ends.
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected Transport getTransport() throws Exception {
		// The port is fixed before the child starts because it is passed in the --tcp argument.
		int port = IOUtil.findFreePort(2345);
		// 启动 serverSocket
		serverSocket = new ServerSocket(port);
		// Accept runs on its own thread so the child can be launched while the socket waits for it
		// to connect back.
		Thread socketThread = new Thread(new Runnable() {
			public void run() {
				try {
					socket = serverSocket.accept();
					System.out.println(""); //$NON-NLS-1$
				} catch (IOException e) {
					System.out.println("getTransport socket error."); //$NON-NLS-1$
				}
			}
		});
		socketThread.start();

		String pluginPath = getPluginPath();
		String phpExecPath = "";
		String osName = System.getProperty("os.name");
		// Only macOS and Windows have a bundled binary path. On other systems the server socket is
		// closed and null is returned.
		if (osName.startsWith("Mac OS")) {
			phpExecPath = pluginPath + "/php/bin/php";
		} else if (osName.startsWith("Windows")) {
			phpExecPath = pluginPath + "/php/php.exe";
		}

		if (phpExecPath.isEmpty()) {
			serverSocket.close();
			return null;
		}

		final ProcessBuilder process = new ProcessBuilder(phpExecPath,
				pluginPath + "/" + PHP_PLUGIN + "/vendor/felixfbecker/language-server/bin/php-language-server.php",
				"--tcp=127.0.0.1:" + String.valueOf(port), "--memory-limit=1024M");

		final Process p;
		try {
			p = process.start();
		} catch (IOException e) {
			serverSocket.close();
			throw e;
		}

		// Prints the child's error output line by line to standard output until the stream ends.
		new Thread(new Runnable() {
			public void run() {
				p.getOutputStream();
				InputStream erro = p.getErrorStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(erro));
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						System.out.println(line);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		try {
			// Blocks until the accept thread ends, either connected or failed.
			socketThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// A null socket means accept failed, reported with this object's toString.
		if (socket == null) {
			throw new IOException("Unable to make socket connection: " + toString());
		} else {
			CommonLspLanguage.Transport trans = new Transport();
			trans.input = socket.getInputStream();
			trans.output = socket.getOutputStream();
			return trans;
		}
	}

}
