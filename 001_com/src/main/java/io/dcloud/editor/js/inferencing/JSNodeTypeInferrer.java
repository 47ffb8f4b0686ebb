/*
 * Walks an expression node and collects its types through abstract add methods, with T as the
 * subclass's type representation. This base types literals, assignments, groups, conditionals,
 * returns and prefix and boolean operators by naming built-in types and letting getGenericType
 * build them, or by typing the relevant child. Identifiers, members, calls and functions are left
 * to subclass visits. Subclasses also decide how sub-expressions are typed, through getTypes(node,
 * scope) and createNodeTypeInferrer.
 */
package io.dcloud.editor.js.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSBinaryBooleanOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSConditionalNode;
import io.dcloud.editor.js.parsing.ast.JSGroupNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSNumberNode;
import io.dcloud.editor.js.parsing.ast.JSPreUnaryOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.editor.js.parsing.ast.JSTrueNode;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Walks an expression and collects its types. T is the type representation: a type name, or a
 * model TypeElement. Literal and operator nodes are typed here; names, members and calls by the
 * subclasses.
 */
public abstract class JSNodeTypeInferrer<T> extends JSTreeWalker {

	/**
	 * Protected fields that subclasses read directly.
	 */
	protected JSScope _scope;
	protected Project _project;
	protected TextDocument _document;
	protected JSIndexQueryHelper _queryHelper;

	public JSNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSIndexQueryHelper helper) {
		_scope = scope;
		_project = project;
		_document = doc;
		_queryHelper = helper;
	}

	public Project getProject() {
		return _project;
	}

	public TextDocument getDocument() {
		return _document;
	}

	public Index getIndex() {
		// Fetched from the project on each call.
		return _project.getIndex();
	}

	/**
	 * The innermost scope at offset, or the inferrer's own scope.
	 */
	protected JSScope getActiveScope(int offset) {
		// Falls back to the inferrer's scope when there is no scope or none is found at the
		// offset.
		JSScope scope = _scope != null ? _scope.getScopeAtOffset(offset) : null;
		return scope != null ? scope : _scope;
	}

	protected String getFileName() {
		return _document.getFileName();
	}

	/**
	 * The types of a node, inferred in this inferrer's scope.
	 */
	public List<T> getTypes(IParseNode node) {
		return getTypes(node, _scope);
	}

	/**
	 * Type names of all collected types.
	 */
	public List<String> getTypeNames() {
		List<String> names = new ArrayList<String>();
		// Names of the types collected so far, one per type and in order.
		for (T type : getTypes()) {
			names.add(getTypeName(type));
		}
		return names;
	}

	protected abstract void addParameterTypes(JSIdentifierNode node);

	protected abstract void addType(T type);

	protected abstract void addTypes(IParseNode node);

	protected abstract void addTypes(List<T> types);

	public abstract List<T> getTypes();

	public abstract List<String> getTypeNames(IParseNode node);

	public abstract String getGenericArrayType(String type);

	public abstract List<String> getArgumentTypes(JSInvokeNode node, int index, JSScope scope);

	public abstract List<T> getTypes(IParseNode node, JSScope scope);

	public abstract Collection<String> getFunctionTypes(JSInvokeNode node, JSScope scope);

	protected abstract JSNodeTypeInferrer<T> createNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSIndexQueryHelper helper);

	protected abstract T getGenericType(String typeName);

	protected abstract String getTypeName(T type);

	protected abstract JSSymbolTypeInferrer<T> createSymbolTypeInferrer(JSScope scope, Project project, TextDocument doc);

	private void addTypeName(String name) {
		addType(getGenericType(name));
	}

	@Override
	public void visit(JSStringNode node) {
		addTypeName("String");
	}

	@Override
	public void visit(JSAssignmentNode node) {
		// An assignment has the types of its right side.
		addTypes(node.getRightHandSide());
	}

	@Override
	public void visit(JSGroupNode node) {
		// Only the last child is typed.
		addTypes(node.getLastChild());
	}

	@Override
	public void visit(JSConditionalNode node) {
		// Children 1 and 2 both add their types, so the result holds both branches; child 0 adds
		// none.
		addTypes(node.getChild(1));
		addTypes(node.getChild(2));
	}

	@Override
	public void visit(JSReturnNode node) {
		// A return without an expression passes null, which the content-assist subclass ignores.
		addTypes(node.getExpression());
	}

	@Override
	public void visit(JSBinaryBooleanOperatorNode node) {
		// Always Boolean, without looking at the operands.
		addTypeName("Boolean");
	}

	@Override
	public void visit(JSPreUnaryOperatorNode node) {
		// typeof gives a String, ! and delete a Boolean, the other prefix operators a Number
		int type = node.getNodeType();
		addTypeName(type == 56 ? "String" : type == 59 || type == 60 ? "Boolean" : "Number");
	}

	/**
	 * Nodes without a visit of their own: literals are typed, anything else adds nothing.
	 */
	@Override
	protected void visitChildren(JSNode node) {
		// Children are not walked, so nested nodes add nothing here.
		if (node instanceof JSNumberNode) {
			addTypeName("Number");
		} else if (node instanceof JSTrueNode || "false".equals(node.getText())) {
			addTypeName("Boolean");
		} else if (node instanceof JSArrayNode) {
			// Only the first element is typed: "[1, 'a']" gives an array of Number, and "[]" an
			// array of Object.
			List<String> elementTypes = node.hasChildren() ? getTypeNames(node.getFirstChild()) : new ArrayList<String>();
			addTypeName(getGenericArrayType(elementTypes.isEmpty() ? "Object" : elementTypes.get(0)));
		}
	}
}
