/*
 * Holds document contents, offset, scope, file, project path and nature for a hover.
 */
package com.prirovio.language;

public class HoverRequest
{
	public String contents;
	public int offset;
	public String scope;
	public String filePath;
	public String projectPath;
	public String nature;
}
