/*
 * A tree walker whose three overrides each only delegate to the inherited visit, so its traversal
 * is the base walker's own.
 */
package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGroupNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;

public class JSClosurePropertiesInferrer extends JSTreeWalker {

	@Override
	public void visit(JSFunctionNode node) {
		super.visit(node);
	}

	@Override
	public void visit(JSGroupNode node) {
		super.visit(node);
	}

	@Override
	public void visit(JSReturnNode node) {
		super.visit(node);
	}
}
