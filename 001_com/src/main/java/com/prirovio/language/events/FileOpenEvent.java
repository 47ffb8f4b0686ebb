/*
 * RPC event payload with a file path and project path.
 */
package com.prirovio.language.events;

public class FileOpenEvent extends RPCEvent {
	public String filePath;
	public String projectPath;
}
