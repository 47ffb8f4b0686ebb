/*
 * Snippet placeholder with numeric id, text value and the ranges where it occurs.
 */
package com.prirovio.language.snippet;

import java.util.List;

public class PlaceHolder {
	public int id;
	public String value;

	public List<SnippetRange> occurences;
}
