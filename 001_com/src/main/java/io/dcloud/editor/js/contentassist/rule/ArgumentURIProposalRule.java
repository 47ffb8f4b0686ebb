/*
 * Decides whether a string literal is the argument at a fixed position of a method call on an
 * object of a given type, so URI proposals can be offered there. match climbs from the string to
 * its arguments list and then to the invoke node. It requires a property-access callee whose
 * member name equals funcName and whose object's types, inferred by ParseUtil, include typeName.
 * For example, a rule built with ("Document", "getElementById", 0) matches 'x' in
 * document.getElementById('x') when that object resolves to Document.
 */
package io.dcloud.editor.js.contentassist.rule;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.IURIProposalRule;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.List;

public class ArgumentURIProposalRule implements IURIProposalRule {

	private String typeName = null;
	private String funcName = null;
	private int arguIndex = 0;

	public ArgumentURIProposalRule(String typeName, String funcName, int arguIndex) {
		this.typeName = typeName;
		this.funcName = funcName;
		this.arguIndex = arguIndex;
	}

	@Override
	public boolean match(Project project, TextDocument document, JSStringNode node, int offset) {
		// node的父节点是arguments
		if (node.getParent() instanceof JSArgumentsNode) {
			JSArgumentsNode arguNode = (JSArgumentsNode) node.getParent();
			// With arguIndex 1 and a single argument there is no such slot, so the call cannot
			// match.
			if (arguNode.getChildCount() <= arguIndex) {
				return false;
			}
			// Identity check: the string must be that exact argument node, not an equal string at
			// another position.
			if (arguNode.getChild(arguIndex) != node) {
				return false;
			}
			if (arguNode.getParent() instanceof JSInvokeNode) {
				JSInvokeNode ivkNode = (JSInvokeNode) arguNode.getParent();
				IParseNode prNode = ivkNode.getFirstChild();
				if (prNode instanceof JSGetPropertyNode) {
					JSGetPropertyNode getPropertyNode = (JSGetPropertyNode) prNode;
					List<String> types = ParseUtil.getParentObjectTypes(project, document, node, getPropertyNode, offset);
					if (types.contains(this.typeName)) {
						// The last child of the property access is the member name, e.g.
						// getElementById.
						if (this.funcName.equals(getPropertyNode.getLastChild().getText())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public String getType() {
		return this.typeName;
	}

	@Override
	public String getPropertyName() {
		return this.funcName;
	}

}
