package io.dcloud.parsing.util;

import io.dcloud.core.IFilter;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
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

	/** Visits node and its subtree; a JavaScript root's comments are visited where they stand. */
	public static void treeApply(IParseNode node, IASTVisitor visitor) {
		IParseNode[] comments = node instanceof JSParseRootNode ? ((JSParseRootNode) node).getCommentNodes() : new IParseNode[0];
		treeApply(node, visitor, comments, new int[1]);
	}

	private static void treeApply(IParseNode node, IASTVisitor visitor, IParseNode[] comments, int[] next) {
		if (node == null) {
			return;
		}
		if (visitor.enterNode(node)) {
			for (IParseNode child : node.getChildren()) {
				visitComments(child.getStartingOffset(), visitor, comments, next);
				if (child instanceof JSParseRootNode) {
					treeApply(child, visitor);
				} else {
					treeApply(child, visitor, comments, next);
				}
			}
			visitComments(node.getEndingOffset() + 1, visitor, comments, next);
		}
		visitor.exitNode(node);
	}

	/** Visits the comments not visited yet that start before the offset. */
	private static void visitComments(int before, IASTVisitor visitor, IParseNode[] comments, int[] next) {
		for (; next[0] < comments.length && comments[next[0]].getStartingOffset() < before; next[0]++) {
			visitor.enterNode(comments[next[0]]);
			visitor.exitNode(comments[next[0]]);
		}
	}

	/** Shifts the offsets of node and its subtree by delta. */
	public static void addOffset(IParseNode node, int delta, boolean recursive) {
		if (node instanceof ParseNode) {
			((ParseNode) node).addOffset(delta);
		}
	}
}
