/*
 * Snippet text split into lines, with its placeholders and finishPlaceHolderIndex.
 */
package com.prirovio.language.snippet;

import java.util.List;

public class Snippet {

	public List<String> lines;
	public List<PlaceHolder> placeHolders;
	public int finishPlaceHolderIndex;

}
