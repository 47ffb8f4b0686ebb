package io.dcloud.parsing.ast;

import io.dcloud.parsing.lexer.IRange;

/**
 * A name/value attribute of a node, such as an HTML attribute.
 */
public interface IParseNodeAttribute {

	String getName();

	String getValue();

	IRange getValueRange();
}
