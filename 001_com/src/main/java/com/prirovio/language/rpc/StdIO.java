/*
 * Starts a child process from a program path and arguments and exposes its streams: getInput reads
 * what the process prints to stdout, getOutput writes to its stdin, and close destroys it.
 */
package com.prirovio.language.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StdIO {

	private Process fProcess = null;

	public StdIO(String program, String... args) throws IOException {
		List<String> commands = new ArrayList<String>();
		commands.add(program);
		if (args != null)
			for (String arg : args) {
				commands.add(arg);
			}
		ProcessBuilder builder = new ProcessBuilder(commands.toArray(new String[commands.size()]));
		// The process starts inside the constructor, so a failed launch surfaces as an IOException
		// from new StdIO.
		this.fProcess = builder.start();
	}

	public void close() {
		if (this.fProcess != null) {
			fProcess.destroy();
		}
	}

	public InputStream getInput() {
		return this.fProcess.getInputStream();
	}

	public OutputStream getOutput() {
		return this.fProcess.getOutputStream();
	}
}
