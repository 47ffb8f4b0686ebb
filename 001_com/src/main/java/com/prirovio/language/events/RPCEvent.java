/*
 * Base RPC event holding a type string; subclasses add payload fields.
 */
package com.prirovio.language.events;

public class RPCEvent {
	public String type;
}
