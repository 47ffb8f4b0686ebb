/*
 * Walks a JS expression tree and collects TypeElements for content assist, adding each through
 * addType, which keeps at most one named non-function type per name. Names are resolved through
 * scope symbols or the index's globals, members through the receiver's own properties or index
 * type members, and calls through the callee's function types. The six convertors then see the
 * identifier, member or call and may add to or replace that result. Parameters, this,
 * constructions, imports and some calls are typed by a fresh JSIndexNodeTypeInferrer whose names
 * getGenericType turns back into types. Sub-expressions are typed by child inferrers from
 * createNodeTypeInferrer, which inherit the context type, so setContextType must come before
 * visiting.
 */
package io.dcloud.editor.js.contentassist.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.index.inferencing.JSIndexNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.FunctionTypeElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.convertor.ClientDBTypeConvertor;
import io.dcloud.editor.js.convertor.ConvertorContext;
import io.dcloud.editor.js.convertor.DOMTypeConvertor;
import io.dcloud.editor.js.convertor.JQueryTypeConvertor;
import io.dcloud.editor.js.convertor.RequireJSTypeConvertor;
import io.dcloud.editor.js.convertor.SetupPropsTypeConvertor;
import io.dcloud.editor.js.convertor.TemplateTypeConvertor;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSSymbolTypeInferrer;
import io.dcloud.editor.js.inferencing.JSTypeMapper;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetElementNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Infers the model types of an expression for content assist. Functions come out as
 * FunctionTypeElements, and the type convertors refine the types of members, calls and names.
 */
public class JSAssistNodeTypeInferrer extends JSNodeTypeInferrer<TypeElement> {

	/**
	 * The array is static, so the same convertor instances serve every inferrer; convert runs them
	 * in this order and joins their results in the same order.
	 */
	private static final ITypeConvertor[] CONVERTORS = { new ClientDBTypeConvertor(), new DOMTypeConvertor(), new JQueryTypeConvertor(), new RequireJSTypeConvertor(), new SetupPropsTypeConvertor(), new TemplateTypeConvertor() };

	/**
	 * Everything this inferrer has collected; getTypes hands out this list itself, so callers that
	 * change it change this inferrer's result.
	 */
	private final List<TypeElement> _types = new ArrayList<TypeElement>();
	/**
	 * Null unless set; copied into every child inferrer.
	 */
	private String _contextType;

