package io.dcloud.editor.js.parsing;

import io.dcloud.parsing.ParseState;

/**
 * Parse input for JavaScript: the source, its document offset and the parse options.
 */
public class JSParseState extends ParseState {

	private final boolean fAttachComments;
	private boolean fEnableJsx;

	public JSParseState(String source) {
		this(source, 0, true, true);
	}

	/**
	 * attachComments: documentation comments are attached to the nodes they precede; the last flag
	 * is accepted for callers and has no effect here.
	 */
	public JSParseState(String source, int startingOffset, boolean attachComments, boolean collectComments) {
		super(source, startingOffset);
		fAttachComments = attachComments;
	}

	boolean isAttachComments() {
		return fAttachComments;
	}

	public void setEnableJsx(boolean enable) {
		fEnableJsx = enable;
	}

	boolean isEnableJsx() {
		return fEnableJsx;
	}
}
