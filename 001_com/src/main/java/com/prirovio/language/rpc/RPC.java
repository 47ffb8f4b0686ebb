/*
 * Builds message connections and includes a manual driver. main starts a language server process,
 * prints any published diagnostics, starts listening, then sends ten applySnippet requests with a
 * file's contents and prints the round-trip time of each.
 */
package com.prirovio.language.rpc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class RPC {

	/**
	 * Returns a JSONRPCMsgConnection on the given process streams in every case.
	 */
	public static IMsgConnection createMessageConnection(StdIO stdio, boolean containsHeader) {
		return new JSONRPCMsgConnection(stdio);
	}

	public static void main(String[] args) throws IOException {
		StdIO stdio = new StdIO("/Applications/HBuilderX-alpha.app/Contents/HBuilderX/plugins/node/node",
				"/Users/devuser/Documents/HBuilderProjects/node-ls/out/index.js", "--pid", "4679");
		IMsgConnection conn = RPC.createMessageConnection(stdio, true);
		conn.onNotify("textDocument/publishDiagnostics", new IRPCHandler() {

			@Override
			public Object handle(Object params) {
				System.out.println(params);
				return null;
			}

		});
		// Called after the handler is registered and before the first request, so both
		// notifications and responses can be read.
		conn.listen();

		for (int i = 0; i < 10; i++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", "test.js");
			try {
				params.put("contents", FileUtils.readFileToString(new File(
						"/Users/devuser/workspace/Github/HBuilderX_Demo/testHBuilder/js/ext/ext-all-dev.js")));
			} catch (IOException e) {
				e.printStackTrace();
			}

			long start = System.currentTimeMillis();
			ResponseMessageFuture result = conn.request("textDocument/applySnippet", params);
			// Waits at most 5 milliseconds, since the timeout goes to Object.wait; a slower server
			// makes the printed time stop near 5 while get returns null.
			result.get(5);
			long end = System.currentTimeMillis();
			System.out.println("耗时：" + (end - start));
		}
	}

}
