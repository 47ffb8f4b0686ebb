package com.prirovio.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

public class IOUtil {

	private IOUtil() {
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it. Returns "" for a null stream or
	 * when reading fails (the error is printed to stderr), so callers get what was read.
	 */
	public static String read(InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			System.err.println("IOUtil.read: " + e.getMessage());
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the given port if it can be bound on 127.0.0.1 right now, otherwise a free port
	 * chosen by the system. The port is released again before returning. Returns -1 only if the
	 * system has no free port either.
	 */
	public static int findFreePort(int port) {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		if (port > 0 && port <= 65535) {
			try (ServerSocket socket = new ServerSocket(port, 0, loopback)) {
				socket.setReuseAddress(true);
				return port;
			} catch (IOException e) {
				// in use: fall through to a system-chosen port
			}
		}
		try (ServerSocket socket = new ServerSocket(0, 0, loopback)) {
			socket.setReuseAddress(true);
			return socket.getLocalPort();
		} catch (IOException e) {
			return -1;
		}
	}
}
