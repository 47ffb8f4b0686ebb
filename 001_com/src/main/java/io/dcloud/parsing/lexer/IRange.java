package io.dcloud.parsing.lexer;

/**
 * A span of a document, with an inclusive end offset.
 */
public interface IRange {

	int getStartingOffset();

	int getEndingOffset();

	/** Number of characters, end - start + 1. */
	int getLength();

	boolean contains(int offset);

	boolean isEmpty();
}
