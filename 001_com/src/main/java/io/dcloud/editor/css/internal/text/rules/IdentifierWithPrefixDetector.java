package io.dcloud.editor.css.internal.text.rules;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects a word made of a prefix character followed by identifier characters, such as $var or
 * &amp;-suffix.
 */
public class IdentifierWithPrefixDetector implements IWordDetector {

	private final char fPrefix;

	public IdentifierWithPrefixDetector(char prefix) {
		fPrefix = prefix;
	}

	public boolean isWordStart(char c) {
		return c == fPrefix;
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}
}
