package io.emmet.eclipse;

import io.emmet.Emmet;

/**
 * Stand-in for Emmet's editor glue: expands the abbreviation that ends at the request's offset.
 */
public class EclipseEmmet {
	/** Returns the text edit for the abbreviation before the caret, or null when there is none. */
	public static EmmetResponse expandAbbreviation(EmmetRequest request) {
		return Emmet.getSingleton().call(request, EmmetResponse.class);
	}
}
