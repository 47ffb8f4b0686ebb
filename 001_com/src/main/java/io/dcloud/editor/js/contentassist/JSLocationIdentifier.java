/*
 * Classifies a caret position for completion. The constructor computes both results once, from the
 * caret offset and the node just before it. An identifier or "this" is classified by its parent
 * and its place in it. Any other node is classified by its own class. Both paths send a property
 * access to memberType.
 */
package io.dcloud.editor.js.contentassist;

import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNumberNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.ast.JSVarNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

/**
 * Classifies the caret position from the node just before it, and finds the text the completion
 * replaces: the identifier typed so far, or an empty range at the caret.
 */
public class JSLocationIdentifier {

	private final LocationType type;
	private final IRange replaceRange;

	public JSLocationIdentifier(int offset, IParseNode node) {
		boolean identifier = node instanceof JSIdentifierNode || node instanceof JSThisNode;
		// Caret at 10 after "foo" starting at 7 gives start 7 and range 7..9. For a string literal
		// starting at 7, start is 8, past the quote, so range 8..9 holds only the typed
		// characters. Other nodes give start 10 and the empty range 10..9.
		int start = identifier ? node.getStartingOffset() : node instanceof JSStringNode ? node.getStartingOffset() + 1 : offset;
		// min keeps start from passing the caret: a string starting at 10 gives start 11, clamped
		// to 10, an empty range.
		replaceRange = new Range(Math.min(start, offset), offset - 1);
		type = identifier ? identifierType(node) : nodeType(node);
	}

	private static LocationType identifierType(IParseNode node) {
		IParseNode parent = node.getParent();
		// Only a name on the right of "a.b" is a member name; the left-hand identifier falls
		// through to the checks below.
		if (parent instanceof JSGetPropertyNode && node != parent.getFirstChild()) {
			return memberType((JSGetPropertyNode) parent);
		} else if (node instanceof JSThisNode) {
			return LocationType.IN_VARIABLE_NAME;
		} else if (parent instanceof JSNameValuePairNode && node == parent.getFirstChild() || parent instanceof JSObjectNode) {
			return LocationType.IN_OBJECT_LITERAL_PROPERTY;
		} else if (parent instanceof JSConstructNode && node == parent.getFirstChild()) {
			return LocationType.IN_CONSTRUCTOR;
		} else if (parent instanceof JSParametersNode) {
			return LocationType.IN_PARAMETERS;
		} else if (parent instanceof JSDeclarationNode && node == parent.getFirstChild()) {
			return LocationType.IN_VARIABLE_DECLARATION;
		} else if (parent instanceof JSArgumentsNode) {
			return LocationType.IN_ARGUS_VALUE;
		} else if (parent instanceof JSAssignmentNode && node == parent.getLastChild()) {
			return LocationType.IN_ASSIGN_VALUE;
		} else if (parent instanceof JSClassNode) {
			return LocationType.IN_CLASS_BODY;
		}
		return LocationType.IN_VARIABLE_NAME;
	}

	private static LocationType memberType(JSGetPropertyNode node) {
		IParseNode lhs = node.getLeftHandSide();
		if (lhs instanceof JSThisNode) {
			return LocationType.IN_THIS;
		}
		// "new" on the left means the "new.target" form.
		return "new".equals(lhs.getText()) ? LocationType.IN_META_PROPERTY : LocationType.IN_PROPERTY_NAME;
	}

	private static LocationType nodeType(IParseNode node) {
		if (node instanceof JSGetPropertyNode) {
			return memberType((JSGetPropertyNode) node);
		} else if (node instanceof JSObjectNode) {
			return LocationType.IN_OBJECT_LITERAL_PROPERTY;
		} else if (node instanceof JSArgumentsNode) {
			return LocationType.IN_ARGUS_VALUE;
		} else if (node instanceof JSConstructNode) {
			return LocationType.IN_CONSTRUCTOR;
		} else if (node instanceof JSClassNode) {
			return LocationType.IN_CLASS_BODY;
		} else if (node instanceof JSParametersNode) {
			return LocationType.IN_PARAMETERS;
		} else if (node instanceof JSVarNode || node instanceof JSDeclarationNode) {
			return LocationType.IN_VARIABLE_DECLARATION;
		} else if (node instanceof JSAssignmentNode) {
			return LocationType.IN_ASSIGN_VALUE;
		} else if (node instanceof JSStringNode) {
			return LocationType.IN_STRING_VALUE;
		} else if (node instanceof JSNumberNode) {
			// Nothing is completed after a number literal.
			return LocationType.NONE;
		}
		// Any unlisted node is treated as a global position.
		return LocationType.IN_GLOBAL;
	}

	public LocationType getType() {
		return type;
	}

	public IRange getReplaceRange() {
		return replaceRange;
	}
}
