/*
 * Stores a start and an inclusive end with no checks, so a reversed pair is allowed and reads as
 * empty.
 */
package io.dcloud.parsing.lexer;

/**
 * An immutable range; new Range(o, o - 1) is the empty range at o.
 */
public class Range implements IRange {

	private final int fStart;
	private final int fEnd;

	public Range(int start, int end) {
		fStart = start;
		fEnd = end;
	}

	public int getStartingOffset() {
		return fStart;
	}

	public int getEndingOffset() {
		return fEnd;
	}

	public int getLength() {
		// Reversed pairs are clamped to 0: (5,7) gives 3 and (5,4) gives 0.
		return Math.max(0, fEnd - fStart + 1);
	}

	public boolean contains(int offset) {
		return fStart <= offset && offset <= fEnd;
	}

	public boolean isEmpty() {
		return fEnd < fStart;
	}

	@Override
	public String toString() {
		return "[" + fStart + "-" + fEnd + "]";
	}
}
