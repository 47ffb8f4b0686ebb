/*
 * Text span given by start and end line numbers and columns.
 */
package com.prirovio.language.snippet;

public class SnippetRange {
	public int startLineNumber;
	public int startColumn;
	public int endLineNumber;
	public int endColumn;
}
