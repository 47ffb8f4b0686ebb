package io.dcloud.editor.js.contentassist;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.htmlext.DomProperties;
import io.dcloud.editor.js.inferencing.AttrNameInferrer;
import io.dcloud.editor.js.inferencing.JSArgumentTypeInferrer;
import io.dcloud.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFromClauseNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.ast.JSWithNode;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of JavaScript content assist: scopes and enclosing nodes of a position, the
 * expected types of literals, module resolution, and parsing of snippets.
 */
public class ParseUtil {

	/**
	 * The "easycom.custom" rules of a pages.json text, pattern to component path.
	 */
	public static Map<String, String> getEasycomRules(String pagesJson) {
		Map<String, String> rules = new LinkedHashMap<String, String>();
		JsonReader reader = new JsonReader(new StringReader(pagesJson));
		reader.setLenient(true);
		JsonElement root = JsonParser.parseReader(reader);
		if (root.isJsonObject() && root.getAsJsonObject().has("easycom")) {
			JsonElement custom = root.getAsJsonObject().getAsJsonObject("easycom").get("custom");
			if (custom != null && custom.isJsonObject()) {
				for (Map.Entry<String, JsonElement> entry : ((JsonObject) custom).entrySet()) {
					rules.put(entry.getKey(), entry.getValue().getAsString());
				}
			}
		}
		return rules;
	}

	/**
	 * Follows an identifier to the first value assigned to it, repeatedly; other nodes are
	 * returned as they are.
	 */
	public static IParseNode getEqualsExpressNode(IParseNode node) {
		for (int depth = 0; node instanceof JSIdentifierNode && depth < 10; depth++) {
			JSScope scope = getScopeAtOffset(node, node.getStartingOffset());
			JSPropertyCollection symbol = scope != null ? scope.getSymbol(node.getText()) : null;
			if (symbol == null || symbol.getValues().isEmpty() || symbol.getValues().get(0) == node) {
				break;
			}
			node = symbol.getValues().get(0);
		}
		return node;
	}

	public static JSFunctionNode getContainerFunction(IParseNode node) {
		IParseNode parent = node != null ? node.getParent() : null;
		while (parent != null && !(parent instanceof JSFunctionNode)) {
			parent = parent.getParent();
		}
		return (JSFunctionNode) parent;
	}

