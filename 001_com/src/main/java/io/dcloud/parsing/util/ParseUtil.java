package io.dcloud.parsing.util;

import io.dcloud.core.IFilter;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.ParseNode;

/**
 * Walks and shifts parse trees.
 */
public class ParseUtil {

	/** Callbacks of treeApply(IParseNode, IASTVisitor); enterNode returning false skips the children. */
	public static interface IASTVisitor {

		boolean enterNode(IParseNode node);

		boolean exitNode(IParseNode node);
	}

	/**
	 * Calls filter.include on node and, where it returns true, on the children; with postOrder the
	 * children are visited before their parent (and always).
	 */
	public static void treeApply(IParseNode node, IFilter<IParseNode> filter, boolean postOrder) {
		if (node == null) {
			return;
		}
		if (postOrder) {
			for (IParseNode child : node.getChildren()) {
				treeApply(child, filter, true);
			}
			filter.include(node);
		} else if (filter.include(node)) {
			for (IParseNode child : node.getChildren()) {
				treeApply(child, filter, false);
			}
		}
	}

	public static void treeApply(IParseNode node, IASTVisitor visitor) {
		if (node == null) {
			return;
		}
		if (visitor.enterNode(node)) {
			for (IParseNode child : node.getChildren()) {
				treeApply(child, visitor);
			}
		}
		visitor.exitNode(node);
	}

	/** Shifts the offsets of node and its subtree by delta. */
	public static void addOffset(IParseNode node, int delta, boolean recursive) {
		if (node instanceof ParseNode) {
			((ParseNode) node).addOffset(delta);
		}
	}
}
