package io.dcloud.parsing.ast;

import beaver.Symbol;

import io.dcloud.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base node: a Beaver symbol whose id is the node type and whose start/end are document offsets
 * (end inclusive), with a parent and ordered children.
 */
public class ParseNode extends Symbol implements IParseNode {

	private static final IParseNodeAttribute[] NO_ATTRIBUTES = new IParseNodeAttribute[0];

	private IParseNode fParent;
	private final List<IParseNode> fChildren = new ArrayList<IParseNode>(2);

	public ParseNode() {
		super();
	}

	public ParseNode(short type) {
		super(type);
	}

	/** A leaf node whose value is its text. */
	public ParseNode(short type, Object value) {
		super(type, value);
	}

	/** Appends child and makes this node its parent. Null is ignored. */
	public void addChild(IParseNode child) {
		if (child == null) {
			return;
		}
		fChildren.add(child);
		if (child instanceof ParseNode) {
			((ParseNode) child).fParent = this;
		}
	}

	public void setParent(IParseNode parent) {
		fParent = parent;
	}

	public void setLocation(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public IParseNode getParent() {
		return fParent;
	}

	public IParseNode getFirstChild() {
		return getChild(0);
	}

	public IParseNode getLastChild() {
		return getChild(fChildren.size() - 1);
	}

	public IParseNode getChild(int index) {
		return index >= 0 && index < fChildren.size() ? fChildren.get(index) : null;
	}

	public IParseNode[] getChildren() {
		return fChildren.toArray(new IParseNode[fChildren.size()]);
	}

	public int getChildCount() {
		return fChildren.size();
	}

	public int getChildIndex(IParseNode child) {
		return fChildren.indexOf(child);
	}

	public boolean hasChildren() {
		return !fChildren.isEmpty();
	}

	public Iterator<IParseNode> iterator() {
		return fChildren.iterator();
	}

	public int getIndex() {
		return fParent == null ? -1 : fParent.getChildIndex(this);
	}

	/** The nearest IParseRootNode ancestor (or this), else the topmost ancestor. */
	public IParseNode getRootNode() {
		IParseNode node = this;
		while (!(node instanceof IParseRootNode) && node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	public short getNodeType() {
		return getId();
	}

	/** The value of a leaf, else "". */
	public String getText() {
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	public IParseNodeAttribute[] getAttributes() {
		return NO_ATTRIBUTES;
	}

	/** By default the name is the node's text and its range the node. */
	public INameNode getNameNode() {
		final IRange range = this;
		return new INameNode() {
			public String getName() {
				return getText();
			}

			public IRange getNameRange() {
				return range;
			}
		};
	}

	public int getStartingOffset() {
		return start;
	}

	public int getEndingOffset() {
		return end;
	}

	public int getLength() {
		return Math.max(0, end - start + 1);
	}

	public boolean contains(int offset) {
		return start <= offset && offset <= end;
	}

	/** True for a node with neither a value nor children. */
	public boolean isEmpty() {
		return value == null && fChildren.isEmpty();
	}

	/**
	 * The innermost node whose range contains offset, or null when this node does not contain it.
	 */
	public IParseNode getNodeAtOffset(int offset) {
		if (!contains(offset)) {
			return null;
		}
		for (IParseNode child : fChildren) {
			if (child instanceof ParseNode) {
				IParseNode found = ((ParseNode) child).getNodeAtOffset(offset);
				if (found != null) {
					return found;
				}
			} else if (child.contains(offset)) {
				return child;
			}
		}
		return this;
	}

	/** Shifts this node's offsets and those of its descendants by delta. */
	public void addOffset(int delta) {
		start += delta;
		end += delta;
		for (IParseNode child : fChildren) {
			if (child instanceof ParseNode) {
				((ParseNode) child).addOffset(delta);
			}
		}
	}
}
