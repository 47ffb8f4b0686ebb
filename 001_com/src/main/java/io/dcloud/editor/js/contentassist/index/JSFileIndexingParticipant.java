/*
 * Parses a JavaScript file with JSX enabled and turns what it defines into index types. Root-scope
 * globals, including properties set on top-level this or window, become members of a Window type.
 * A global whose value is a class, or that has nested, prototype or this-assigned properties, also
 * gets a type of its own. Top-level export statements and CommonJS exports fill a ".exports" type,
 * added only when it has members. A full walk records Vue instances and components, and the
 * collected types replace the file's earlier ones.
 */
package io.dcloud.editor.js.contentassist.index;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.index.inferencing.JSIndexNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSVarNode;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.build.BuildContext;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Indexes a JavaScript file: its globals as members of Window, a type for each global class,
 * constructor function or object with members, the type "&lt;path without extension&gt;.exports" of
 * its module exports, and the Vue instances and components it creates.
 */
public class JSFileIndexingParticipant implements IFileStoreIndexingParticipant {
	/**
	 * These fields are set at the start of each index call and read by the helpers, so the helpers
	 * hold meaning only within that call.
	 */
	private Project project;
	private TextDocument doc;
	private JSScope globals;
	private String source;

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException {
		project = context.getProject();
		doc = context.getDocument();
		String location = doc.getURI().toString();
		IParseRootNode root;
		try {
			JSParseState state = new JSParseState(context.getContents());
			state.setEnableJsx(true);
			root = new JSParser().parse(state).getRootNode();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "js", location, e));
		}
		// A root of another kind returns before the cache is set, leaving the file's earlier type
		// entries as they were.
		if (!(root instanceof JSParseRootNode)) {
			return;
		}
		((JSParseRootNode) root).setURI(doc.getURI());
		globals = ((JSParseRootNode) root).getGlobals();
		source = project.getRelativeDocumentPath(doc.getURI()).toString();
		Map<String, TypeElement> types = new LinkedHashMap<>();
		TypeElement window = new TypeElement();
		window.setName("Window");
		types.put("Window", window);
		// Top-level this and window are not indexed as globals themselves; their properties are,
		// so window.foo = 1 adds foo to Window.
		for (String name : globals.getLocalSymbolNames()) {
			JSPropertyCollection symbol = globals.getLocalSymbol(name);
			if ("this".equals(name) || "window".equals(name)) {
				for (String prop : symbol.getPropertyNames()) {
					addGlobal(types, prop, symbol.getProperty(prop));
				}
			} else {
				addGlobal(types, name, symbol);
			}
		}
		TypeElement exports = new TypeElement();
		// The name is built from the project-relative path, e.g. "js/util.js" gives the type
		// "js/util.exports".
		exports.setName(Path.fromPortableString(source).removeFileExtension().toPortableString() + ".exports");
		// Vue entries are cleared here because addVue only adds entries. The type entries are
		// replaced as a whole by setIndexCache.
		index.removeEntries(JSIndexReader.VUE_INSTANCE, location);
		index.removeEntries(JSIndexReader.VUE_COMPONENT, location);
		// Only top-level statements are checked for exports, while addVue recurses into every
		// child.
		for (IParseNode child : root.getChildren()) {
			addExports(exports, child);
			addVue(index, child, location);
		}
		if (exports.hasProperties()) {
			types.put(exports.getName(), exports);
		}
		JSIndexCacher.getInstance().setIndexCache(index, location, types.values());
	}

	/**
	 * Every global becomes a Window member. A type of its own name is kept only when it has
	 * members or the value is a class, and a non-function global is then typed with that name so
	 * completion on it reaches those members.
	 */
	private void addGlobal(Map<String, TypeElement> types, String name, JSPropertyCollection symbol) {
		// Only the first value recorded for the symbol decides its kind.
		JSNode value = first(symbol);
		PropertyElement global = element(name, value);
		types.get("Window").addProperty(global);
		TypeElement type = new TypeElement();
		type.setName(name);
		addMembers(type, symbol);
		if (value instanceof JSClassNode) {
			for (JSMethodNode method : ((JSClassNode) value).getMethods()) {
				type.addProperty(element(method.getMethodName(), method));
			}
		} else if (value instanceof JSFunctionNode) {
			// For a constructor function, the properties set on this in its body become members,
			// e.g. function P() { this.x = 1 } gives type P with member x.
			JSScope body = ParseUtil.getScopeAtOffset(value, ((JSFunctionNode) value).getBody().getStartingOffset());
			JSPropertyCollection self = body == null ? null : body.getLocalSymbol("this");
			if (self != null) {
				addMembers(type, self);
			}
		}
		if (type.hasProperties() || value instanceof JSClassNode) {
			if (!(global instanceof FunctionElement)) {
				global.addType(name);
			}
			types.put(name, type);
		}
	}

	/**
	 * The nested properties of the symbol as members; those of its prototype too.
	 */
	private void addMembers(TypeElement type, JSPropertyCollection symbol) {
		// Prototype members are flattened into the same type, so P.prototype.run = ... adds run to
		// P.
		for (String name : symbol.getPropertyNames()) {
			if ("prototype".equals(name)) {
				addMembers(type, symbol.getProperty(name));
			} else {
				type.addProperty(element(name, first(symbol.getProperty(name))));
			}
		}
	}

	private void addExports(TypeElement exports, IParseNode node) {
		// Handled forms are an exported object, export var, let or const, a named exported
		// function, and export default of any other value. Other export forms add nothing.
		if (node instanceof JSExportDeclarationNode && node.getChildCount() > 0) {
			IParseNode value = node.getChild(0);
			if (value instanceof JSObjectNode) {
				addObject(exports, (JSObjectNode) value);
			} else if (value instanceof JSVarNode) {
				for (IParseNode decl : ((JSVarNode) value).getDeclarations()) {
					exports.addProperty(element(((JSDeclarationNode) decl).getIdentifier().getText(), (JSNode) decl.getChild(1)));
				}
			} else if (value instanceof JSFunctionNode && !((JSFunctionNode) value).getName().isEmpty()) {
				exports.addProperty(element(((JSFunctionNode) value).getName().getText(), (JSNode) value));
			} else if (((JSExportDeclarationNode) node).isDefault()) {
				exports.addProperty(element("default", (JSNode) value));
			}
		} else if (node instanceof JSAssignmentNode) {
			// The target is compared by its printed text. exports.a.b = 1 keeps only the last
			// segment, b.
			String target = String.valueOf(((JSAssignmentNode) node).getLeftHandSide());
			IParseNode value = ((JSAssignmentNode) node).getRightHandSide();
			// module.exports = { ... } merges the literal's members. Assigning any other value to
			// module.exports itself adds nothing.
			if ("module.exports".equals(target) && value instanceof JSObjectNode) {
				addObject(exports, (JSObjectNode) value);
			} else if (target.startsWith("exports.") || target.startsWith("module.exports.")) {
				exports.addProperty(element(target.substring(target.lastIndexOf('.') + 1), (JSNode) value));
			}
		}
	}

	private void addObject(TypeElement type, JSObjectNode object) {
		for (Map.Entry<String, JSNode> entry : object.getProperties().entrySet()) {
			type.addProperty(element(entry.getKey(), entry.getValue()));
		}
	}

	/**
	 * Records the "el" of each new Vue({...}) and the name of each Vue.component("name", ...).
	 */
	private void addVue(Index index, IParseNode node, String location) {
		// The callee is matched by its printed text. Only a string el is recorded, e.g. el: "#app"
		// stores the key "#app".
		if (node instanceof JSConstructNode && "Vue".equals(String.valueOf(((JSConstructNode) node).getExpression()))) {
			IParseNode args = ((JSConstructNode) node).getArguments();
			if (args != null && args.getFirstChild() instanceof JSObjectNode) {
				JSNode el = ((JSObjectNode) args.getFirstChild()).getProperties().get("el");
				if (el instanceof JSStringNode) {
					index.addEntry(JSIndexReader.VUE_INSTANCE, ((JSStringNode) el).getString(), null, location);
				}
			}
		} else if (node instanceof JSInvokeNode && "Vue.component".equals(String.valueOf(((JSInvokeNode) node).getExpression()))) {
			// A first argument that is not a string literal, such as a variable, records nothing.
			IParseNode name = ((JSInvokeNode) node).getArguments().getFirstChild();
			if (name instanceof JSStringNode) {
				index.addEntry(JSIndexReader.VUE_COMPONENT, ((JSStringNode) name).getString(), null, location);
			}
		}
		// Recurses into every child, so Vue calls nested inside functions are found as well.
		for (IParseNode child : node.getChildren()) {
			addVue(index, child, location);
		}
	}

	/**
	 * A function element for a function value, else a property typed by inference.
	 */
	private PropertyElement element(String name, JSNode value) {
		PropertyElement element;
		// Types are inferred before the kind is chosen. Function elements use only the return
		// types found in Function<...> signatures.
		List<String> types = infer(value);
		if (value instanceof JSFunctionNode || value instanceof JSArrowFunctionNode || value instanceof JSMethodNode) {
			FunctionElement f = new FunctionElement();
			if (value instanceof JSFunctionNode) {
				// Documentation is applied only to function nodes, not to arrows or methods.
				JSTypeUtil.applyDocumentation(f, value, value.getDocumentation());
			}
			for (String type : types) {
				if (type.startsWith("Function<")) {
					for (String returnType : JSTypeUtil.getFunctionSignatureReturnTypeNames(type)) {
						f.addReturnType(returnType);
					}
				}
			}
			element = f;
		} else {
			element = new PropertyElement();
			for (String type : types) {
				element.addType(type);
			}
		}
		element.setName(name);
		element.setSource(source);
		return element;
	}

	/**
	 * The inferred types of the value. Imports and require calls are left untyped, since inferring
	 * them fetches declaration files.
	 */
	private List<String> infer(JSNode value) {
		// Walks up the parents, so a value anywhere inside an import declaration counts.
		for (IParseNode n = value; n != null; n = n.getParent()) {
			if (n instanceof JSImportDeclarationNode) {
				return new ArrayList<String>();
			}
		}
		try {
			if (value != null && !(value instanceof JSInvokeNode && "require".equals(((JSInvokeNode) value).getExpression().getText()))) {
				return new JSIndexNodeTypeInferrer(globals, project, doc).getTypeNames(value);
			}
		} catch (RuntimeException e) {
			// a value the inference cannot handle stays untyped
		}
		return new ArrayList<String>();
	}

	private static JSNode first(JSPropertyCollection symbol) {
		// Returns null for a missing symbol or one with no values, which element() turns into an
		// untyped property.
		return symbol == null || symbol.getValues().isEmpty() ? null : symbol.getValues().get(0);
	}
}
