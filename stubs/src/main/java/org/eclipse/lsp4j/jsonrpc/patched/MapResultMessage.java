package org.eclipse.lsp4j.jsonrpc.patched;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Map;

import org.eclipse.lsp4j.jsonrpc.messages.Message;

/**
 * Stand-in: a message of no specific kind, kept as its id, its raw body and its result. No lsp4j
 * release has this class; the node helper connection tests for it. It stands outside lsp4j's
 * signed messages package, where no other class can be loaded.
 */
public class MapResultMessage extends Message {
	private String id;
	private Map<String, Object> body;
	private Object result;

	/** Reads one JSON-RPC message; the result stays a JSON tree, so its toString() is JSON. */
	@SuppressWarnings("unchecked")
	public MapResultMessage(Reader input) {
		JsonObject json = JsonParser.parseReader(input).getAsJsonObject();
		JsonElement jsonId = json.get("id");
		id = jsonId == null || jsonId.isJsonNull() ? null : jsonId.getAsString();
		body = new Gson().fromJson(json, Map.class);
		result = json.get("result");
		setJsonrpc(json.has("jsonrpc") ? json.get("jsonrpc").getAsString() : null);
	}

	public String getId() {
		return id;
	}

	public Map<String, Object> getBody() {
		return body;
	}

	public Object getResult() {
		return result;
	}
}
