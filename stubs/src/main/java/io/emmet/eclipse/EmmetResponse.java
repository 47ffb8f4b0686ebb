package io.emmet.eclipse;

/**
 * Stand-in: the expansion, which replaces replaceLength characters at startOffset; the caret goes to
 * selectionOffset.
 */
public class EmmetResponse {
	public int startOffset;
	public int replaceLength;
	public String replaceContent;
	public int selectionOffset;
}
