/*
 * Starts the node helper process through StdIO and checks JSON-RPC request and answer matching
 * over its standard streams. Before each test, a handler for the NodeLanguageServerStarted
 * notification is registered, listen starts reading, and the test waits up to 20 seconds for that
 * notification. After each test the connection is closed, so every test gets a fresh process.
 */
package com.prirovio.language.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * The node helper connection as LanguageServer starts it: plugins/node/node running
 * plugins/ls/node-ls/out/index.js from the install folder (filled by stubs/install.sh).
 */
public class JSONRPCMsgConnectionTest {
	private static final String PLUGINS = "../install/plugins";
	private IMsgConnection conn;
	/**
	 * JUnit creates a new instance for each test, so each start gets a fresh latch.
	 */
	private final CountDownLatch started = new CountDownLatch(1);

	@Before
	public void start() throws Exception {
		conn = RPC.createMessageConnection(new StdIO(PLUGINS + "/node/node", PLUGINS + "/ls/node-ls/out/index.js"), true);
		// Registered before listen, so the start notification has a handler as soon as reading
		// begins.
		conn.onNotify("NodeLanguageServerStarted", params -> {
			started.countDown();
			return null;
		});
		conn.listen();
		assertTrue(started.await(20, TimeUnit.SECONDS));
	}

	@After
	public void stop() {
		conn.close();
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void answersAreMatchedToTheirRequests() {
		String scss = "$main: red;\n.a {\n  color: $main;\n  .b { margin: 0; }\n}\n";
		// Both requests are sent before either answer is read, and the second is read first, so
		// each future must get its own answer.
		ResponseMessageFuture outline = conn.request("textDocument/outline", params("contents", scss, "scope", "source.css.scss", "startOffset", "0"));
		ResponseMessageFuture location = conn.request("textDocument/getLocationType",
				params("contents", scss, "scope", "source.css.scss", "offset", String.valueOf(scss.indexOf("$main;") + 3)));
		String loc = location.get(10000).getResult().toString();
		JsonArray items = JsonParser.parseString(outline.get(10000).getResult().toString()).getAsJsonArray();
		assertTrue(loc, loc.contains("\"INSIDE_VALUE\"") && loc.contains("\"$main\""));
		assertEquals("$main", items.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals(".b", items.get(1).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void anErrorAnswerStillCompletesTheFuture() {
		// An applySnippet request with empty contents gets an error answer, yet the future still
		// completes, with a null result.
		ResponseMessage resp = conn.request("textDocument/applySnippet", params("url", "test.js", "contents", "")).get(10000);
		assertNotNull(resp);
		assertNull(resp.getResult());
	}
}
