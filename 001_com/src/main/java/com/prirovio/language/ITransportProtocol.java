/*
 * Channel to the host: read feeds incoming traffic into an RPCHandler, and write sends one request
 * and returns its Response.
 */
package com.prirovio.language;

import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

public abstract interface ITransportProtocol {
	public abstract void read(final RPCHandler handler);

	public abstract Response write(final Request request) throws Exception;
}
