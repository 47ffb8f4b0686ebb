package io.dcloud.parsing.ast;

import io.dcloud.parsing.lexer.IRange;

/**
 * A node of a parse tree; its range is in document offsets with an inclusive end.
 */
public interface IParseNode extends IRange, Iterable<IParseNode> {

	IParseNode getParent();

	IParseNode getFirstChild();

	IParseNode getLastChild();

	/** The child at index, or null when out of range. */
	IParseNode getChild(int index);

	IParseNode[] getChildren();

	int getChildCount();

	/** Index of child among the children, or -1. */
	int getChildIndex(IParseNode child);

	boolean hasChildren();

	String getText();

	short getNodeType();

	/** Position of this node among its parent's children, or -1. */
	int getIndex();

	/** The root of the tree holding this node (for an embedded tree, its own root). */
	IParseNode getRootNode();

	IParseNodeAttribute[] getAttributes();

	INameNode getNameNode();
}
