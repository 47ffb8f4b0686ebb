/*
 * RPC event carrying a plugin string and an integer operator.
 */
package com.prirovio.language.events;

public class PluginEvent extends RPCEvent {
	public String plugin;
	public int operator;
}
