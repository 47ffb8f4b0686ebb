/*
 * Parse input that holds the source text and the document offset where it begins.
 */
package io.dcloud.parsing;

/**
 * Plain parse input.
 */
public class ParseState implements IParseState {

	private final String fSource;
	private final int fStartingOffset;

	public ParseState(String source) {
		this(source, 0);
	}

	public ParseState(String source, int startingOffset) {
		// A null source becomes an empty string, so getSource never returns null.
		fSource = source == null ? "" : source;
		fStartingOffset = startingOffset;
	}

	public String getSource() {
		return fSource;
	}

	public int getStartingOffset() {
		return fStartingOffset;
	}
}
