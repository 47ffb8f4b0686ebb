/*
 * Holds contents, offset, scope and file path for an evaluate request.
 */
package com.prirovio.language;

public class EvaluateRequest
{
	public String contents;
	public int offset;
	public String scope;
	public String filePath;
}