	public JSAssistNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSIndexQueryHelper helper) {
		super(scope, project, doc, helper);
	}

	public JSAssistNodeTypeInferrer(JSScope scope, Project project, TextDocument doc) {
		// Uses the project's query helper for this document.
		this(scope, project, doc, project.getJSIndexQueryHelper(doc));
	}

	/**
	 * "Vue" makes this resolve to the Vue component.
	 */
	public void setContextType(String t) {
		_contextType = t;
	}

	@Override
	protected void addType(TypeElement type) {
		// Null is dropped, so a getSubType result that may be null can be passed straight in.
		if (type == null) {
			return;
		}
		// A named non-function type is skipped when any collected type has the same name, so
		// adding "String" twice keeps one. Function types and unnamed types are always added,
		// since each function type carries its own FunctionElement.
		if (!(type instanceof FunctionTypeElement) && type.getName() != null) {
			for (TypeElement t : _types) {
				if (type.getName().equals(t.getName())) {
					return;
				}
			}
		}
		_types.add(type);
	}

	@Override
	protected void addTypes(IParseNode node) {
		// Only JS nodes are visited, by this inferrer itself, so their types join _types; null and
		// other nodes add nothing.
		if (node instanceof JSNode) {
			((JSNode) node).accept(this);
		}
	}

	@Override
	protected void addTypes(List<TypeElement> types) {
		// Null is ignored, which matters because convert returns null when no convertor applies.
		if (types != null) {
			for (TypeElement type : types) {
				addType(type);
			}
		}
	}

	@Override
	public List<TypeElement> getTypes() {
		return _types;
	}

	@Override
	public List<TypeElement> getTypes(IParseNode node, JSScope scope) {
		if (node instanceof JSNode) {
			// A separate walker keeps the sub-expression's types out of _types; only the returned
			// list carries them.
			JSNodeTypeInferrer<TypeElement> walker = createNodeTypeInferrer(scope, getProject(), getDocument(), _queryHelper);
			walker.visit((JSNode) node);
			return walker.getTypes();
		}
		// Non-JS nodes give a fresh empty list.
		return new ArrayList<TypeElement>();
	}

	@Override
	public List<String> getTypeNames(IParseNode node) {
		List<String> names = new ArrayList<String>();
		// One name per type, in collection order; an unnamed type such as a sub-type gives a null
		// entry.
		for (TypeElement type : getTypes(node)) {
			names.add(type.getName());
		}
		return names;
	}

	@Override
	public String getGenericArrayType(String type) {
		return JSTypeUtil.createGenericArrayType(type);
	}

	@Override
	public List<String> getArgumentTypes(JSInvokeNode node, int index, JSScope scope) {
		// Argument types are never inferred here: every call gives an empty list.
		return Collections.emptyList();
	}

	@Override
	public Collection<String> getFunctionTypes(JSInvokeNode node, JSScope scope) {
		// Every call's function types are just "Function", whatever the callee.
		return Arrays.asList("Function");
	}

	@Override
	protected JSNodeTypeInferrer<TypeElement> createNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSIndexQueryHelper helper) {
		JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(scope, project, doc, helper);
		// Carrying the context type keeps this inside nested expressions resolving to Vue.
		inferrer.setContextType(_contextType);
		return inferrer;
	}

	@Override
	protected JSSymbolTypeInferrer<TypeElement> createSymbolTypeInferrer(JSScope scope, Project project, TextDocument doc) {
		return new JSAssistSymbolTypeInferrer(scope, project, doc);
	}

	/**
	 * "Function&lt;R&gt;" gives a function type returning R; other names a type of that name.
	 */
	@Override
	protected TypeElement getGenericType(String typeName) {
		// Each return type name the signature holds becomes a return type of a new
		// FunctionElement, wrapped as a function type.
		if (typeName != null && typeName.startsWith("Function<")) {
			FunctionElement fn = new FunctionElement();
			for (String ret : JSTypeUtil.getFunctionSignatureReturnTypeNames(typeName)) {
				fn.addReturnType(ret);
			}
			return toFunctionType(fn);
		}
		// A null name also falls through to here.
		return JSTypeUtil.createEmptyType(typeName);
	}

	@Override
	protected String getTypeName(TypeElement type) {
		return type.getName();
	}

	@Override
	protected void addParameterTypes(JSIdentifierNode node) {
		// The index inferrer gives names, which addTypeNames turns into types.
		addTypeNames(indexInferrer().getTypeNames(node));
	}

	private JSIndexNodeTypeInferrer indexInferrer() {
		// A new index inferrer per call, sharing this inferrer's scope, project, document and
		// helper.
		return new JSIndexNodeTypeInferrer(_scope, getProject(), getDocument(), _queryHelper);
	}

	private void addTypeNames(List<String> names) {
		for (String name : names) {
			// A bare "Function" name is skipped, so only names with a signature, such as
			// "Function<...>", become function types.
			if (!"Function".equals(name)) {
				addType(getGenericType(name));
			}
		}
	}

	private static TypeElement toFunctionType(FunctionElement fn) {
		FunctionTypeElement type = new FunctionTypeElement(fn);
		type.setName("Function");
		return type;
	}

	private void addProperties(Collection<PropertyElement> properties) {
		if (properties == null) {
			return;
		}
		for (PropertyElement property : properties) {
			// A function property gives its function type and, from its signature types, a class
			// type for each "Class<...>" entry; FunctionElement adds those only for constructors,
			// so a constructor returning "Foo" adds both the function type and "Class<Foo>".
			if (property instanceof FunctionElement) {
				addType(toFunctionType((FunctionElement) property));
				for (String type : ((FunctionElement) property).getSignatureTypes()) {
					if (type.startsWith("Class<")) {
						addType(getGenericType(type));
					}
				}
			} else {
				// Other properties add the types their declared names stand for.
				addTypeNames(property.getTypeNames());
			}
		}
	}

	/**
	 * Runs the convertors; the joined non-empty results, or null when none applies.
	 */
	private List<TypeElement> convert(JSNode node, List<TypeElement> types) {
		ConvertorContext cc = new ConvertorContext(getDocument(), getProject());
		List<TypeElement> result = new ArrayList<TypeElement>();
		for (ITypeConvertor convertor : CONVERTORS) {
			List<TypeElement> converted;
			// The node kind picks the convertor overload; anything that is neither a member access
			// nor a call is cast to JSIdentifierNode, so only these three kinds may be passed.
			if (node instanceof JSGetPropertyNode) {
				converted = convertor.convert(cc, (JSGetPropertyNode) node, types);
			} else if (node instanceof JSInvokeNode) {
				converted = convertor.convert(cc, (JSInvokeNode) node, types);
			} else {
				converted = convertor.convert(cc, (JSIdentifierNode) node, types);
			}
			if (converted != null) {
				result.addAll(converted);
			}
		}
		// Null, not an empty list, tells callers that no convertor applied; a convertor that
		// returns an empty list counts as not applying.
		return result.isEmpty() ? null : result;
	}

	/**
	 * The name a type is queried under in the index: generic arguments are dropped unless the
	 * type is a template type or a class type (whose members are the static ones).
	 */
	public static String getQueryTypeName(String name) {
		int i = name.indexOf('<');
		// Generic arguments are cut at the first '<' only when it is past the start:
		// "Array<String>" queries "Array", while "Class<Foo>", template types and names without
		// '<' stay whole.
		return i > 0 && !JSTypeUtil.isTemplateType(name) && !name.startsWith("Class<") ? name.substring(0, i) : name;
	}

	@Override
	public void visit(JSIdentifierNode node) {
		String name = node.getText();
		// A snapshot, so only the types this visit adds reach the convertors.
		List<TypeElement> before = new ArrayList<TypeElement>(_types);
		if (_scope != null && _scope.hasSymbol(name)) {
			IParseNode parent = node.getParent();
			// When the parent has node type 69, the name is typed through the index via
			// addParameterTypes rather than from its symbol.
			if (parent != null && parent.getNodeType() == 69) {
				addParameterTypes(node);
			} else {
				JSAssistSymbolTypeInferrer symbolInferrer = (JSAssistSymbolTypeInferrer) createSymbolTypeInferrer(_scope, getProject(), getDocument());
				// The symbol's property element gives the types; then a sub-type carrying the
				// symbol's own properties, which may be null and is then dropped.
				PropertyElement property = symbolInferrer.getSymbolPropertyElement(name);
				if (property != null) {
					addProperties(Collections.singletonList(property));
					addType(symbolInferrer.getSubType(_scope.getSymbol(name)));
				} else {
					// A symbol in scope without a property element falls back to the index's
					// globals of that name.
					addProperties(_queryHelper.getGlobals(getIndex(), getProject(), getFileName(), name));
				}
			}
		} else if ("window".equals(name)) {
			// An unscoped "window" maps straight to Window, with no index lookup.
			addType(getGenericType("Window"));
		} else {
			addProperties(_queryHelper.getGlobals(getIndex(), getProject(), getFileName(), name));
		}
		List<TypeElement> own = new ArrayList<TypeElement>(_types);
		// removeAll compares with equals, which TypeElement does not override, so it removes the
		// very objects held before.
		own.removeAll(before);
		// Convertor results are added after the lookup, still subject to addType's name check.
		addTypes(convert(node, own));
	}

	@Override
	public void visit(JSGetPropertyNode node) {
		IParseNode lhs = node.getLeftHandSide();
		String memberName = node.getRightHandSide().getText();
		List<TypeElement> lhsTypes = getTypes(lhs);
		// When any convertor applies, its types replace the member lookup entirely.
		List<TypeElement> converted = convert(node, lhsTypes);
		if (converted != null) {
			addTypes(converted);
			return;
		}
		for (TypeElement type : lhsTypes) {
			// Own properties come first, as for object literals and sub-types; otherwise a named
			// receiver queries index members of its query name after JSTypeMapper mapping, so
			// "Array<String>" with member "length" queries the members of the mapped "Array". An
			// unnamed receiver without that member adds nothing.
			PropertyElement own = type.hasProperties() ? type.getProperty(memberName) : null;
			if (own != null) {
				addProperties(Collections.singletonList(own));
			} else if (type.getName() != null && !type.getName().isEmpty()) {
				addProperties(_queryHelper.getTypeMembers(getIndex(), JSTypeMapper.getInstance().getMappedType(getQueryTypeName(type.getName())), memberName));
			}
		}
	}

	@Override
	public void visit(JSInvokeNode node) {
		List<TypeElement> calleeTypes = new ArrayList<TypeElement>(getTypes(node.getExpression()));
		// Unlike member access, convertor results here are added to the callee's return types, not
		// put in their place.
		List<TypeElement> converted = convert(node, calleeTypes);
		if (converted != null) {
			addTypes(converted);
		}
		for (TypeElement type : calleeTypes) {
			if (type instanceof FunctionTypeElement) {
				FunctionElement fn = ((FunctionTypeElement) type).toFunction();
				if (fn != null) {
					addTypeNames(fn.getReturnTypeNames());
				}
			}
		}
		// The index is asked only when no convertor applied and nothing at all is collected,
		// including types collected by earlier visits of this inferrer.
		if (converted == null && _types.isEmpty()) {
			addTypeNames(indexInferrer().getTypes(node));
		}
	}

	@Override
	public void visit(JSThisNode node) {
		// Inside a Vue context, this is the Vue type; elsewhere the index decides.
		if ("Vue".equals(_contextType)) {
			addType(getGenericType("Vue"));
		} else {
			addTypeNames(indexInferrer().getTypes(node));
		}
	}

	@Override
	public void visit(JSFunctionNode node) {
		JSAssistSymbolTypeInferrer symbolInferrer = new JSAssistSymbolTypeInferrer(_scope, getProject(), getDocument());
		FunctionElement fn = new FunctionElement();
		List<String> returns = indexInferrer().getTypes(node);
		for (String type : returns) {
			// Each index name contributes the return types of its function signature.
			for (String ret : JSTypeUtil.getFunctionSignatureReturnTypeNames(type)) {
				fn.addReturnType(ret);
			}
		}
		// A named function whose symbol is a FunctionElement uses that element instead, dropping
		// the return types found through the index.
		if (node.getName() instanceof JSIdentifierNode) {
			PropertyElement p = symbolInferrer.getSymbolPropertyElement(node.getName().getText());
			if (p instanceof FunctionElement) {
				fn = (FunctionElement) p;
			}
		}
		addType(toFunctionType(fn));
	}

	@Override
	public void visit(JSArrowFunctionNode node) {
		// An arrow function gives a function type with no return types.
		addType(toFunctionType(new FunctionElement()));
	}

	@Override
	public void visit(JSConstructNode node) {
		addTypeNames(indexInferrer().getTypes(node));
	}

	@Override
	public void visit(JSGetElementNode node) {
		// Each receiver type adds its array element type, or Object when JSTypeUtil finds none.
		for (TypeElement type : getTypes(node.getLeftHandSide())) {
			String element = JSTypeUtil.getArrayElementType(type.getName());
			addType(getGenericType(element != null ? element : "Object"));
		}
	}

	@Override
	public void visit(JSImportDeclarationNode node) {
		addTypeNames(indexInferrer().getTypes(node));
	}

	@Override
	public void visit(JSObjectNode node) {
		// The literal's properties fill an empty "ObjectLiteral" type, so a later member access
		// finds them through getProperty; a second literal in the same inferrer is dropped by the
		// name check.
		TypeElement type = JSTypeUtil.createEmptyType("ObjectLiteral");
		JSTypeUtil.applyObjectPropertiesCollection(node, type, getProject(), getDocument());
		addType(type);
	}
}
