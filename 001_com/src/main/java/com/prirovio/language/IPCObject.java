/*
 * Frames JSON messages for the other process as ipc[...] and prints each as one line on standard
 * output. Requests and responses are built by appending text: an id, an optional raw JSON body
 * and, for requests, a method name. Events go through Gson as {"event":{"type":...}}. Every send
 * goes through the String overload, which holds the class lock while printing.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.util.HashMap;
import java.util.Map;

public class IPCObject {
	/**
	 * Shared Gson instance, used only by the private map constructor.
	 */
	private final static Gson JSON = new Gson();
	private String contents = null;

	/**
	 * A null map or buffer yields empty contents, so toString gives ipc[].
	 */
	private IPCObject(Map<String, Object> body) {
		if (body != null) {
			contents = JSON.toJson(body);
		} else {
			contents = "";
		}
	}

	public IPCObject(StringBuffer sb) {
		if (sb != null) {
			contents = sb.toString();
		} else {
			contents = "";
		}
	}

	public String toString() {
		// For contents {"a":1} this yields ipc[{"a":1}].
		return 'i' + "pc[" + contents + ']'; //$NON-NLS-1$
	}
	
	public static void emitEvent(String type){
		Map<String, Object> body = new HashMap<String, Object>(2);
		Map<String, String> event = new HashMap<String, String>(2);
		event.put("type", type);
		body.put("event", event);
		IPCObject ipc = new IPCObject(body);
		IPCObject.send(ipc);
	}
	
	public static String createResponse(Response resp) {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("\"response\":{");
		// The id is quoted as a string, while jsonBody is inserted unquoted, so it must already be
		// valid JSON text.
		sb.append("\"id\":\""+resp.requestId+"\"");
		if (resp.jsonBody != null) {
			sb.append(",\"body\":" + resp.jsonBody + "");
		} 
		sb.append("}");
		sb.append('}');
		IPCObject rpc = new IPCObject(sb);
		return rpc.toString();
	}
	
	public static String createRequest(Request request) {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("\"request\":{");
		// For uuid "7", body {"x":1} and method "open" this builds
		// ipc[{"request":{"id":"7","body":{"x":1},"method":"open"}}].
		sb.append("\"id\":\""+request.uuid+"\"");
		if(request.jsonBody!=null)
			sb.append(",\"body\":"+request.jsonBody+"");
		if(request.serviceName!=null)
			sb.append(",\"method\":\""+request.serviceName+"\"");
		sb.append("}");
		sb.append('}');
		IPCObject ipc = new IPCObject(sb);
		return ipc.toString();
	}
	
	public static void send(IPCObject ipc){
		send(ipc.toString());
	}
	
	public static void send(String requestContents){
		// Locking on the class keeps each printed message whole when several threads send at once.
		synchronized (IPCObject.class) {
			System.out.println(requestContents);
		}
	}
}