	/**
	 * Parses a module file and returns the values it exports: "export" declarations and
	 * "module.exports = ..." assignments.
	 */
	public static List<IParseNode> getExportObjects(URI module) {
		List<IParseNode> result = new ArrayList<IParseNode>();
		try {
			JSParseRootNode root = toAst(new String(Files.readAllBytes(Paths.get(module)), StandardCharsets.UTF_8));
			for (IParseNode child : root) {
				if (child instanceof JSExportDeclarationNode) {
					result.add(getEqualsExpressNode(child.getFirstChild()));
				} else if (child instanceof JSAssignmentNode && "module.exports".equals(child.getFirstChild().toString())) {
					result.add(getEqualsExpressNode(child.getLastChild()));
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The property access the node is part of, looking no further than the statement; for the
	 * arguments of a call, the callee beside them.
	 */
	public static JSGetPropertyNode getGetPropertyNode(IParseNode node, IParseNode statement) {
		if (node instanceof JSArgumentsNode) {
			node = node.getParent().getFirstChild();
		}
		while (node != null && !(node instanceof JSGetPropertyNode)) {
			if (node == statement || node instanceof JSParseRootNode) {
				return null;
			}
			node = node.getParent();
		}
		return (JSGetPropertyNode) node;
	}

	/**
	 * The innermost property access under the statement that holds the node's start or stands
	 * before it, such as the target of "a.b = 'x'".
	 */
	public static JSGetPropertyNode getGetPropertyNodeByVisitAst(IParseNode node, IParseNode statement) {
		JSGetPropertyNode result = null;
		IParseNode current = statement;
		while (current != null) {
			if (current instanceof JSGetPropertyNode) {
				result = (JSGetPropertyNode) current;
			}
			IParseNode next = null;
			for (IParseNode child : current) {
				if (child.contains(node.getStartingOffset())) {
					next = child;
					break;
				}
				if (child instanceof JSGetPropertyNode) {
					result = (JSGetPropertyNode) child;
				}
			}
			current = next;
		}
		return result;
	}

	public static JSScope getGlobalScope(IParseNode node) {
		IParseNode root = node != null ? node.getRootNode() : null;
		return root instanceof JSParseRootNode ? ((JSParseRootNode) root).getGlobals() : null;
	}

	/**
	 * The file an import declaration names: relative to the importing file, from the project root
	 * for "/" and "@/", else under node_modules. defaultExt is added when the name has none.
	 */
	public static URI getImportModule(URI projectUri, URI location, JSImportDeclarationNode node, String defaultExt) {
		IParseNode from = node.getFromNode();
		IParseNode name = from instanceof JSFromClauseNode ? from.getFirstChild() : node.getFirstChild();
		if (!(name instanceof JSStringNode)) {
			return null;
		}
		String module = ((JSStringNode) name).getString();
		URI uri;
		if (module.startsWith(".")) {
			uri = location.resolve(module);
		} else if (module.startsWith("@/") || module.startsWith("/")) {
			uri = projectUri.resolve(module.substring(module.indexOf('/') + 1));
		} else {
			uri = projectUri.resolve("node_modules/" + module);
		}
		File file = new File(uri);
		if (file.isDirectory()) {
			return new File(file, "index" + defaultExt).toURI();
		}
		return file.exists() || file.getName().contains(".") ? uri : new File(file.getPath() + defaultExt).toURI();
	}

	/**
	 * The expected types of a literal, with their values: from where it stands (argument,
	 * assignment, export), or from the expected type of the object or array it is a member of (X
	 * for any member of a "Map&lt;String,X&gt;").
	 */
	public static Map<String, List<ValueElement>> getLiteralPropertyType(JSNode node, JSCurrentNodeTypeInferrer inferrer, Index index, JSIndexQueryHelper helper) {
		IParseNode parent = node.getParent();
		if (parent instanceof JSNameValuePairNode && parent.getParent() instanceof JSObjectNode && node != parent.getFirstChild()) {
			Map<String, List<ValueElement>> result = new HashMap<String, List<ValueElement>>();
			String key = parent.getFirstChild() instanceof JSStringNode ? ((JSStringNode) parent.getFirstChild()).getString() : parent.getFirstChild().getText();
			for (String type : getLiteralPropertyType((JSNode) parent.getParent(), inferrer, index, helper).keySet()) {
				if (type.startsWith("Map<String,") && type.endsWith(">")) {
					result.put(type.substring(11, type.length() - 1), null);
				}
				for (PropertyElement prop : helper.getTypeMembers(index, type, key)) {
					for (String typeName : prop.getTypeNames()) {
						result.put(typeName, prop.getValues());
					}
				}
			}
			return result;
		} else if (parent instanceof JSArrayNode) {
			Map<String, List<ValueElement>> result = new HashMap<String, List<ValueElement>>();
			for (String type : getLiteralPropertyType((JSNode) parent, inferrer, index, helper).keySet()) {
				String element = JSTypeUtil.getArrayElementType(type);
				if (element != null) {
					result.put(element, null);
				}
			}
			return result;
		} else if (parent instanceof JSNode) {
			JSScope scope = getScopeAtOffset(node, node.getStartingOffset());
			JSCurrentNodeTypeInferrer current = new JSCurrentNodeTypeInferrer(scope, inferrer.getProject(), inferrer.getDocument(), helper, node);
			((JSNode) parent).accept(current);
			return current.getTypeValues();
		}
		return new HashMap<String, List<ValueElement>>();
	}

	/**
	 * The expected types at a node: for a call argument those of the matching parameter, with the
	 * callee's owning types put into parentTypes; elsewhere as for a literal there.
	 */
	public static Map<String, List<ValueElement>> infererCurrentNodeType(IParseNode node, int offset, List<String> parentTypes, Project project, TextDocument doc) {
		JSIndexQueryHelper helper = project.getJSIndexQueryHelper(doc);
		JSScope scope = getScopeAtOffset(node, offset);
		IParseNode args = node.getParent();
		if (args instanceof JSArgumentsNode && args.getParent() instanceof JSInvokeNode) {
			JSArgumentTypeInferrer inferrer = new JSArgumentTypeInferrer(scope, project, doc, helper, args.getChildIndex(node));
			inferrer.visit((JSInvokeNode) args.getParent());
			parentTypes.addAll(inferrer.getParentTypes());
			return inferrer.getValueTypes();
		}
		JSCurrentNodeTypeInferrer inferrer = new JSCurrentNodeTypeInferrer(scope, project, doc, helper, (JSNode) node);
		return getLiteralPropertyType((JSNode) node, inferrer, project.getIndex(), helper);
	}

	/**
	 * The types of the object a property access is made on. With markThis, "this" gives the type
	 * "this" as well.
	 */
	public static List<TypeElement> getParentObjectTypes(Project project, TextDocument doc, IParseNode node, JSGetPropertyNode getNode, int offset, boolean markThis, String context) {
		List<TypeElement> types = new ArrayList<TypeElement>();
		if (getNode == null) {
			return types;
		}
		JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(getScopeAtOffset(node, offset), project, doc);
		inferrer.setContextType(context);
		types.addAll(inferrer.getTypes(getNode.getLeftHandSide()));
		if (markThis && getNode.getLeftHandSide() instanceof JSThisNode) {
			types.add(JSTypeUtil.createEmptyType("this"));
		}
		return types;
	}

	public static List<String> getParentObjectTypes(Project project, TextDocument doc, IParseNode node, JSGetPropertyNode getNode, int offset) {
		List<String> names = new ArrayList<String>();
		for (TypeElement type : getParentObjectTypes(project, doc, node, getNode, offset, false, null)) {
			names.add(type.getName());
		}
		return names;
	}

	/**
	 * The innermost scope at offset, or the global scope of the node's tree.
	 */
	public static JSScope getScopeAtOffset(IParseNode node, int offset) {
		JSScope global = getGlobalScope(node);
		JSScope scope = global != null ? global.getScopeAtOffset(offset) : null;
		return scope != null ? scope : global;
	}

	/**
	 * The options object of the "new Vue({...})" enclosing the node, or null.
	 */
	public static JSNode getVueInstance(IParseNode node) {
		for (IParseNode n = node; n != null; n = n.getParent()) {
			IParseNode args = n.getParent();
			if (n instanceof JSObjectNode && args instanceof JSArgumentsNode && args.getParent() instanceof JSConstructNode && "Vue".equals(((JSConstructNode) args.getParent()).getExpression().getText())) {
				return (JSNode) n;
			}
		}
		return null;
	}

	public static JSWithNode getWithNode(IParseNode node) {
		IParseNode parent = node != null ? node.getParent() : null;
		while (parent != null && !(parent instanceof JSWithNode)) {
			parent = parent.getParent();
		}
		return (JSWithNode) parent;
	}

	/**
	 * The text of an argument; a string literal gives its value. null when there is none.
	 */
	public static String inferrerArgValue(JSArgumentsNode args, int index) {
		IParseNode arg = index < args.getChildCount() ? args.getChild(index) : null;
		if (arg instanceof JSStringNode) {
			return ((JSStringNode) arg).getString();
		}
		return arg != null ? arg.getText() : null;
	}

	/**
	 * The attribute name of a "getAttribute(name)" call the expression comes from.
	 */
	public static String inferrerAttrName(JSNode node, Project project, TextDocument doc) {
		AttrNameInferrer inferrer = new AttrNameInferrer();
		node.accept(inferrer);
		return inferrer.getAttrName();
	}

	/**
	 * The element selection an expression makes through getElementById, getElementsByTagName,
	 * getElementsByClassName or querySelector, or null.
	 */
	public static DomProperties inferrerDomProperties(JSNode node, Object x) {
		IParseNode n = getEqualsExpressNode(node);
		while (n instanceof JSGetPropertyNode || n instanceof JSInvokeNode && !(n.getFirstChild() instanceof JSGetPropertyNode)) {
			n = getEqualsExpressNode(n.getFirstChild());
		}
		if (!(n instanceof JSInvokeNode)) {
			return null;
		}
		String method = ((JSGetPropertyNode) n.getFirstChild()).getRightHandSide().getText();
		String arg = inferrerArgValue((JSArgumentsNode) ((JSInvokeNode) n).getArguments(), 0);
		if (arg == null) {
			return null;
		}
		DomProperties result = new DomProperties();
		if ("getElementById".equals(method) || method.startsWith("querySelector") && arg.startsWith("#")) {
			result.addId(arg.startsWith("#") ? arg.substring(1) : arg);
		} else if ("getElementsByClassName".equals(method) || method.startsWith("querySelector") && arg.startsWith(".")) {
			result.addClass(arg.startsWith(".") ? arg.substring(1) : arg);
		} else if ("getElementsByTagName".equals(method) || method.startsWith("querySelector")) {
			result.addTag(arg);
		} else {
			return null;
		}
		return result;
	}

	/**
	 * Parses JavaScript source; null when it cannot be parsed.
	 */
	public static JSParseRootNode toAst(String source) {
		try {
			IParseNode root = new JSParser().parse(new JSParseState(source)).getRootNode();
			return root instanceof JSParseRootNode ? (JSParseRootNode) root : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first statement of a parsed snippet, such as "new Date()".
	 */
	public static JSNode toJSNode(String source) {
		JSParseRootNode root = toAst(source);
		return root != null && root.hasChildren() ? (JSNode) root.getFirstChild() : null;
	}
}
