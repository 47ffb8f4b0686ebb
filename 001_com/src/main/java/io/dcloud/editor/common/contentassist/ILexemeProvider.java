package io.dcloud.editor.common.contentassist;

import io.dcloud.parsing.lexer.Lexeme;

/**
 * Ordered list of the lexemes of a document range, looked up by offset or index.
 */
public interface ILexemeProvider<T> {
	/** Index of the lexeme containing the offset, or -1. */
	int getLexemeIndex(int offset);

	/** Index of the last lexeme starting at or before the offset, or -1. */
	int getLexemeFloorIndex(int offset);

	Lexeme<T> getLexeme(int index);

	/** The last lexeme that ends before the offset. */
	Lexeme<T> getPreviousLexeme(int offset);

	/** The first lexeme that starts after the offset. */
	Lexeme<T> getNextLexeme(int offset);

	Lexeme<T> getFirstLexeme();

	/** The first lexeme containing or starting after the offset. */
	Lexeme<T> getCeilingLexeme(int offset);

	/** The last lexeme containing or starting before the offset. */
	Lexeme<T> getFloorLexeme(int offset);

	/** The lexeme containing the offset, or null. */
	Lexeme<T> getLexemeFromOffset(int offset);

	int size();
}
