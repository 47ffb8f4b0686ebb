package com.prirovio.language;

/**
 * Returns an array, so one offset can resolve to several targets.
 */
public interface IHyperlinkDetector {
	/**
	 * return definition
	 * null if not found(should definition in TextDocument.length .. n instead of null)
	 */
	public Definition[] gotoDefinitions(TextDocument doc,int offset,Project project);
}
