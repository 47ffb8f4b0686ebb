/*
 * Carries request and response messages between this process and its parent over standard input
 * and output. read starts a loop that takes newline-delimited lines from stdin and handles each on
 * its own thread: incoming requests go to the handler and the reply is sent back, while incoming
 * responses wake up a pending write matched by id through fRequestLocks. write registers a
 * placeholder under a fresh UUID, sends, then blocks until the reader fills it in or the timeout
 * ends. Stdout and stderr are redirected to a log file, and a watchdog thread checks every 3
 * seconds that the parent is still running.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ibm.icu.text.SimpleDateFormat;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import io.dcloud.core.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.UUID;

import org.apache.thrift.TException;

public class PipeTransportProtocol implements ITransportProtocol {

	/**
	 * Maps a request id to the Response placeholder that a write call is waiting on; reader and
	 * writer threads share it, always synchronizing on the map itself.
	 */
	private Map<String, Response> fRequestLocks = new HashMap<>();
	private static final SimpleDateFormat LOG_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Shared stop flag for the stdin loop and the watchdog thread; the watchdog clears it before
	 * exiting.
	 */
	private boolean fServeing = true;

	@Override
	public void read(RPCHandler handler) {
		acceptPipeStream(handler);
	}

	@Override
	public Response write(Request request) throws Exception {
		String requestId = UUID.randomUUID().toString();
		request.uuid = requestId;
		String requestContents = IPCObject.createRequest(request);
		final Response resp = new Response();
		// Status -1 means "no reply yet"; the reader overwrites it with the parsed status, or 0
		// when that status is empty.
		resp.status = -1;
		// The waiter is registered before the request is sent, so the reader thread always finds
		// it when the reply arrives.
		synchronized (this.fRequestLocks) {
			if (fRequestLocks.containsKey(requestId)) {
				return fRequestLocks.remove(requestId);
			} else {
				fRequestLocks.put(requestId, resp);
			}
		}
		try {
			IPCObject.send(requestContents);
		} catch (Exception e) {
			// Dropping the placeholder on a failed send keeps the map from holding an entry that
			// no reply will ever clear.
			synchronized (this.fRequestLocks) {
				fRequestLocks.remove(requestId);
			}
			throw e;
		}
		synchronized (resp) {
			// Checking status under the lock covers a reply that arrived between the send and this
			// point; otherwise the thread would sleep through the whole timeout.
			if (resp.status == -1) {
				resp.wait(request.getTimeout());
			}
		}

		// Returns the registered object, either filled in or still at status -1 after a timeout,
		// and frees its map slot.
		return this.fRequestLocks.remove(requestId);
	}

	
	/**
	 * 等待pipestream调用 负责监听输入流
	 */
	protected void acceptPipeStream(RPCHandler handler) {
		try {
			InputStream is = System.in;
			// Output is redirected first, so this banner and later unframed prints reach only the
			// log file, and only when DEBUG is set.
			setupStdOut(); 
			fServeing = true;
			System.out.println("------------------SERVER SESSION START-------------------");
			emitStartedEvent();
			//启动一个定时任务 检测父进程是否存在 如果不存在则结束语言服务
			doStartPinging();
			// Gson reads every JSON number in a Map as Double; this writes whole values back as
			// longs, so an id parsed as 7.0 is re-emitted as 7.
			Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
				@Override
				public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
					if(src == src.longValue())
						return new JsonPrimitive(src.longValue());
					return new JsonPrimitive(src);
				}
			}).create();
			Scanner scanner = new Scanner(is);
			scanner.useDelimiter("\n");
			
			// One thread per line keeps a slow handler from blocking reads; replies are matched by
			// id, so they can go out in any order.
			while(scanner.hasNext() && fServeing) {
				String next = scanner.next();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String input = next;//消息类型是以"ipc[" 开头，"]"结尾的 如果不是ipc的话是不打印的 这是第一次拦截控制台的消息
							if(input.startsWith("ipc[") && input.endsWith("]")) {
								// Strips the 4-character "ipc[" prefix and the trailing "]", e.g.
								// ipc[{"a":1}] becomes {"a":1}; unframed lines are parsed as they
								// are.
								input = input.substring(4, next.length() - 1);
							}
							Map map = gson.fromJson(input, Map.class);
							if (map.containsKey("request")) {
								Request request = new Request();
								Map reqJson = (Map) map.get("request");
								// A missing id or method throws here; the catch below logs it and
								// only this message is lost.
								String id = reqJson.get("id").toString();
								request.uuid = id;
								request.serviceName = reqJson.get("method").toString();
								request.jsonBody = gson.toJson(reqJson.get("body"));
								
								Response resp = handler.execute(request);
								String respContents = createResponse(resp);
								IPCObject.send(respContents);
							} else if (map.containsKey("response")) {
								//response是编辑器->语言服务的响应请求
								Response resp = new Response();
								Map respJson = (Map) map.get("response");
								String id = respJson.get("id").toString();
								String status = respJson.get("status").toString();
								resp.requestId = id;
								resp.status = StringUtil.isEmpty(status) ? 0
										: Integer.parseInt(status);
								resp.jsonBody = gson.toJson(respJson.get("body"));

								Response lock = null;
								// A reply with no waiter registered is dropped.
								synchronized (fRequestLocks) {
									if (fRequestLocks.containsKey(id)) {
										lock = fRequestLocks.get(id);
									}
								}
								if (lock != null) {
									synchronized (lock) {
										lock.requestId = resp.requestId;
										lock.jsonBody = resp.jsonBody;
										lock.status = resp.status;
										lock.notifyAll();
									}
								}
							}
						}catch(Throwable e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			// Reached at end of input, or on the next line once the watchdog has cleared
			// fServeing.
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a timestamp and a tag and keeps at most the first two lines, joined with no separator:
	 * "a\nb\nc" becomes "<time> [LanguageServerProcess] ab". Null or empty input gives "".
	 */
	protected String overridePrintln(String contents) {
		if(StringUtil.isEmpty(contents))return "";
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(LOG_FORMAT.format(new Date()));
		sBuffer.append(" [LanguageServerProcess] ");
		String[] lines = contents.split("\n");
		//只保留部分消息，防止客户端解析错误
		int MAX_LINE = Math.min(2, lines.length);
		for(int i=0;i<MAX_LINE;i++) {
			sBuffer.append(lines[i]);
		}
		return sBuffer.toString();
	}
	
	protected void setupStdOut() throws FileNotFoundException {
		PrintStream defaultOut = System.out;
		// Both redirected streams append to the same ".log" file under appDataDir.
		String lsLogFilePath = LanguageServer.appDataDir + File.separatorChar +".log";
		FileOutputStream lsLogStream = new FileOutputStream(new File(lsLogFilePath), true);
		System.setErr(new PrintStream(lsLogStream) {
			@Override
			public void println(String contents) {
				super.println(overridePrintln(contents));
			}
			@Override
			public void println(Object x) {
				// Only Throwables are trimmed to two lines; other objects are printed in full.
				if(x != null && x instanceof Throwable) {
					super.println(overridePrintln(x.toString()));
				} else {
					super.println(x);
				}
			}
		});
		System.setOut(new PrintStream(lsLogStream) {
			@Override
			public void println(String contents) {
				//调用out 的时候 基本都是返回的响应包 而且是以ipc[..]包裹的消息
				//所以为了防止多线程同时输出导致帧错误 这里就统一通过原始输出流来输出
				if(contents != null && contents.startsWith("ipc[") && contents.endsWith("]")) {
					defaultOut.println(contents);;
				}else if(LanguageServer.DEBUG){
					super.println(overridePrintln(contents));
				}
			}
		});
		
	}
	
	/**
	 * 每隔3秒检查父进程是否存在，检查失败5次后改为ping
	 */
	private void doStartPinging() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Counts failed parent checks; from the fifth failure on, the loop only pings.
					int checkProcessErrorCount=0;
					while(fServeing) {
						try {
							Thread.sleep(3000);
							if(checkProcessErrorCount<5) {
								checkParentProcess();
							}else {
								Workbench.ping();
							}
						}catch(Exception e) {
							// A NoSuchElementException from either call escapes the loop and ends
							// the server through the outer catch.
							if(e instanceof NoSuchElementException) {
								throw (NoSuchElementException)e;
							}else if(e instanceof IOException) { //如果遇到输入流的异常还是不应该退出 按 ping -> 检测进程 -> ping 的逻辑处理
								// An IOException means the parent check failed; it is counted and
								// a ping is sent in its place.
								checkProcessErrorCount++;
								Workbench.ping();
								System.err.println("check process error count:"+checkProcessErrorCount);
							}else {
								e.printStackTrace();
							}
						}
					}
				}catch(NoSuchElementException e) {
					//在读取输入流的时候是会阻塞的 所以这里并不会一直没进入catch
					//除非是在有ping的情况下抛出NoSuchElementException
					fServeing = false;
					LanguageServer.doExit();
				}
			}
		}).start();;
	}
	
	/**
	 * 检查父进程是否存在
	 * @throws IOException 
	 */
	protected void checkParentProcess() throws IOException {
		ProcessBuilder builder = null;
		// Asks the OS for the host pid: ps on Mac and Linux, a tasklist PID filter on Windows; any
		// other OS throws NoSuchElementException, which stops the watchdog.
		if(PlatformUtil.isMac() || PlatformUtil.platform == PlatformUtil.PlatformOs.LINUX) {
			builder = new ProcessBuilder("ps",LanguageServer.hostPid);
		} else if(PlatformUtil.isWindows()) {
			builder = new ProcessBuilder("tasklist","/FI","\"PID eq "+LanguageServer.hostPid+"\"");
		}else {
			throw new NoSuchElementException();
		}
		Process process = builder.start();
		Scanner s = new java.util.Scanner (process.getInputStream());
		StringBuffer sb = new StringBuffer();
		while(s.hasNextLine()){
			sb.append(s.nextLine());
		}
		s.close();
		String readAll = sb.toString();
		// The parent counts as alive only if the output holds both the pid and a fixed marker
		// string; otherwise the output is logged and thrown as an IOException for the watchdog to
		// count.
		if(!(readAll.contains(LanguageServer.hostPid) && readAll.contains("HBuilderX"))) {
			System.err.println("tasklist result:"+readAll);
			throw new IOException(readAll);
		}
	}

	/**
	 * Same unwrap and parse as the read loop, but with a plain Gson, so whole numbers in the body
	 * stay as doubles. Returns a blank Request when there is no "request" key, and null if parsing
	 * fails.
	 */
	private Request createRequest(String next) {
		try {
			Request request = new Request();
			if(next.startsWith("ipc[") && next.endsWith("]")) {
				next = next.substring(4, next.length() - 1);
			}
			Map map = new Gson().fromJson(next, Map.class);
			if (map.containsKey("request")) {
				Map reqJson = (Map) map.get("request");
				String id = reqJson.get("id").toString();
				request.uuid = id;
				request.serviceName = reqJson.get("method").toString();
				request.jsonBody = new Gson().toJson(reqJson.get("body"));
			}
			return request;
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private String createResponse(Response resp) {
		return IPCObject.createResponse(resp);
	}

	private void emitStartedEvent() {
		IPCObject.emitEvent("StartedEvent");
		LanguageServer.onTransportStarted();
	}
	
	/**
	 * Runs one fixed request through the handler on the calling thread and prints the reply
	 * through the redirected System.out, where only ipc[...] framed text reaches the original
	 * output.
	 */
	public void testBigOutput(RPCHandler handler) {
		String next = "{\"request\":{\"body\":{},\"id\":\"{528fec80-5a3e-4f06-a672-b454fba77a15}\",\"method\":\"javascript/quickappmetadata\"}}";
		Request request = createRequest(next);
		if(request == null) {
			System.err.println("invoke request :"+next);
			return;
		}
		try {
			Response resp = handler.execute(request);
			System.out.println(createResponse(resp));
		} catch (TException e) {
			e.printStackTrace();
		}
	}

}
