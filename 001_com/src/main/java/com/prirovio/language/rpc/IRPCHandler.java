/*
 * Receives an incoming message's params; for requests, the returned value becomes the response
 * result.
 */
package com.prirovio.language.rpc;

public interface IRPCHandler {

	public Object handle(Object params);
	
}
