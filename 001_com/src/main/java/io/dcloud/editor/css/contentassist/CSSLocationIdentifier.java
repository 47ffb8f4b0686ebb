/*
 * Tree walker that holds a CSS location type for an offset, starting from one before that offset
 * and from UNKNOWN.
 */
package io.dcloud.editor.css.contentassist;

import io.dcloud.editor.css.parsing.ast.CSSTreeWalker;

public class CSSLocationIdentifier extends CSSTreeWalker {

	private int _offset;
	private LocationType _type;

	public CSSLocationIdentifier(int offset) {
		this._offset = --offset;
		this._type = LocationType.UNKNOWN;
	}

}
