/*
 * Static calls from the language server back to the IDE. Each one builds a Request with a service
 * name and a Gson-encoded map of string parameters and sends it through LanguageServer.transport;
 * where a result matters, it reads a JSON object from a 200 response. Failures are printed and
 * turned into defaults, except in ping. Cloud-function logging takes two steps: addRequestLogTask
 * records a console per request id once the IDE accepts, and printRequestLog later prints to that
 * console and drops the entry.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import io.dcloud.core.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * 访问 IDE 接口
 *
 */
public class Workbench {
	public static void showStatusMessage(String msg) {
		try {
			Request request = new Request();
			request.serviceName = "workbench/showInfoMessage";
			Map<String,String> params = new HashMap<String,String>();
			params.put("message", msg);
			request.jsonBody = new Gson().toJson(params);
			LanguageServer.transport.write(request);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showNomalMessage(String msg, String messageType) {
		try {
			Request request = new Request();
			request.serviceName = "workbanch/normalMessage";
			Map<String,String> params = new HashMap<String,String>();
			params.put("message", msg);
			params.put("messageType", messageType);
			request.jsonBody = new Gson().toJson(params);
			LanguageServer.transport.write(request);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void clearIndexTask(String projectpath,String msg) {
		try {
			Request request = new Request();
			request.serviceName = "workspace/clearIndexTask";
			Map<String,String> params = new HashMap<String,String>();
			params.put("projectpath", projectpath);
			params.put("message", msg);
			request.jsonBody = new Gson().toJson(params);
			LanguageServer.transport.write(request);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean ping() {
		try {
			Request request = new Request();
			request.serviceName = "ping";
			Map<String,String> params = new HashMap<String,String>();
			request.jsonBody = new Gson().toJson(params);
			request.setTimeout(2000);
			Response resp = LanguageServer.transport.write(request);
			if(resp.status == 200) {
				return true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Any non-200 status or failed call ends here, so ping either returns true or throws
		// NoSuchElementException and never returns false.
		throw new NoSuchElementException(Messages.Language_Error_NotFoundMainEXE);
	}
	
	public static String getPropertity(String key) {
		try {
			Request request = new Request();
			request.serviceName = "workbench/propertity";
			Map<String,String> params = new HashMap<String,String>();
			params.put("key", key);
			request.jsonBody = new Gson().toJson(params);
			Response resp = LanguageServer.transport.write(request);
			if(resp.status == 200) {
				@SuppressWarnings("unchecked")
				Map<String,Object> result = new Gson().fromJson(resp.jsonBody, Map.class);
				// The body is parsed as a generic map and "value" is cast to String, so a missing
				// key yields null.
				return (String) result.get("value");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getProjectNature(String projectPath) {
		try {
			Request request = new Request();
			request.serviceName = "workspace/projectNature";
			Map<String,String> params = new HashMap<String,String>();
			params.put("projectPath", projectPath);
			request.jsonBody = new Gson().toJson(params);
			request.setTimeout(200);
			Response resp = LanguageServer.transport.write(request);
			if(resp.status == 200) {
				@SuppressWarnings("unchecked")
				Map<String,Object> result =  new Gson().fromJson(resp.jsonBody, Map.class);
				// A 200 reply without a "nature" key falls back to "Web", just as a failed call
				// does.
				if(!result.containsKey("nature")) {
					return "Web";
				}
				return (String) result.get("nature");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return "Web";
	}
	
	/**
	 * Maps cloud-function request ids to the console waiting for their log. addRequestLogTask adds
	 * entries and printRequestLog removes them.
	 */
	private static Map<String,IPrintlnable> consoleMappings = new HashMap<String,IPrintlnable>();
	/**
	 * 打印云函数请求信息
	 */
	public static void printRequestLog(String requestId, String functionName,String log) {
		if(consoleMappings.containsKey(requestId)) {
			IPrintlnable console = consoleMappings.get(requestId);
			if(StringUtil.isNotEmpty(log)) {
				// A multi-line log gets a header line followed by each line indented by a tab, so
				// "a\nb" prints the header, then "\ta", then "\tb". A single line is appended to
				// the header instead. Ids with no registered console are ignored.
				String[] lines = log.split("\n");
				
				if(lines.length > 1) {
					console.printlnToConsole(Messages.Language_CloudFunction1+ functionName +Messages.Language_CloudFunction2);
					for(String line : lines) {
						console.printlnToConsole("\t"+ line);
					}
				}else if(lines.length == 1) {
					console.printlnToConsole(Messages.Language_CloudFunction1+ functionName +Messages.Language_CloudFunction2 + lines[0]);	
				}
			}
			// The entry is removed even when the log is empty, so each request id is printed at
			// most once.
			consoleMappings.remove(requestId);
		}
	}
	
	public static void addRequestLogTask(String type, String requestId, String functionName, String spaceId,
			IPrintlnable console) {
		try {
			Request request = new Request();
			request.serviceName = "unicloud/logrequest";
			Map<String,String> params = new HashMap<String,String>();
			params.put("requestId", requestId);
			params.put("functionName", functionName);
			params.put("spaceId", spaceId);
			params.put("type", type);
			request.jsonBody = new Gson().toJson(params);
			request.setTimeout(200);
			Response resp = LanguageServer.transport.write(request);
			if(resp.status == 200) {
				// The console is registered only if the IDE accepts the task; otherwise later logs
				// for this id are dropped.
				consoleMappings.put(requestId, console);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
