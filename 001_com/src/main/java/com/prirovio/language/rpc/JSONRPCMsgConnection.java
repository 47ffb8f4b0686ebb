/*
 * Runs JSON-RPC over a child process's standard streams. request writes each outgoing call through
 * an lsp4j stream consumer and tracks it by id. A background thread started by listen reads
 * incoming messages and hands them to consume. consume sorts them into notifications, requests and
 * responses: notifications go to handlers registered with onNotify, requests are answered through
 * the same writer, and responses complete the matching ResponseMessageFuture. The id-to-future map
 * is shared between the caller's thread in request and the reader thread in handleResponse, and no
 * response can arrive before listen has been called.
 */
package com.prirovio.language.rpc;

import com.prirovio.core.utils.StringUtil;

import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.lsp4j.jsonrpc.JsonRpcException;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer;
import org.eclipse.lsp4j.jsonrpc.patched.MapResultMessage;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

public class JSONRPCMsgConnection implements IMsgConnection, MessageConsumer {

	/**
	 * Starts at 0 and is incremented before use, so the first request id is "1", then "2", and so
	 * on; being atomic, concurrent callers never get the same id.
	 */
	private final AtomicInteger nextRequestId = new AtomicInteger();
	/**
	 * Pending requests keyed by string id: request adds an entry, and handleResponse on the reader
	 * thread removes it, so the map is wrapped as synchronized.
	 */
	private final Map<String, ResponseMessageFuture> fRequestLocks = Collections
			.synchronizedMap(new HashMap<String, ResponseMessageFuture>());
	private final Map<String, IRPCHandler> fRequestHandlers = new HashMap<String, IRPCHandler>();
	/**
	 * Holds one handler per method name; registering a second handler for the same name replaces
	 * the first.
	 */
	private final Map<String, IRPCHandler> fNotifyHandlers = new HashMap<String, IRPCHandler>();

	
	private StdIO fStdio = null;
	private StreamMessageProducer fReader = null;
	private StreamMessageConsumer fWriter = null;
	private MessageJsonHandler fJsonHandler = null;
	
	public JSONRPCMsgConnection(StdIO stdio) {
		this.fStdio = stdio;
		// Messages parsed through this handler's Reader overload come back as MapResultMessage,
		// which consume then sorts by id and method.
		this.fJsonHandler = new MessageJsonHandler(Collections.emptyMap()) {
			@Override
			public Message parseMessage(Reader input) {
				return new MapResultMessage(input);
			}
		};
		// Reads what the process writes to stdout and writes to its stdin, both framed through the
		// same JSON handler.
		this.fReader = new StreamMessageProducer(
				this.fStdio.getInput(), this.fJsonHandler);
		this.fWriter = new StreamMessageConsumer(this.fStdio.getOutput(), this.fJsonHandler);
	}

