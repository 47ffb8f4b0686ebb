package io.dcloud.parsing;

/**
 * The input of a parser: the source and the document offset at which it starts.
 */
public interface IParseState {

	String getSource();

	int getStartingOffset();
}
