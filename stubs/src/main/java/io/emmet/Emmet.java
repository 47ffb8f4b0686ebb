package io.emmet;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Emmet engine: one node process running stubs/emmet/expand.js (the emmet npm
 * package), started by the first {@link #getSingleton()}. The script is -Demmet.script or emmet/expand.js
 * in the stubs module; node is -Demmet.node or node on the PATH.
 */
public class Emmet {
	private static Emmet singleton;
	private Process process;
	private Writer in;
	private BufferedReader out;

	/** Returns the engine, starting its process on the first call. */
	public static synchronized Emmet getSingleton() {
		if (singleton == null) {
			singleton = new Emmet();
		}
		return singleton;
	}

	private boolean start() {
		try {
			File stubs = new File(Emmet.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
			String script = System.getProperty("emmet.script", new File(stubs, "emmet/expand.js").getPath());
			process = new ProcessBuilder(System.getProperty("emmet.node", "node"), script).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
			out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Sends one request object to the engine and reads its reply as the given type (null when none). */
	public synchronized <T> T call(Object request, Class<T> type) {
		if ((process == null || !process.isAlive()) && !start()) {
			return null;
		}
		try {
			Gson gson = new Gson();
			in.write(gson.toJson(request) + "\n");
			in.flush();
			return gson.fromJson(out.readLine(), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
