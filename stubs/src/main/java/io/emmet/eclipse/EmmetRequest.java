package io.emmet.eclipse;

/**
 * Stand-in: an Emmet request, the document text, the caret offset and the document's scope.
 */
public class EmmetRequest {
	public String contents;
	public int offset;
	public String scope;
}
