/*
 * Resolves a JavaScript syntax node to the nodes it may refer to, for jumping to a definition, and
 * groups them by the URI string of the file each was found in. Each visit overload handles one
 * node kind. Most resolve a subexpression by creating a fresh inferrer with the same project,
 * location, index and scope, visiting it, and merging its result map into this one. A property
 * access first resolves its receiver, then looks up the member name inside each result. An
 * identifier is looked up in the scope at its offset; when nothing is stored there, other scripts
 * loaded by the HTML pages that reference the current file are searched through the index. Set
 * single-identifier mode before calling visit, and read the results afterwards with
 * getTargetNodes.
 */
package com.prirovio.language.js;

import beaver.Symbol;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.VuePage;

import io.dcloud.core.IFilter;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.index.IReferIndexQueryHelper;
import io.dcloud.editor.common.resolver.IPathResolver;
import io.dcloud.editor.common.resolver.URIResolver;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.ThisAssignmentCollector;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.FunctionTypeElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSObjectPropertiesCollector;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSClassExtendsNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSConditionalNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetElementNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.editor.js.parsing.ast.JSVarNode;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ParseResult;
import io.dcloud.parsing.ParserPoolFactory;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseNodeAttribute;
import io.dcloud.parsing.ast.IParseRootNode;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Each instance collects into its own map and never clears it, so a second visit adds to the
 * results of the first. Child inferrers are created per subexpression so their results can be
 * filtered or merged before they reach this map.
 */
public class JSNodeHyperlinkInferrer extends JSTreeWalker {

	/**
	 * Keys are file URI strings; values are the nodes found there, in the order found. The linked
	 * map keeps locations in first-seen order. Only addTargetNode and both addTargetNodes
	 * overloads write to it.
	 */
	private Map<String, List<JSNode>> targets = new LinkedHashMap<String, List<JSNode>>();
	/**
	 * Root scope of the document being resolved; getScopeAtOffset narrows it to the scope around a
	 * node. Child inferrers share this object, so visited flags set on its property collections
	 * are seen by all of them.
	 */
	private JSScope globalScope = null;
	private Project _project = null;
	/**
	 * URI of the file that the visited nodes belong to. Its string form is the key for targets
	 * found locally, and it is the base against which require paths are resolved. Most visits call
	 * toString on it, so it must be set.
	 */
	private URI _location = null;
	private Index _index = null;
	/**
	 * When true, an identifier yields the values stored for it in scope instead of resolving them
	 * further. Each child inferrer copies this flag, except the array-list lookup for a
	 * JSVueForNode parameter, which sets its own value.
	 */
	private boolean singleIdentifier = false;

	/**
	 * Only stores the context; nothing is resolved until a visit method runs.
	 */
	public JSNodeHyperlinkInferrer(Project project, URI location, Index index, JSScope globalScope) {
		this.globalScope = globalScope;
		this._index = index;
		this._location = location;
		this._project = project;
	}

	public boolean isSingleIdentifier() {
		return singleIdentifier;
	}

	public void setSingleIdentifier(boolean singleIdentifier) {
		this.singleIdentifier = singleIdentifier;
	}

