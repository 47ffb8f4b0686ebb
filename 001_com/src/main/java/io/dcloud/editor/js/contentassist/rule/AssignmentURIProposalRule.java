/*
 * Decides whether a string literal is the value assigned to typeName's propertyName. Three tests
 * run in order: an empty typeName with the target text equal to propertyName, the target text
 * equal to "typeName.propertyName", and last, type inference on a property-access target through
 * ParseUtil.
 */
package io.dcloud.editor.js.contentassist.rule;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.IURIProposalRule;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.List;

public class AssignmentURIProposalRule implements IURIProposalRule {
	private String typeName = null;
	private String propertyName = null;

	public AssignmentURIProposalRule(String typeName, String propertyName) {
		this.typeName = typeName;
		this.propertyName = propertyName;
	}

	@Override
	public boolean match(Project project, TextDocument document, JSStringNode node, int offset) {
		if (node.getParent() instanceof JSAssignmentNode) {
			JSAssignmentNode assignNode = (JSAssignmentNode) node.getParent();
			IParseNode parseNode = assignNode.getLeftHandSide();
			String leftVar = parseNode.toString();
			// A rule with no type matches a plain name such as src = '...' when the left side's
			// string form is exactly propertyName.
			if (StringUtil.isEmpty(this.typeName) && this.propertyName.equals(leftVar)) {
				return true;
			}
			// E.g. typeName "location" and propertyName "href" match location.href = '...' by text
			// alone, without inference.
			if (StringUtil.isNotBlank(this.typeName) && StringUtil.isNotEmpty(this.propertyName) && (this.typeName + "." + this.propertyName).equals(leftVar)) {
				return true;
			}
			if (parseNode instanceof JSGetPropertyNode) {
				JSGetPropertyNode getPropertyNode = (JSGetPropertyNode) parseNode;
				// The caller's offset is replaced by one past the start of the target, so the
				// object's type is resolved at the assignment target rather than at the cursor.
				offset = getPropertyNode.getStartingOffset() + 1;
				List<String> types = ParseUtil.getParentObjectTypes(project, document, getPropertyNode.getRightHandSide(),
						getPropertyNode, offset);
				if (types != null && !types.isEmpty() && types.contains(this.typeName)
						&& this.propertyName.equals(getPropertyNode.getRightHandSide().getText())) {
					return true;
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
		return this.propertyName;
	}
}
