package io.dcloud.editor.html.parsing;

import io.dcloud.parsing.ParseState;

/**
 * HTML parse input; by default script and style bodies are parsed as JS and CSS.
 */
public class HTMLParseState extends ParseState {

	private boolean fParseNestedLanguage = true;

	public HTMLParseState(String source) {
		super(source);
	}

	public HTMLParseState(String source, int startingOffset) {
		super(source, startingOffset);
	}

	/** With false, script and style bodies become text nodes. */
	public void setParseNestedLanguage(boolean flag) {
		fParseNestedLanguage = flag;
	}

	/** Whether script and style bodies are parsed as JS and CSS. */
	public boolean isParseNestedLanguage() {
		return fParseNestedLanguage;
	}
}