	/**
	 * For every container already found for a receiver, looks up the member named symbol and adds
	 * what it maps to under the container's location key. For example, if `a` resolved to an
	 * object literal holding `b: fn`, a lookup of "b" adds fn. A member that is absent gives null,
	 * which addTargetNode drops.
	 */
	private void findTargetNode(String symbol, Map<String, List<JSNode>> targetNodes, URI uri, JSScope scope) {
		if (!CollectionsUtil.isEmpty(targetNodes)) {
			for (Entry<String, List<JSNode>> entry : targetNodes.entrySet()) {
				for (JSNode target : entry.getValue()) {
					switch (target.getNodeType()) {
					// Only declarators whose identifier text equals symbol count. The identifier
					// node itself is added, not its initializer.
					case 64: { // var
						JSVarNode varNode = (JSVarNode) target;
						IParseNode[] declarNodes = varNode.getDeclarations();
						if (declarNodes != null) {
							for (IParseNode child : declarNodes) {
								if (child instanceof JSDeclarationNode) {
									JSDeclarationNode declarNode = (JSDeclarationNode) child;
									if (symbol.equals(declarNode.getIdentifier().getText())) {
										addTargetNode(entry.getKey(), (JSNode) declarNode.getIdentifier());
									}
								}
							}
						}
					}
						break;
					case 123: { // method
						JSMethodNode methodNode = (JSMethodNode) target;
						// A method matches by its name text; the whole method node becomes the
						// target.
						if (symbol.equals(methodNode.getName().getText())) {
							addTargetNode(entry.getKey(), methodNode);
						}
					}
						break;
					case 77: { // object literal
						// The collector's map returns null for a missing name. That null is passed
						// on unchecked because addTargetNode ignores it.
						JSObjectPropertiesCollector propertiesCollector = new JSObjectPropertiesCollector();
						propertiesCollector.visit(target);
						Map<String, JSNode> properties = propertiesCollector.getProperties();
						JSNode value = properties.get(symbol);
						addTargetNode(entry.getKey(), value);
					}
						break;
					case 70: { // function
						JSFunctionNode funcNode = (JSFunctionNode) target;
						// For a function, members are taken from assignments to this.name inside
						// its body, and the assigned value is the target. The cast below assumes
						// every collected assignment has a property access on its left.
						ThisAssignmentCollector thisAssignmentCollector = new ThisAssignmentCollector();
						thisAssignmentCollector.visit((JSNode) funcNode.getBody());
						List<JSAssignmentNode> assginNodes = thisAssignmentCollector.getAssignments();
						for (JSAssignmentNode assginNode : assginNodes) {

							JSGetPropertyNode getNode = (JSGetPropertyNode) assginNode.getLeftHandSide();
							if (symbol.equals(getNode.getRightHandSide().getText())) {
								addTargetNode(entry.getKey(), (JSNode) assginNode.getRightHandSide());
							}
						}
					}
						break;

					case 75: { // new

						JSConstructNode cNode = (JSConstructNode) target;
						// Only `new Vue(...)` constructions are searched. The option entry named
						// symbol is added when getVueOptions reports one.
						if ("Vue".equals(cNode.getExpression().getText())) {
							Map<String, JSNode> options = VuePage.getVueOptions(cNode);
							if (CollectionsUtil.isNotEmpty(options) && options.containsKey(symbol)) {
								addTargetNode(entry.getKey(), options.get(symbol));
							}
						}
					}
						break;

					case 106: { // export declaration
						JSExportDeclarationNode exportNode = (JSExportDeclarationNode) target;
						// Options are read from the whole parse root that holds the export, not
						// from the export node alone.
						Map<String, JSNode> options = VuePage.getVueOptions((JSParseRootNode) exportNode.getRootNode());
						if (CollectionsUtil.isNotEmpty(options) && options.containsKey(symbol)) {
							addTargetNode(entry.getKey(), options.get(symbol));
						}
					}
						break;

					case 19: { // identifier

						JSIdentifierNode identifierNode = (JSIdentifierNode) target;
						// The identifier is resolved again in its own file: the entry key becomes
						// the location and that file's globals become the scope. The nested
						// results are then searched for symbol recursively. A key that is not a
						// valid URI only prints the stack trace, and that target is skipped.
						JSParseRootNode rootNode = (JSParseRootNode) identifierNode.getRootNode();
						JSScope targetGlobalScope = rootNode.getGlobals();
						try {
							URI targetUri = new URI(entry.getKey());
							JSNodeHyperlinkInferrer identifierlinkInferrer = new JSNodeHyperlinkInferrer(this._project,
									targetUri, _index, targetGlobalScope);
							identifierlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
							identifierlinkInferrer.visit(identifierNode);
							Map<String, List<JSNode>> targets = identifierlinkInferrer.getTargetNodes();
							findTargetNode(symbol, targets, targetUri, targetGlobalScope);
						} catch (URISyntaxException e1) {
							e1.printStackTrace();
						}
					}

					}
				}
			}
		}
	}

