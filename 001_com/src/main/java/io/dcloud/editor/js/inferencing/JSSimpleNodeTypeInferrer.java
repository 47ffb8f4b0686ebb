package io.dcloud.editor.js.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSNumberNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTrueNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Cheap typing from the form of a value alone, with no scope or index lookups; used when full
 * inference would take too long.
 */
public class JSSimpleNodeTypeInferrer {

	public JSSimpleNodeTypeInferrer(JSScope scope, Project project, TextDocument doc) {
	}

	/**
	 * The type names the literal form of node implies; empty for other expressions.
	 */
	public List<String> getTypes(JSNode node) {
		List<String> types = new ArrayList<String>(1);
		if (node instanceof JSStringNode) {
			types.add("String");
		} else if (node instanceof JSNumberNode) {
			types.add("Number");
		} else if (node instanceof JSTrueNode || "false".equals(node.getText())) {
			types.add("Boolean");
		} else if (node instanceof JSArrayNode) {
			types.add("Array");
		} else if (node instanceof JSFunctionNode || node instanceof JSArrowFunctionNode) {
			types.add("Function");
		} else if (node instanceof JSObjectNode) {
			types.add("ObjectLiteral");
		} else if (node instanceof JSConstructNode) {
			IParseNode expr = ((JSConstructNode) node).getExpression();
			types.add(expr.getText());
		}
		return types;
	}
}
