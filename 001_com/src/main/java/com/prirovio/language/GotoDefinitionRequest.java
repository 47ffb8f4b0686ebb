/*
 * Adds document contents and an offset to a remote request for definitions.
 */
package com.prirovio.language;

public class GotoDefinitionRequest extends RemoteRequest
{
	public String contents;
	public int offset;
}