	public void listen() {
		// Reading blocks, so it runs on its own thread and listen returns at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONRPCMsgConnection.this.fReader.listen(JSONRPCMsgConnection.this);
			}
		}, "jsonrpc listen thread").start();
	}
	
	public ResponseMessageFuture request(String method, Object params) {
		RequestMessage requestMsg = new RequestMessage();
		requestMsg.setId(String.valueOf(this.nextRequestId.incrementAndGet()));
		requestMsg.setMethod(method);
		requestMsg.setParams(params);
		ResponseMessageFuture responseFuture = new ResponseMessageFuture();
		// The future is registered before the message is written, so even a very fast response
		// from the reader thread finds its entry.
		this.fRequestLocks.put(requestMsg.getId(), responseFuture);
		this.fWriter.consume(requestMsg);
		return responseFuture;
	}

	@Override
	public void onNotify(String method, IRPCHandler handler) {
		// A repeat registration only prints a warning before replacing the earlier handler.
		if(this.fNotifyHandlers.containsKey(method)) {
			System.err.println("[WARN]: method["+method+"]存在相同的handler,将自动覆盖上一个。");
		}
		this.fNotifyHandlers.put(method, handler);
	}

	@Override
	public void consume(Message message) throws JsonRpcException {
		if (message instanceof NotificationMessage) {
			NotificationMessage notificationMessage = (NotificationMessage) message;
			handleNotification(notificationMessage);
		} else if (message instanceof RequestMessage) {
			RequestMessage requestMessage = (RequestMessage) message;
			handleRequest(requestMessage);
		} else if (message instanceof ResponseMessage) {
			ResponseMessage responseMessage = (ResponseMessage) message;
			handleResponse(responseMessage);
		} else if (message instanceof MapResultMessage) {
			// Messages of no specific type are split by id: an empty id is treated as a
			// notification, an id with a method as a request, otherwise as a response to a
			// pending request.
			MapResultMessage result = (MapResultMessage) message;
			if(StringUtil.isEmpty(result.getId())) {
				NotificationMessage msg = new NotificationMessage();
				msg.setJsonrpc(result.getJsonrpc());
				msg.setMethod(result.getBody().get("method").toString());
				msg.setParams(result.getBody().get("params"));
				handleNotification(msg);
			} else if (result.getBody() != null && result.getBody().get("method") != null) {
				RequestMessage msg = new RequestMessage();
				// A numeric id stays a number, so the answer matches the server's own id.
				Object id = result.getBody().get("id");
				if (id instanceof Number) {
					msg.setId(((Number) id).intValue());
				} else {
					msg.setId(result.getId());
				}
				msg.setJsonrpc(result.getJsonrpc());
				msg.setMethod(result.getBody().get("method").toString());
				msg.setParams(result.getBody().get("params"));
				handleRequest(msg);
			} else {
				ResponseMessage responseMessage = new ResponseMessage();
				responseMessage.setId(result.getId());
				responseMessage.setJsonrpc(result.getJsonrpc());
				responseMessage.setResult(result.getResult());
				handleResponse(responseMessage);
			}
		}
	}

	protected void handleNotification(NotificationMessage notificationMessage) {
		String method = notificationMessage.getMethod();
		if(this.fNotifyHandlers.containsKey(method)) {
			IRPCHandler handler = this.fNotifyHandlers.get(method);
			// The handler's return value is dropped because notifications get no reply; unknown
			// methods are only logged.
			handler.handle(notificationMessage.getParams());
		} else {
			System.err.println("[WARN]: notify["+method+"] not supported!");
		}
	}

	/**
	 * Every request is answered: with the handler's result, or with a MethodNotFound error.
	 */
	protected void handleRequest(RequestMessage requestMessage) {
		String method = requestMessage.getMethod();
		ResponseMessage responseMessage = new ResponseMessage();
		// Copying the raw id keeps its type, number or string, so the peer can match the reply to
		// its request.
		responseMessage.setRawId(requestMessage.getRawId());
		if(this.fRequestHandlers.containsKey(method)) {
			IRPCHandler handler = this.fRequestHandlers.get(method);
			responseMessage.setResult(handler.handle(requestMessage.getParams()));
		} else {
			System.err.println("[WARN]: request["+method+"] not supported!");
			responseMessage.setError(new ResponseError(ResponseErrorCode.MethodNotFound, "request["+method+"] not supported", null));
		}
		// The reply is written from the thread that called consume, before that call returns.
		this.fWriter.consume(responseMessage);
	}

	protected void handleResponse(ResponseMessage responseMessage) {
		String id = responseMessage.getId();
		// A response whose id has no pending entry, for example one repeated after the first was
		// delivered, is only logged.
		if(this.fRequestLocks.containsKey(id)) {
			// Removing the entry before completing it means each future is set at most once.
			ResponseMessageFuture future = this.fRequestLocks.remove(id);
			future.set(responseMessage);
		}  else {
			System.err.println("[WARN]: No request id["+id+"] mapped!");
		}
	}

	public void close() {
		// Only destroys the child process through StdIO; pending futures are left as they are.
		this.fStdio.close();
	}


}
