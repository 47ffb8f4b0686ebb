/*
 * Works out which types and values are expected for the argument at a given position of a call. A
 * call is routed by the shape of its callee: a property access is resolved through the receiver's
 * inferred types, and an identifier is resolved through the local scope, an enclosing with
 * statement or the project globals. Every function found that way has its parameter at that
 * position read, and each declared type name is recorded with the parameter's values. The caller
 * constructs the inferrer, visits the invocation, then reads getValueTypes and getParentTypes.
 */
package io.dcloud.editor.js.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistSymbolTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSWithNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class JSArgumentTypeInferrer extends JSAssistNodeTypeInferrer {
	/**
	 * Zero-based argument position; parameters are matched only by this position and never by
	 * name.
	 */
	private int index = 0;// 当前参数index
	/**
	 * Keyed by parameter type name; when two candidate functions declare the same type name, the
	 * later one's value list replaces the earlier one's.
	 */
	private Map<String, List<ValueElement>> types = new HashMap<String, List<ValueElement>>();
	/**
	 * Filled only in the property-access branch, with one mapped receiver type name per receiver
	 * type and duplicates kept.
	 */
	private List<String> parentTypes = new ArrayList<String>(2);

	public JSArgumentTypeInferrer(JSScope scope, Project project,
			TextDocument document, JSIndexQueryHelper queryHelper, int index) {
		super(scope, project, document, queryHelper);
		this.index = index;
	}

	@Override
	public void visit(JSGetPropertyNode node) {
		IParseNode lhs = node.getLeftHandSide();
		if (lhs instanceof JSNode) {
			IParseNode rhs = node.getRightHandSide();
			Collection<PropertyElement> properties = null;
			String memberName = rhs.getText();
			List<String> typeNames = getTypeNames(lhs);
			// With no inferred receiver type, members with this name are looked up under the empty
			// type name.
			if (CollectionsUtil.isEmpty(typeNames)) {
				properties = _queryHelper.getTypeMembers(
						_project.getIndex(), "", memberName);
				if (properties != null) {
					for (PropertyElement property : properties) {
						if (property instanceof FunctionElement) {
							FunctionElement function = (FunctionElement) property;
							List<ParameterElement> params = function
									.getParameters();
							// The size check keeps the position in range; for index 2, a function
							// with two parameters is skipped.
							if (params != null && params.size() > index) {
								ParameterElement paramEl = params.get(index);
								addParameterType(paramEl);
							}
						}
					}
				}								
			}else {
				for (String typeName : typeNames) {
					// The mapped name is used both for the member lookup and for parentTypes, so
					// callers see mapped names rather than the raw inferred ones.
					typeName = JSTypeMapper.getInstance().getMappedType(
							typeName);
					parentTypes.add(typeName);
					properties = _queryHelper.getTypeMembers(
							_project.getIndex(), typeName, memberName);
					if (properties != null) {
						for (PropertyElement property : properties) {
							if (property instanceof FunctionElement) {
								FunctionElement function = (FunctionElement) property;
								List<ParameterElement> params = function
										.getParameters();
								if (params != null && params.size() > index) {
									ParameterElement paramEl = params.get(index);
									addParameterType(paramEl);
								}
							}
						}
					}

				}
			}
		}
	}

	private void addParameterType(ParameterElement paramEl) {
		// A parameter with no declared types adds nothing, even if it has values.
		if (!CollectionsUtil.isEmpty(paramEl.getTypes())) {
			for (String type : paramEl.getTypes()) {
				types.put(type, paramEl.getValues());
			}
		}
	}

	@Override
	public void visit(JSIdentifierNode node) {
		String name = node.getText();
		Collection<PropertyElement> properties = null;
		// A name bound in the current scope is resolved through its symbol's property element,
		// without writing subtypes; if the symbol yields no element, project globals with that
		// name are used instead.
		if (_scope != null && _scope.hasSymbol(name)) {
			JSAssistSymbolTypeInferrer symbolInferrer = (JSAssistSymbolTypeInferrer) createSymbolTypeInferrer(
					_scope, getProject(), getDocument());
			symbolInferrer.setWriteSubType(false);
			PropertyElement property = symbolInferrer
					.getSymbolPropertyElement(name);
			if (property != null) {
				properties = CollectionsUtil.newList(property);
			} else {
				properties = _queryHelper.getGlobals(_project.getIndex(),
						getProject(), getFileName(), name);
			}
		} else {
			// An unbound name may be a member of the object in an enclosing with statement.
			JSWithNode withnode = ParseUtil.getWithNode(node);
			if (withnode != null) {
				IParseNode exprnode = withnode.getExpression();
				JSScope localScope = ParseUtil.getScopeAtOffset(exprnode,
						exprnode.getStartingOffset());
				// Members of the with object are used only when the with expression and the
				// identifier resolve to the same scope object.
				if (localScope == ParseUtil.getScopeAtOffset(node,
						node.getStartingOffset())) {
					JSAssistNodeTypeInferrer typeInferrer = (JSAssistNodeTypeInferrer) createNodeTypeInferrer(
							localScope, getProject(), getDocument(),
							_queryHelper);
					typeInferrer.visit((JSNode) exprnode);
					List<String> typeNames = typeInferrer.getTypeNames();
					if (!CollectionsUtil.isEmpty(typeNames)) {
						properties = new ArrayList<PropertyElement>();
						for (String typeName : typeNames) {
							properties.addAll(_queryHelper.getTypeMembers(
									_project.getIndex(), typeName, name));
						}
					}
				}

			}
			// If the with statement gave no members, or there was none, the name is looked up
			// among the globals.
			if (CollectionsUtil.isEmpty(properties)) {
				properties = _queryHelper.getGlobals(_project.getIndex(),
						getProject(), getFileName(), name);
			}

		}
		// Shared tail for both branches: each function among the resolved properties contributes
		// its parameter at index.
		if (properties != null) {
			for (PropertyElement property : properties) {
				if (property instanceof FunctionElement) {
					FunctionElement function = (FunctionElement) property;
					List<ParameterElement> params = function.getParameters();
					if (params != null && params.size() > index) {
						ParameterElement paramEl = params.get(index);
						addParameterType(paramEl);
					}
				}
			}
		}
	}

	@Override
	public void visit(JSInvokeNode invoke) {
		// Any other callee shape, such as a call result, adds nothing.
		IParseNode expNode = invoke.getExpression();
		if (expNode instanceof JSGetPropertyNode) {
			JSGetPropertyNode getPropertyNode = (JSGetPropertyNode) expNode;
			getPropertyNode.accept(this);
		} else if (expNode instanceof JSIdentifierNode) {
			JSIdentifierNode idNode = (JSIdentifierNode) expNode;
			idNode.accept(this);
		}
	}

	public List<String> getParentTypes() {
		return parentTypes;
	}

	/**
	 * 所有参数的可能type
	 */
	public Map<String, List<ValueElement>> getValueTypes() {
		return types;
	}

}
