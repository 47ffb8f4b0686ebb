/*
 * Wraps the root node a parser produced; ParserPoolFactory returns one, or null for an unknown
 * content type.
 */
package io.dcloud.parsing;

import io.dcloud.parsing.ast.IParseRootNode;

/**
 * What a parser returns.
 */
public class ParseResult {

	private final IParseRootNode fRootNode;

	public ParseResult(IParseRootNode rootNode) {
		fRootNode = rootNode;
	}

	public IParseRootNode getRootNode() {
		return fRootNode;
	}
}
