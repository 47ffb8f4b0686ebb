/*
 * Collects each assignment whose target is a property read straight off this, such as this.count =
 * 0, in the order the walk meets them. Nested functions are skipped, so their assignments to their
 * own this are not mixed in.
 */
package io.dcloud.editor.js.contentassist;

import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the "this.x = ..." assignments of a function body, not those of nested functions.
 */
public class ThisAssignmentCollector extends JSTreeWalker {

	private final List<JSAssignmentNode> assignments = new ArrayList<JSAssignmentNode>();

	public List<JSAssignmentNode> getAssignments() {
		return assignments;
	}

	@Override
	public void visit(JSAssignmentNode node) {
		// Only a direct this.x matches. In this.a.b = 1 the left side of the outer property read
		// is itself a property read, so that assignment is not kept.
		if (node.getLeftHandSide() instanceof JSGetPropertyNode && ((JSGetPropertyNode) node.getLeftHandSide()).getLeftHandSide() instanceof JSThisNode) {
			assignments.add(node);
		}
		super.visit(node);
	}

	@Override
	public void visit(JSFunctionNode node) {
	}
}
