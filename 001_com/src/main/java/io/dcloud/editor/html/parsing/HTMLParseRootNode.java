package io.dcloud.editor.html.parsing;

import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.ast.ParseNode;

/**
 * Root of an HTML parse tree: the top-level nodes of the source, ranging over the whole source.
 */
public class HTMLParseRootNode extends ParseNode implements IParseRootNode {

	public HTMLParseRootNode() {
		super((short) 0);
	}
}
