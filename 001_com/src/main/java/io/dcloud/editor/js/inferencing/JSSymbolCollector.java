/*
 * Walks the parse tree once, from the constructor, and keeps fScope as the scope that new names
 * land in. Each function, arrow function and method makes a child scope through enter, which swaps
 * fScope for it and restores the outer one afterwards, so its parameters and body are bound inside
 * it. Declaration targets are bound in visitChildren before their children are walked. An
 * assignment to a plain name goes to the innermost scope that already holds that name, or to the
 * outermost scope when none does. Symbols and properties are built by the same helpers (add,
 * addValue, addMembers, child), which turn object literal members into nested properties.
 */
package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportClauseNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNamedImportsNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStatementsNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.parsing.ast.IParseNode;

import java.util.Map;

/**
 * Builds the scopes of a parse: a scope per function, arrow function and method, holding the
 * declared, imported (bound to their import declaration), parameter and assigned names with their
 * value nodes; object literal members, a.b = v assignments and this.x / window.x assignments
 * become nested properties.
 */
public class JSSymbolCollector extends JSTreeWalker {

	/**
	 * The root scope, spanning the whole parse; "default" exports and the "window" pseudo-symbol
	 * are also stored here.
	 */
	private final JSScope fGlobal = new JSScope();
	/**
	 * The scope being filled now; it starts at the root, and only enter changes it.
	 */
	private JSScope fScope = fGlobal;

	/**
	 * All collection happens here, so getScope returns a finished scope tree right after
	 * construction.
	 */
	public JSSymbolCollector(JSParseRootNode root) {
		fGlobal.setRange(root);
		visitChildren(root);
	}

	public JSScope getScope() {
		return fGlobal;
	}

	@Override
	protected void visitChildren(JSNode node) {
		// Child 0 is the declared name or pattern and child 1 its initializer; without a JSNode
		// initializer the names are bound to themselves.
		if (node instanceof JSDeclarationNode) {
			IParseNode value = node.getChild(1);
			bind((JSNode) node.getChild(0), value instanceof JSNode ? (JSNode) value : null);
		}
		super.visitChildren(node);
	}

	@Override
	public void visit(JSFunctionNode node) {
		// Only named functions at statement level or under an export bind their name, and they
		// bind it in the enclosing scope before enter; methods and function expressions bind no
		// name but still get a scope.
		if (isDeclaration(node) && !(node instanceof JSMethodNode) && node.getName() instanceof JSIdentifierNode) {
			add(fScope, node.getName().getText(), node);
		}
		// super.visit is not called, so the parameters and body are walked only through enter,
		// inside the new scope.
		enter(node, node.getParameters(), node.getBody());
	}

	@Override
	public void visit(JSArrowFunctionNode node) {
		// Child 1 is taken as the arrow body; an expression body is walked just like a block,
		// since enter accepts any JSNode.
		enter(node, node.getParameters(), node.getChild(1));
	}

	@Override
	public void visit(JSClassNode node) {
		// A class declaration binds its name like a function, but no scope is entered, so its body
		// is walked in the current scope.
		if (isDeclaration(node) && node.getChild(0) instanceof JSIdentifierNode) {
			add(fScope, node.getChild(0).getText(), node);
		}
		super.visit(node);
	}

	@Override
	public void visit(JSExportDeclarationNode node) {
		IParseNode value = node.getFirstChild();
		// "default" is recorded only for an unnamed value; a named function or class under the
		// export is already bound by its own visit, because its parent counts as a declaration.
		if (node.isDefault() && value instanceof JSNode && !(value instanceof JSFunctionNode && !(((JSFunctionNode) value).getName() instanceof JSEmptyNode))
				&& !(value instanceof JSClassNode && value.getChild(0) instanceof JSIdentifierNode)) {
			add(fGlobal, "default", (JSNode) value); //$NON-NLS-1$
		}
		super.visit(node);
	}

	@Override
	public void visit(JSImportDeclarationNode node) {
		// Default import names and each named specifier's last child are bound to the whole import
		// declaration node rather than to a value; no children are walked after this.
		if (node.getFirstChild() instanceof JSImportClauseNode) {
			for (IParseNode child : node.getFirstChild()) {
				if (child instanceof JSIdentifierNode) {
					add(fScope, child.getText(), node);
				} else if (child instanceof JSNamedImportsNode) {
					for (IParseNode specifier : child.getFirstChild()) {
						add(fScope, specifier.getLastChild().getText(), node);
					}
				}
			}
		}
	}

	@Override
	public void visit(JSAssignmentNode node) {
		IParseNode left = node.getLeftHandSide();
		JSNode value = (JSNode) node.getRightHandSide();
		// Example: x = 1 inside a function, with no x declared in any scope, climbs to the root
		// and adds 1 there; for this.a.b = 2, resolve creates this, a and b in turn and 2 becomes
		// a value of b, while o.p = 1 with no visible o records nothing.
		if (node.getNodeType() == 1 && left instanceof JSIdentifierNode) {
			JSScope scope = fScope;
			while (scope.getParentScope() != null && !scope.hasLocalSymbol(left.getText())) {
				scope = scope.getParentScope();
			}
			add(scope, left.getText(), value);
		} else if (node.getNodeType() == 1 && left instanceof JSGetPropertyNode) {
			JSPropertyCollection property = resolve(left);
			if (property != null) {
				addValue(property, value);
			}
		}
		super.visit(node);
	}