	/**
	 * Handles `receiver.name`. Targets come from two sources: members found by resolving the
	 * receiver and searching its results, and, when the receiver is a plain identifier, the values
	 * that the scope recorded for that member. For example, `a.b = fn` recorded in scope makes
	 * `a.b` resolve to fn.
	 */
	@Override
	public void visit(JSGetPropertyNode node) {
		JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location, _index,
				this.globalScope);
		hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
		hyperlinkInferrer.visit((JSNode) node.getLeftHandSide());
		Map<String, List<JSNode>> _targets = hyperlinkInferrer.getTargetNodes();
		String symbol = node.getRightHandSide().getText();
		findTargetNode(symbol, _targets, this._location, this.globalScope);
		if (node.getLeftHandSide() instanceof JSIdentifierNode) {
			JSIdentifierNode leftNode = (JSIdentifierNode) node.getLeftHandSide();
			// Unlike the identifier visit, there is no fallback to the global scope here. A null
			// scope just skips this second source.
			JSScope localScope = this.globalScope.getScopeAtOffset(leftNode.getStartingOffset());
			if (localScope != null) {
				JSPropertyCollection property = localScope.getSymbol(leftNode.getText());
				if (property != null && property.hasProperty(symbol)) {
					JSPropertyCollection child = property.getProperty(symbol);
					addTargetNodes(this._location.toString(), child.getValues());
				}
			}
		}
	}

	/**
	 * Copies another inferrer's results entry by entry, keeping each location key.
	 */
	private void addTargetNodes(Map<String, List<JSNode>> _targets) {
		for (java.util.Map.Entry<String, List<JSNode>> entry : _targets.entrySet()) {
			addTargetNodes(entry.getKey(), entry.getValue());
		}
	}

	private void addTargetNodes(String location, List<JSNode> _targets) {
		// Empty lists and empty locations add nothing. An existing list is extended without
		// removing duplicates.
		if (CollectionsUtil.isEmpty(_targets) || StringUtil.isEmpty(location)) {
			return;
		}
		if (targets.containsKey(location)) {
			targets.get(location).addAll(_targets);
		} else {
			// A copy of the caller's list is stored, so later additions under this location do not
			// go into that list. That includes lists taken from a property collection's values.
			targets.put(location, new ArrayList<JSNode>(_targets));
		}
	}

	private void addTargetNode(String location, JSNode _target) {
		// Null targets are dropped silently, so callers can pass lookup results straight through.
		if (_target == null || StringUtil.isEmpty(location)) {
			return;
		}
		if (targets.containsKey(location)) {
			targets.get(location).add(_target);
		} else {
			List<JSNode> _targets = new ArrayList<JSNode>();
			_targets.add(_target);
			targets.put(location, _targets);
		}
	}

	/**
	 * Both branches of `c ? x : y` are resolved independently and their targets are unioned; the
	 * test expression plays no part. For example, `c ? f : g` yields the targets of both f and g.
	 */
	@Override
	public void visit(JSConditionalNode node) {
		IParseNode trueNode = node.getTrueExpression();
		if (trueNode != null && trueNode instanceof JSNode) {
			JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location,
					_index, this.globalScope);
			hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
			hyperlinkInferrer.visit((JSNode) trueNode);
			addTargetNodes(hyperlinkInferrer.getTargetNodes());
		}
		IParseNode falseNode = node.getFalseExpression();
		if (falseNode != null && falseNode instanceof JSNode) {
			JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location,
					_index, this.globalScope);
			hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
			hyperlinkInferrer.visit((JSNode) falseNode);
			addTargetNodes(hyperlinkInferrer.getTargetNodes());
		}
	}

	@Override
	public void visit(JSConstructNode node) {
		IParseNode exprNode = node.getExpression();
		if ("Vue".equals(exprNode.getText())) {
			// Of the returned map, only the first entry's object node is used.
			Map<String, JSObjectNode> options = VuePage.getVueInstanceOptions(node, false);
			if (!options.isEmpty()) {

				JSObjectNode option = options.entrySet().iterator().next().getValue();

				Map<String, JSNode> properties = option.getProperties();
				if (properties.containsKey("data") && !properties.containsKey("$data")) {
					JSNode dataValue = properties.get("data");
					// This cast relies on data being written as a name: value pair. The synthetic
					// $data pair reuses the offsets of the data name, so a jump through $data
					// lands there. The option node in the tree is changed in place, so the pair is
					// added only once.
					JSNameValuePairNode _data = (JSNameValuePairNode) dataValue.getParent();
					Symbol symbol = new Symbol((short) 1, _data.getName().getStartingOffset(),
							_data.getName().getEndingOffset(), "$data");
					JSIdentifierNode key = new JSIdentifierNode(symbol);
					option.addChild(new JSNameValuePairNode(key, new Symbol(":"), properties.get("data")));
				}
				// The option object itself is the target, so a following member lookup searches
				// its properties, including the synthetic $data pair.
				addTargetNode(this._location.toString(), option);
			}
		} else if ("Proxy".equals(exprNode.getText())) {
			// For `new Proxy(t, handler)`, only the first argument t is resolved; the handler is
			// ignored. With no arguments, nothing is added.
			IParseNode args = node.getArguments();
			if (args != null && args.getChildCount() > 0) {
				JSNode proxyNode = (JSNode) args.getFirstChild();
				JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location,
						_index, this.globalScope);
				hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
				hyperlinkInferrer.visit(proxyNode);
				addTargetNodes(hyperlinkInferrer.getTargetNodes());
			}
		} else if (exprNode instanceof JSNode) {
			// Any other constructor resolves its callee. For example, `new Foo()` yields whatever
			// Foo resolves to, such as a function or class node.
			JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location,
					this._index, this.globalScope);
			hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
			hyperlinkInferrer.visit((JSNode) exprNode);
			addTargetNodes(hyperlinkInferrer.getTargetNodes());
		}

	}

	@Override
	public void visit(JSFunctionNode node) {
		// A function node is a target in itself; its members are found later by findTargetNode.
		addTargetNode(this._location.toString(), node);
	}

	@Override
	public void visit(JSClassNode node) {
		// Every method becomes a target. The extends clause is then resolved recursively, so the
		// superclass's methods are collected as well.
		for (JSMethodNode method : node.getMethods()) {
			addTargetNode(this._location.toString(), method);
		}
		if (node.getExtendsNode() != null) {
			JSClassExtendsNode extendsNode = node.getExtendsNode();
			JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location,
					this._index, this.globalScope);
			hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
			hyperlinkInferrer.visit(extendsNode.getExtends());
			addTargetNodes(hyperlinkInferrer.getTargetNodes());
		}
	}

	@Override
	public void visit(JSGetElementNode node) {
		// Element access such as `a[i]` gets no special handling and falls back to the walker's
		// default traversal.
		super.visit(node);
	}

	@Override
	public void visit(JSInvokeNode node) {
		IParseNode ivkExprNode = node.getExpression();
		boolean processed = false;
		if (ivkExprNode instanceof JSIdentifierNode) {
			String text = ivkExprNode.getText();
			// Handles `require("x")` with exactly one string argument. ".js" is appended when
			// missing, the path is resolved against the current file, and each export object of
			// that module is added under the module's URI. For example, "./util" becomes
			// "./util.js". Other argument shapes add nothing, but the call still counts as
			// processed.
			if ("require".equals(text)) {
				JSArgumentsNode args = (JSArgumentsNode) node.getArguments();
				IParseNode[] children = args.getChildren();
				if (children != null && children.length == 1) {
					IParseNode arg = children[0];
					if (arg instanceof JSStringNode) {
						JSStringNode string = (JSStringNode) arg;
						String importModule = string.getString();
						IPathResolver resolver = new URIResolver(this._location);
						if (!importModule.endsWith(".js")) {
							importModule = importModule + ".js";
						}
						URI resolved = resolver.resolveURI(importModule);
						if (resolved != null) {
							List<IParseNode> objects = ParseUtil.getExportObjects(resolved);
							if (!objects.isEmpty()) {
								for (IParseNode child : objects) {
									addTargetNode(resolved.toString(), (JSNode) child);
								}
							}
						}
					}
				}
				processed = true;
			}
		}
		// For other calls, the callee is resolved and the expression of each return statement in
		// each function target is resolved in turn. That is how `f().x` finds members of what f
		// returns.
		if (!processed && ivkExprNode instanceof JSNode) {
			JSNodeHyperlinkInferrer linkInferrer = new JSNodeHyperlinkInferrer(this._project, this._location, _index,
					this.globalScope);
			linkInferrer.setSingleIdentifier(this.isSingleIdentifier());
			linkInferrer.visit((JSNode) ivkExprNode);
			Map<String, List<JSNode>> _targets = linkInferrer.getTargetNodes();
			if (!CollectionsUtil.isEmpty(_targets)) {
				for (Entry<String, List<JSNode>> entry : _targets.entrySet()) {
					for (JSNode target : entry.getValue()) {
						if (target instanceof JSFunctionNode) {
							JSFunctionNode targetFuncNode = (JSFunctionNode) target;
							List<JSReturnNode> returnNodes = targetFuncNode.getReturnNodes();
							if (!CollectionsUtil.isEmpty(returnNodes)) {
								for (JSReturnNode returnNode : returnNodes) {
									JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(
											this._project, this._location, this._index, this.globalScope);
									hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
									hyperlinkInferrer.visit((JSNode) returnNode.getExpression());
									this.addTargetNodes(hyperlinkInferrer.getTargetNodes());
								}
							}
						}
					}
				}
			} else {
				// When the callee resolves to nothing, type inference is used instead. The empty
				// document only carries the URI for the inferrer.
				TextDocument doc = new TextDocument("");
				doc.setURI(this._location);
				JSAssistNodeTypeInferrer typeInferrer = new JSAssistNodeTypeInferrer(
						this.globalScope.getScopeAtOffset(ivkExprNode.getStartingOffset()), this._project, doc);
				this.globalScope.reset();
				List<TypeElement> types = typeInferrer.getTypes(ivkExprNode);
				for (TypeElement type : types) {
					System.out.println(type.getName());
					if (type instanceof FunctionTypeElement) {
						FunctionTypeElement fnType = (FunctionTypeElement) type;
						FunctionElement fn = fnType.toFunction();
						List<String> rtnTypeNames = fn.getReturnTypeNames();
						for (String rtnTypeName : rtnTypeNames) {
							// Only template-like return types are considered, and only when the
							// call has at least one argument.
							if (JSTypeUtil.isTemplateType(rtnTypeName) && !node.getArguments().isEmpty()) {

								JSNode firstArg = (JSNode) node.getArguments().getFirstChild();

								// For `ref(x)`: when the scope defines __template_vue, x itself is
								// the target. Otherwise a synthetic `{ value: x }` object is built
								// so that a later `.value` lookup lands on x.
								if ("ref".equals(fn.getName())) {
									if (this.globalScope.hasSymbol("__template_vue")) {
										addTargetNode(this._location.toString(), firstArg);
									} else {
										// wrap the argument as { value: arg }
										JSIdentifierNode vNode = new JSIdentifierNode(new Symbol((short) 1, "value"));
										// The synthetic key takes the argument's offsets, so a
										// jump through `value` goes to x.
										vNode.setLocation(firstArg.getStartingOffset(), firstArg.getEndingOffset());
										JSNameValuePairNode valueNode = new JSNameValuePairNode(vNode,
												new Symbol((short) 54, ":"), firstArg);
										JSObjectNode objectNode = new JSObjectNode(new Symbol((short) 2),
												new Symbol((short) 51), valueNode);
										// The parent link ties the synthetic object to the real
										// arguments node so that upward walks from it reach the
										// call.
										objectNode.setParent(node.getArguments());
										addTargetNode(this._location.toString(), objectNode);
									}

								} else if ("reactive".equals(fn.getName())) {
									// For `reactive(x)`, x is resolved. An object whose single
									// property is value is unwrapped to that value. For example,
									// `{ value: y }` adds y, while `{ value: y, z: 1 }` is added
									// as it is.
									JSNodeHyperlinkInferrer reactiveArgsInferrer = new JSNodeHyperlinkInferrer(
											this._project, this._location, this._index, this.globalScope);
									reactiveArgsInferrer.setSingleIdentifier(this.isSingleIdentifier());
									reactiveArgsInferrer.visit(firstArg);
									Map<String, List<JSNode>> reactiveArgsNode = reactiveArgsInferrer.getTargetNodes();
									for (Entry<String, List<JSNode>> entry : reactiveArgsNode.entrySet()) {
										List<JSNode> values = entry.getValue();
										for (JSNode value : values) {
											if (value instanceof JSObjectNode) {
												Map<String, JSNode> props = ((JSObjectNode) value).getProperties();
												if (CollectionsUtil.isNotEmpty(props) && props.containsKey("value")
														&& props.size() == 1) {
													addTargetNode(this._location.toString(), props.get("value"));
													continue;
												}
											}
											addTargetNode(this._location.toString(), value);
										}

									}
								}
							}
						}

					}
				}
			}
		}
	}

	@Override
	public void visit(JSObjectNode node) {
		// An object literal is a target in itself; its properties are searched later when a member
		// name follows.
		addTargetNode(this._location.toString(), node);
	}

	@Override
	public void visit(JSImportDeclarationNode importDeclarNode) {
		// The module is resolved from the project URI, the current file and ".js" as the default
		// extension. Each export object is added under the module's URI. A module that cannot be
		// resolved adds nothing.
		URI modulePath = ParseUtil.getImportModule(this._project.getURI(), this._location, importDeclarNode, ".js");
		if (modulePath != null) {
			List<IParseNode> objects = ParseUtil.getExportObjects(modulePath);
			if (!objects.isEmpty()) {
				for (IParseNode child : objects) {
					this.addTargetNode(modulePath.toString(), (JSNode) child);
				}
			}
		}
	}

	@Override
	public void visit(JSThisNode node) {
		// In .vue and .nvue files, `this` maps to the nearest enclosing export declaration; none
		// found means nothing is added. Elsewhere it maps to the Vue instance that ParseUtil
		// reports, or else to the default walk.
		if (this._location != null && (this._location.toString().endsWith(".vue") || this._location.toString().endsWith(".nvue"))) {
			IParseNode parent = node;
			while (parent != null) {
				if (parent instanceof JSExportDeclarationNode) {
					this.addTargetNode(this._location.toString(), (JSExportDeclarationNode) parent);
					break;
				}
				parent = parent.getParent();
			}
		} else if(ParseUtil.getVueInstance(node) != null) {
			addTargetNode(this._location.toString(), ParseUtil.getVueInstance(node));
		} else {
			super.visit(node);			
		}
	}

	@Override
	public void visit(JSIdentifierNode node) {
		// Falls back to the global scope when no inner scope encloses the offset.
		JSScope localScope = this.globalScope.getScopeAtOffset(node.getStartingOffset());
		if (localScope == null) {
			localScope = this.globalScope;
		}
		JSPropertyCollection properties = localScope.getSymbol(node.getText());
		// In single-identifier mode, the stored values are returned unresolved; with none stored,
		// the cross-file search runs.
		if (this.isSingleIdentifier()) {
			if (properties != null && CollectionsUtil.isNotEmpty(properties.getValues())) {
				addTargetNodes(this._location.toString(), properties.getValues());
			} else {
				processReferences(node);
			}
		} else if (properties != null && CollectionsUtil.isNotEmpty(properties.getValues())) {
			if (properties.isVisited()) {
				return; // 已经访问过，跳过，避免无限循环递归
			}
			// The flag is set before following the values, so a cycle such as `a = b; b = a` stops
			// at the second visit of a. Because the flag is kept on the shared scope collection,
			// any inferrer using this scope stops on it too.
			properties.setVisited(true);
			for (JSNode value : properties.getValues()) {
				// A value that is a parameter of a JSVueForNode resolves to the first element of
				// each array literal that the loop's list resolves to. For example, a list bound
				// to `[{a:1},{a:2}]` adds `{a:1}`. Parameters of other nodes add nothing.
				if (value != null && value.getParent() instanceof JSParametersNode) {
					JSParametersNode paramsNode = (JSParametersNode) value.getParent();
					if (paramsNode.getParent() instanceof JSVueForNode) {
						JSVueForNode forNode = (JSVueForNode) paramsNode.getParent();
						JSNode list = forNode.getList();
						if (list != null) {
							JSNodeHyperlinkInferrer infer = new JSNodeHyperlinkInferrer(this._project, this._location,
									_index, this.globalScope);
							// A bare identifier list returns its stored values, such as the array
							// literal, directly; other list expressions are resolved fully.
							infer.setSingleIdentifier(list instanceof JSIdentifierNode);
							infer.visit(list);
							Map<String, List<JSNode>> targetNodes = infer.getTargetNodes();
							for (Entry<String, List<JSNode>> entry : targetNodes.entrySet()) {
								String location = entry.getKey();
								List<JSNode> values = entry.getValue();
								if (!values.isEmpty()) {
									for (JSNode valNode : values) {
										if (valNode instanceof JSArrayNode) {
											JSArrayNode arrNode = (JSArrayNode) valNode;
											if (!arrNode.isEmpty()) {
												addTargetNode(location, (JSNode) arrNode.getFirstChild());
											}
										}
									}
								}
							}
						}
					}
				} else {
					// Other values are resolved recursively. For example, `var a = function(){}`
					// leads to the function node.
					JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project,
							this._location, this._index, this.globalScope);
					hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
					hyperlinkInferrer.visit(value);
					addTargetNodes(hyperlinkInferrer.getTargetNodes());
				}
			}
			// Values assigned to `X.prototype` are resolved too, so prototype members can be
			// found. This has its own visited flag, and the return ends the whole visit.
			if (properties.hasProperty("prototype")) {
				JSPropertyCollection protoProps = properties.getProperty("prototype");
				if (protoProps.isVisited()) {
					return;
				}
				protoProps.setVisited(true);
				for (JSNode value : protoProps.getValues()) {
					JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project,
							this._location, this._index, this.globalScope);
					hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
					hyperlinkInferrer.visit(value);
					addTargetNodes(hyperlinkInferrer.getTargetNodes());
				}
			}

		} else {
			processReferences(node);
		}

	}

	/**
	 * Searches other scripts for a global named like node. The index supplies a map from each
	 * script to the HTML files that load it. For each such page, its inline scripts are parsed
	 * when the page declares the global, and sibling scripts that declare it are parsed too.
	 * Finally, each parsed root's own global values are added.
	 */
	protected void processReferences(JSIdentifierNode node) {
		Project currentProject = this._project;
		if (currentProject == null) {
			return;
		}

		IReferIndexQueryHelper referQueryHelper = HTMLIndexQueryHelper.createIndexHelper(this._project, null);
		Map<String, Set<String>> references = new HashMap<String, Set<String>>();
		// The key is the full URI string and the value is the project-relative path, the same
		// shape as the index entries, so an HTML file finds its own inline scripts.
		if (this._location.toString().endsWith(".html")) { //$NON-NLS-1$
			// 将当前的html文件加入到文件引用列表
			Set<String> refValues = new HashSet<String>();
			refValues.add(currentProject.getRelativeDocumentPath(this._location).toString());
			references.put(this._location.toString(), refValues);
		}

		// Index entries are added afterwards and replace the self entry if it has the same key.
		references.putAll(CollectionsUtil.getMapValue(referQueryHelper.getJSReferences(this._index)));
		Set<String> htmlFiles = references.get(this._location.toString());
		if (CollectionsUtil.isEmpty(htmlFiles)) {
			return;
		}

		Map<String, Set<JSParseRootNode>> sRootNodes = new LinkedHashMap<String, Set<JSParseRootNode>>();
		String initial = currentProject.getLocationURI().relativize(this._location).toString();
		// Identifiers outside a JavaScript parse root cannot be resolved this way.
		if (!(node.getRootNode() instanceof JSParseRootNode)) {
			return;
		}
		JSIndexQueryHelper queryHelper = JSIndexQueryHelper.createIndexHelper(null, null);
		for (String htmlFile : htmlFiles) {
			File file = currentProject.getFile(htmlFile);
			if (!file.exists()) {
				continue;
			}
			try {
				String symbolName = node.getText();
				Collection<PropertyElement> props = queryHelper.getFileGlobals(this._index, this._project,
						file.toURI(), symbolName);
				// The page is parsed only when the index lists a global named symbolName for it;
				// otherwise its inline scripts are skipped, but the sibling search still runs.
				if (CollectionsUtil.isNotEmpty(props)) {
					ParseResult result = ParserPoolFactory.parse("com.aptana.contenttype.html",
							FileUtils.readFileToString(file, "UTF-8")); // $NON-NLS-1$
					IParseRootNode rootNode = result.getRootNode();
					if (rootNode != null) {
						// The filter always returns true so traversal reaches every node;
						// collecting script roots is a side effect of the callback.
						io.dcloud.parsing.util.ParseUtil.treeApply(rootNode, new IFilter<IParseNode>() {
							@Override
							public boolean include(IParseNode current) {
								JSNodeHyperlinkInferrer.this.findJSParseRootNodes(current, currentProject, file,
										sRootNodes);
								return true;
							}
						}, false);

					} else {
						continue;
					}
				}
				// Sibling scripts are the other keys whose page sets contain this page. The
				// current file is removed so its own definitions are not searched again.
				Set<String> sFiles = getReferenceJavaScripts(htmlFile, references);
				if (CollectionsUtil.isNotEmpty(sFiles)) {
					sFiles.remove(this._location.toString());
					for (String sFileLocation : sFiles) {
						try {
							URI location = URI.create(sFileLocation);
							Collection<PropertyElement> sProps = queryHelper.getFileGlobals(this._index, this._project,
									location, symbolName);
							if (CollectionsUtil.isNotEmpty(sProps)) {
								String relativePath = currentProject.getLocationURI().relativize(location).toString();
								File sFile = currentProject.getFile(relativePath);
								// The containsKey check parses each sibling file at most once
								// across all pages.
								if (sFile.exists() && !sRootNodes.containsKey(relativePath)) {
									ParseResult result = ParserPoolFactory.parse("com.aptana.contenttype.js",
											FileUtils.readFileToString(sFile, "UTF-8"));
									if (result.getRootNode() instanceof JSParseRootNode) {
										addParseRootNode(sRootNodes, relativePath, (JSParseRootNode) result.getRootNode());
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}

			} catch (Exception e) {
			}
		}

		// Only symbols declared in a root's own global scope count. Nested resolution uses a new
		// inferrer whose location is that file and whose scope is that root's globals, so lookups
		// stay inside it. Inline script targets are keyed by the HTML file's URI.
		for (Entry<String, Set<JSParseRootNode>> entry : sRootNodes.entrySet()) {
			String location = entry.getKey();
			File file = currentProject.getFile(location);
			for (JSParseRootNode rootNode : entry.getValue()) {
				JSScope global = rootNode.getGlobals();
				if (global != null && global.hasLocalSymbol(node.getText())) {
					JSPropertyCollection property = global.getLocalSymbol(node.getText());
					for (JSNode value : property.getValues()) {
						if (this.isSingleIdentifier()) {
							addTargetNode(file.toURI().toString(), value);
						} else {
							JSNodeHyperlinkInferrer hyperlinkInferrer = new JSNodeHyperlinkInferrer(this._project,
									file.toURI(), this._index, global);
							hyperlinkInferrer.setSingleIdentifier(this.isSingleIdentifier());
							hyperlinkInferrer.visit(value);
							for (Entry<String, List<JSNode>> target : hyperlinkInferrer.getTargetNodes().entrySet()) {
								addTargetNodes(target.getKey(), target.getValue());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns every script key whose page set contains htmlFile, so the path forms of both must
	 * match. The empty set is returned only for an empty map; the caller checks isNotEmpty before
	 * removing from it.
	 */
	private Set<String> getReferenceJavaScripts(String htmlFile, Map<String, Set<String>> references) {
		if (CollectionsUtil.isNotEmpty(references)) {
			Set<String> results = new HashSet<String>();
			for (Entry<String, Set<String>> entry : references.entrySet()) {
				if (entry.getValue().contains(htmlFile)) {
					results.add(entry.getKey());
				}
			}
			return results;
		}
		return Collections.emptySet();
	}

	/**
	 * Groups roots by path key; the set keeps the same root from being stored twice.
	 */
	private void addParseRootNode(Map<String, Set<JSParseRootNode>> sRootNodes, String filePathKey,
			JSParseRootNode rootNode) {
		if (sRootNodes.containsKey(filePathKey)) {
			sRootNodes.get(filePathKey).add(rootNode);
		} else {
			Set<JSParseRootNode> rootNodeSet = new HashSet<JSParseRootNode>();
			rootNodeSet.add(rootNode);
			sRootNodes.put(filePathKey, rootNodeSet);
		}
	}

	/**
	 * A script element is recognised by its class name ending in HTMLSpecialNode. Only inline
	 * scripts, with no src, whose first child is a JavaScript root are kept, keyed by the page's
	 * project-relative path.
	 */
	protected void findJSParseRootNodes(IParseNode current, Project currentProject, File htmlFile,
			Map<String, Set<JSParseRootNode>> sRootNodes) {
		if (current.getClass().getName().endsWith("HTMLSpecialNode")) { //$NON-NLS-1$
			IParseNodeAttribute[] attributes = current.getAttributes();
			Map<String, String> attrValues = new HashMap<String, String>(attributes.length);
			for (IParseNodeAttribute attr : attributes) {
				attrValues.put(attr.getName(), attr.getValue());
			}
			if (isJavaScript(attrValues)) {
				String srcValue = attrValues.get("src"); //$NON-NLS-1$
				if (StringUtil.isEmpty(srcValue)) {
					IParseNode child = current.getChild(0);
					if (child != null && child instanceof JSParseRootNode) {
						String relativePath = currentProject.getRelativeDocumentPath(htmlFile.toURI()).toString();
						addParseRootNode(sRootNodes, relativePath, (JSParseRootNode) child);
					}
				}
			}
		}
	}

	/**
	 * No attributes or no type attribute counts as JavaScript. Otherwise only "text/javascript"
	 * matches, ignoring case: `type="module"` gives false and `type="TEXT/JavaScript"` gives true.
	 */
	protected boolean isJavaScript(Map<String, String> attrValues) {
		if (CollectionsUtil.isEmpty(attrValues) || !attrValues.containsKey("type")) { //$NON-NLS-1$
			return true;
		} else {
			String value = attrValues.get("type"); //$NON-NLS-1$
			if (!"text/javascript".equals(value.toLowerCase())) { //$NON-NLS-1$
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Returns the live map, so later visits on this inferrer change what the caller already holds.
	 */
	public Map<String, List<JSNode>> getTargetNodes() {
		return targets;
	}

}
