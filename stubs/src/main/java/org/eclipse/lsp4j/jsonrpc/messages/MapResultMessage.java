package org.eclipse.lsp4j.jsonrpc.messages;

import java.util.Map;

/**
 * Stand-in: a message of no specific kind, kept as its id, its raw body and its result. No lsp4j
 * release has this class; the node helper connection tests for it.
 */
public class MapResultMessage extends Message {
	private String id;
	private Map<String, Object> body;
	private Object result;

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
