/*
 * RPC event carrying a language string beside the inherited type.
 */
package com.prirovio.language.events;

public class LanguageEvent extends RPCEvent {
	public String language;
}
