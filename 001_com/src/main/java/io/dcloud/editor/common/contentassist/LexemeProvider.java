package io.dcloud.editor.common.contentassist;

import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;

/**
 * The lexemes of a document range (inclusive end) read with a token scanner whose tokens carry the
 * lexeme type as data; whitespace and tokens without data are dropped. The same Lexeme objects are
 * handed out on every lookup.
 */
public class LexemeProvider<T> implements ILexemeProvider<T> {

	private final List<Lexeme<T>> fLexemes = new ArrayList<Lexeme<T>>();

	@SuppressWarnings("unchecked")
	protected LexemeProvider(IDocument document, IRange range, ITokenScanner scanner) {
		int start = Math.max(0, range.getStartingOffset());
		int end = Math.min(document.getLength() - 1, range.getEndingOffset());
		if (end < start) {
			return;
		}
		scanner.setRange(document, start, end - start + 1);
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
			int offset = scanner.getTokenOffset();
			int length = scanner.getTokenLength();
			if (token.getData() == null || token.isWhitespace() || length <= 0) {
				continue;
			}
			try {
				fLexemes.add(new Lexeme<T>((T) token.getData(), offset, offset + length - 1, document.get(offset, length)));
			} catch (BadLocationException e) {
				break;
			}
		}
	}

	/** Index of the last lexeme starting at or before the offset, or -1. */
	public int getLexemeFloorIndex(int offset) {
		int low = 0;
		int high = fLexemes.size() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (fLexemes.get(mid).getStartingOffset() <= offset) {
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return high;
	}

	public int getLexemeIndex(int offset) {
		int index = getLexemeFloorIndex(offset);
		return index >= 0 && fLexemes.get(index).getEndingOffset() >= offset ? index : -1;
	}

	/** Index of the last lexeme ending before the offset (previous), or of the first containing or following it. */
	private int step(int offset, boolean previous) {
		int index = getLexemeFloorIndex(offset);
		boolean inside = index >= 0 && index == getLexemeIndex(offset);
		return previous ? (inside ? index - 1 : index) : (inside ? index : index + 1);
	}

	public Lexeme<T> getLexeme(int index) {
		return index >= 0 && index < fLexemes.size() ? fLexemes.get(index) : null;
	}

	public Lexeme<T> getPreviousLexeme(int offset) {
		return getLexeme(step(offset, true));
	}

	public Lexeme<T> getNextLexeme(int offset) {
		return getLexeme(getLexemeFloorIndex(offset) + 1);
	}

	public Lexeme<T> getFirstLexeme() {
		return getLexeme(0);
	}

	public Lexeme<T> getCeilingLexeme(int offset) {
		return getLexeme(step(offset, false));
	}

	public Lexeme<T> getFloorLexeme(int offset) {
		return getLexeme(getLexemeFloorIndex(offset));
	}

	public Lexeme<T> getLexemeFromOffset(int offset) {
		return getLexeme(getLexemeIndex(offset));
	}

	public int size() {
		return fLexemes.size();
	}
}