	/** Binds the names of a declaration target or parameter to value (to themselves without one). */
	private void bind(JSNode target, JSNode value) {
		// A default such as a = 1 in a parameter list binds only a and drops the default value.
		if (target instanceof JSIdentifierNode) {
			add(fScope, target.getText(), value != null ? value : target);
		} else if (target instanceof JSAssignmentNode) {
			bind((JSNode) ((JSAssignmentNode) target).getLeftHandSide(), null);
		} else if (target instanceof JSObjectNode || target instanceof JSArrayNode || target instanceof JSNameValuePairNode
				|| (target != null && target.getNodeType() == 98)) {
			for (IParseNode child : target) {
				// In a name/value pair only the value side is bound, so the pattern { b: c }
				// declares c and not b.
				if (!(target instanceof JSNameValuePairNode) || child == target.getChild(1)) {
					bind((JSNode) child, null);
				}
			}
		}
	}

	/**
	 * The new scope is attached to the current one before the switch, so getScopeAtOffset can
	 * reach it through the function's range. A lone identifier parameter, as in x => x, is bound
	 * directly; otherwise each child of the parameter list is bound.
	 */
	private void enter(JSNode function, IParseNode parameters, IParseNode body) {
		JSScope scope = new JSScope();
		scope.setRange(function);
		fScope.addScope(scope);
		JSScope outer = fScope;
		fScope = scope;
		if (parameters instanceof JSIdentifierNode) {
			bind((JSNode) parameters, null);
		} else if (parameters != null) {
			for (IParseNode parameter : parameters) {
				bind((JSNode) parameter, null);
			}
		}
		if (body instanceof JSNode) {
			visit((JSNode) body);
		}
		// Restoring the outer scope puts later siblings back into the enclosing scope.
		fScope = outer;
	}

	/**
	 * For var f = function g() {}, the parent of the function is not a statement list, so g is not
	 * bound.
	 */
	private static boolean isDeclaration(JSNode node) {
		IParseNode parent = node.getParent();
		return parent instanceof JSStatementsNode || parent instanceof JSParseRootNode || parent instanceof JSExportDeclarationNode;
	}

	private void add(JSScope scope, String name, JSNode value) {
		scope.addSymbol(name, value);
		addMembers(scope.getLocalSymbol(name), value);
	}

	private static void addValue(JSPropertyCollection property, JSNode value) {
		property.addValue(value);
		addMembers(property, value);
	}

	/** Makes the members of an object literal value properties of property. */
	private static void addMembers(JSPropertyCollection property, JSNode value) {
		// Recursion through addValue handles any depth: { a: { b: 1 } } gives property a holding
		// the inner literal, with b under it holding 1; members with a null value are skipped.
		if (value instanceof JSObjectNode) {
			for (Map.Entry<String, JSNode> member : ((JSObjectNode) value).getProperties().entrySet()) {
				if (member.getValue() != null) {
					addValue(child(property, member.getKey()), member.getValue());
				}
			}
		}
	}

	/**
	 * Repeated assignments to the same path reuse the same collection, so their values accumulate.
	 */
	private static JSPropertyCollection child(JSPropertyCollection parent, String name) {
		JSPropertyCollection property = parent.getProperty(name);
		if (property == null) {
			property = new JSPropertyCollection();
			property.setName(name);
			parent.setProperty(name, property);
		}
		return property;
	}

	/**
	 * The property that a.b.c names, created along the path; a is a visible symbol, this (the
	 * function's pseudo-symbol) or window (the global one). Null for other targets.
	 */
	private JSPropertyCollection resolve(IParseNode node) {
		// For a.b.c, resolve(a.b) runs first and then child c is taken; a right side that is not
		// an identifier ends the path with null.
		if (node instanceof JSGetPropertyNode) {
			IParseNode name = ((JSGetPropertyNode) node).getRightHandSide();
			JSPropertyCollection owner = resolve(((JSGetPropertyNode) node).getLeftHandSide());
			return owner != null && name instanceof JSIdentifierNode ? child(owner, name.getText()) : null;
		}
		if (node instanceof JSThisNode) {
			// "this" is stored in the same collection that holds the scope's symbols, so
			// getSymbol("this") finds it, and each function scope has its own.
			return child(fScope.getObject(), "this"); //$NON-NLS-1$
		}
		if (node instanceof JSIdentifierNode) {
			// "window" becomes a root symbol that has only properties and no values.
			return "window".equals(node.getText()) ? child(fGlobal.getObject(), "window") : fScope.getSymbol(node.getText()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}
}
