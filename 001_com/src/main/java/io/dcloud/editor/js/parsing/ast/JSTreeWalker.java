/*
 * Walks a JavaScript tree by double dispatch: visit(JSNode) asks the node to accept, the node
 * calls back the visit overload for its own class, and each overload by default recurses into the
 * children. Subclasses override single overloads to act on one kind of node while every other kind
 * keeps being walked.
 */
package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

/**
 * Visits JavaScript nodes. Each visit method walks the node's children unless overridden.
 */
public class JSTreeWalker {

	/** Visits node through the visit method of its class. */
	public void visit(JSNode node) {
		// A null node is skipped, so a missing optional child can be passed without a check.
		if (node != null) {
			node.accept(this);
		}
	}

	protected void visitChildren(JSNode node) {
		// Only JSNode children are walked; any other IParseNode child is passed over.
		for (IParseNode child : node) {
			if (child instanceof JSNode) {
				// Goes through visit(JSNode) rather than accept, so an override of that entry
				// point also sees each child.
				visit((JSNode) child);
			}
		}
	}

	public void visit(JSArgumentsNode node) {
		visitChildren(node);
	}

	public void visit(JSArrowFunctionNode node) {
		visitChildren(node);
	}

	public void visit(JSAssignmentNode node) {
		visitChildren(node);
	}

	public void visit(JSBinaryBooleanOperatorNode node) {
		visitChildren(node);
	}

	public void visit(JSClassNode node) {
		visitChildren(node);
	}

	public void visit(JSConditionalNode node) {
		visitChildren(node);
	}

	public void visit(JSConstructNode node) {
		visitChildren(node);
	}

	public void visit(JSExportDeclarationNode node) {
		visitChildren(node);
	}

	public void visit(JSFromClauseNode node) {
		visitChildren(node);
	}

	public void visit(JSFunctionNode node) {
		visitChildren(node);
	}

	public void visit(JSGetElementNode node) {
		visitChildren(node);
	}

	public void visit(JSGetPropertyNode node) {
		visitChildren(node);
	}

	public void visit(JSGroupNode node) {
		visitChildren(node);
	}

	public void visit(JSIdentifierNode node) {
		visitChildren(node);
	}

	public void visit(JSImportDeclarationNode node) {
		visitChildren(node);
	}

	public void visit(JSInvokeNode node) {
		visitChildren(node);
	}

	public void visit(JSNameValuePairNode node) {
		visitChildren(node);
	}

	public void visit(JSObjectNode node) {
		visitChildren(node);
	}

	public void visit(JSPreUnaryOperatorNode node) {
		visitChildren(node);
	}

	public void visit(JSReturnNode node) {
		visitChildren(node);
	}

	public void visit(JSStringNode node) {
		visitChildren(node);
	}

	public void visit(JSThisNode node) {
		visitChildren(node);
	}
}
