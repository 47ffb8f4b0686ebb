/*
 * Contract for a message connection: start listening, close, send requests answered through
 * futures, and register notification handlers.
 */
package com.prirovio.language.rpc;

public interface IMsgConnection {

	public void listen();
	
	public void close();

	public ResponseMessageFuture request(String method, Object params);
	
	public void onNotify(String method, IRPCHandler handler);

}
