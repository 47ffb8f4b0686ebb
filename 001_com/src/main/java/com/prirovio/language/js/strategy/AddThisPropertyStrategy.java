/*
 * Completes members after "this" in two modes chosen by location.context. In "Vue" it finds the
 * component options object and offers each declaration VueInstance reports. It then adds the
 * members indexed for the Vue type and stops there. Otherwise it offers the names the enclosing
 * function assigns on this. When the node sits in a property access, it also offers the indexed
 * members of each type inferred for the object on its left.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.html.VueInstance;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.ThisAssignmentCollector;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Offers the members of "this": in the Vue context the component's data, computed values, props
 * and methods and the Vue instance members; otherwise the properties the enclosing function
 * assigns on this and the members of the type this has.
 */
public class AddThisPropertyStrategy extends CommonStrategy {

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		IParseNode node = location.activeNode;
		if (node == null) {
			return;
		}
		if ("Vue".equals(location.context)) {
			JSNode options = ParseUtil.getVueInstance(node);
			// When ParseUtil finds no Vue instance, the nearest object literal directly under an
			// export declaration serves as the options; the loop stops at the first match.
			for (IParseNode n = node; options == null && n != null; n = n.getParent()) {
				if (n instanceof JSObjectNode && n.getParent() instanceof JSExportDeclarationNode) {
					options = (JSNode) n;
				}
			}
			if (options instanceof JSObjectNode) {
				for (Map.Entry<String, JSNode> entry : new VueInstance(((JSObjectNode) options).getProperties()).getAllDeclarations().entrySet()) {
					JSNode value = entry.getValue();
					// Functions, arrow functions and methods are proposed with "()" as functions;
					// every other declaration is an attribute.
					boolean fn = value instanceof JSFunctionNode || value instanceof JSArrowFunctionNode || value instanceof JSMethodNode;
					// Component members get relevance 9999, the Vue type members below 0.
					result.add(createCompletion(fn ? entry.getKey() + "()" : entry.getKey(), null, null, fn ? Completion.Type.FUNCTION : Completion.Type.ATTRIBUTE, 9999));
				}
			}
			addTypePropertiesByIndex(result, "Vue", offset, 0, new HashSet<String>());
			// The Vue context never falls through to the plain this handling below.
			return;
		}
		JSFunctionNode fn = ParseUtil.getContainerFunction(node);
		if (fn != null) {
			ThisAssignmentCollector collector = new ThisAssignmentCollector();
			collector.visit((JSNode) fn.getBody());
			for (JSAssignmentNode assign : collector.getAssignments()) {
				// The left side is cast to a property access and its member part gives the name,
				// e.g. "foo" from this.foo = 1.
				String name = ((JSGetPropertyNode) assign.getLeftHandSide()).getRightHandSide().getText();
				result.add(createCompletion(name, null, null, Completion.Type.ATTRIBUTE, 9999));
			}
		}
		// Without a property access around the node, only the assigned names are offered.
		JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(node, location.statement);
		if (getNode != null) {
			JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(ParseUtil.getScopeAtOffset(node, offset), getProject(), getDocument(), indexHelper);
			for (TypeElement type : inferrer.getTypes(getNode.getLeftHandSide())) {
				if (type.getName() != null) {
					// Types inferred without a name are skipped; each named type is expanded with
					// its supertypes, each call with a fresh filter.
					addTypePropertiesByIndex(result, type.getName(), offset, 999, new HashSet<String>());
				}
			}
		}
	}
}
