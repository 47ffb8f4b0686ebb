package io.dcloud.parsing.lexer;

/**
 * A token of a given type with its text and offsets.
 */
public class Lexeme<T> extends Range {

	private final T fType;
	private final String fText;

	public Lexeme(T type, int start, int end, String text) {
		super(start, end);
		fType = type;
		fText = text;
	}

	public T getType() {
		return fType;
	}

	public String getText() {
		return fText;
	}

	@Override
	public String toString() {
		return fType + " " + fText + super.toString();
	}
}
