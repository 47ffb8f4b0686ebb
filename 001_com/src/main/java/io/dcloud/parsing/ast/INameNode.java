package io.dcloud.parsing.ast;

import io.dcloud.parsing.lexer.IRange;

/**
 * The name of a node (a tag name, an identifier) and where it stands.
 */
public interface INameNode {

	String getName();

	IRange getNameRange();
}
