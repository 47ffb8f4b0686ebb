/*
 * RPC event payload with a file path and project path.
 */
package com.prirovio.language.events;

public class FileClosedEvent extends RPCEvent {
	public String filePath;
	public String projectPath;
}
