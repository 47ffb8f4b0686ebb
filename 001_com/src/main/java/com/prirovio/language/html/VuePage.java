/*
 * Parses an HTML or Vue document once, with nested languages enabled, and answers editor queries
 * against the resulting tree. The static parse method builds the HTML tree and hands it to the
 * private constructor, which records every script's JavaScript root and whether any top-level
 * script uses setup. Query methods then walk that stored tree to collect Vue option objects,
 * setup-script variables and component imports, and the Vue instance that owns a cursor offset.
 * Other queries climb from the node at an offset through its ancestors to build v-for and
 * unicloud-db helper nodes. getClientDbNodes reads the offset stored by setActiveOffset, so that
 * setter has to be called first.
 */
package com.prirovio.language.html;

import beaver.Scanner;
import beaver.Symbol;

import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSClientDbNode;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.JSVueForNode;

import io.dcloud.core.IFilter;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;
import io.dcloud.editor.html.parsing.ast.HTMLTextNode;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.parsing.JSFlexScanner;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSErrorNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierListNode;
import io.dcloud.editor.js.parsing.ast.JSNamedImportsNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSVarNode;
import io.dcloud.editor.js.parsing.lexer.JSTokenType;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseNodeAttribute;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.util.ParseUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class VuePage {

	// vue 虚拟模板变量
	public static final String GLOBAL_TEMPLATE_VAR = "__template_vue";
	// html 根节点
	private HTMLParseRootNode fRootNode;
	/**
	 * Stays null until the constructor finds a script whose first child is a JavaScript root;
	 * addScriptRootNode creates it on first use.
	 */
	private List<JSParseRootNode> fScriptRootNodes;
	private Project fProject;
	private TextDocument fDocument;
	private boolean fSFC;
	/**
	 * Read only by getVueOptionObject, when it loads JavaScript files that reference this page
	 * from disk.
	 */
	private String fEncoding = "utf-8";
	/**
	 * Map key under which the single-file component's exported option object is stored, as opposed
	 * to "#id" keys for instances mounted on an element.
	 */
	public static final String SFC_EL = "__sfc__";
	private SpecialNodeType fNodeType = SpecialNodeType.DEFAULT;
	/**
	 * Offset used by getClientDbNodes; it is 0 until setActiveOffset is called.
	 */
	private int fActiveOffset;
	/**
	 * Computed once in the constructor from the top-level script elements and returned by setup().
	 */
	private boolean fSetup = false;

	public static enum SpecialNodeType {
		DEFAULT,VCLASS
	};

	
	/**
	 * Fields are assigned before the tree walk because addScriptRootNode appends to
	 * fScriptRootNodes during the walk. The filter returns false for a script whose first child is
	 * a JavaScript root and true for every other node.
	 */
	private VuePage(Project project, TextDocument document,
			HTMLParseRootNode htmlroot) {
		this.fRootNode = htmlroot;
		this.fProject = project;
		this.fDocument = document;
		this.fSFC = document.isVue();
		fSetup = isSetup(htmlroot);
		ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
			public boolean include(IParseNode item) {
				if (item instanceof HTMLSpecialNode) {
					HTMLSpecialNode script = (HTMLSpecialNode) item;
					IParseNode root = script.getFirstChild();
					if (root instanceof JSParseRootNode) {
						JSParseRootNode rootNode = (JSParseRootNode) root;
						addScriptRootNode(rootNode);
						return false;
					}
				}
				return true;
			}

		}, false);
	}

	/**
	 * A null root is ignored, so the list never holds nulls.
	 */
	private void addScriptRootNode(JSParseRootNode rootNode) {
		if (rootNode == null) {
			return;
		}
		if (fScriptRootNodes == null) {
			fScriptRootNodes = new ArrayList<JSParseRootNode>();
		}
		this.fScriptRootNodes.add(rootNode);
	}

	public boolean isSFC() {
		return fSFC;
	}

	/**
	 * The result comes from CollectionsUtil.getListValue, because fScriptRootNodes is still null
	 * when the page has no script roots.
	 */
	public List<JSParseRootNode> getScriptRootNodes() {
		return CollectionsUtil.getListValue(this.fScriptRootNodes);
	}

	/**
	 * 是否是setup 语法糖，由于需要处理import script
	 * @param htmlroot
	 * @return
	 */
	public boolean isSetup(HTMLParseRootNode htmlroot) {
		// Only direct children of the HTML root are checked; any script element carrying the
		// setup attribute gives true.
		boolean setup = false;
		for (IParseNode node : htmlroot.getChildren()) {
			if (node instanceof HTMLSpecialNode) {
				HTMLSpecialNode specialNode = (HTMLSpecialNode) node;
				if (specialNode.getName().equals("script")) {
					setup |= specialNode.getAttribute("setup")!= null;
				}
			}
		}
		return setup;
	}
	
	public boolean setup(){
		return fSetup;
	}

	/**
	 * Nested-language parsing must be on; otherwise script bodies would not become JSParseRootNode
	 * children, and the constructor and every query would find no JavaScript. Callers must handle
	 * null, which is returned when the root is not an HTML root or when any exception is thrown.
	 */
	public static VuePage parse(Project project, TextDocument document) {
		try {
			HTMLParser htmlparser = new HTMLParser();
			HTMLParseState htmlstate = new HTMLParseState(document.get());
			htmlstate.setParseNestedLanguage(true);
			IParseRootNode htmlroot = htmlparser.parse(htmlstate)
					.getRootNode();
			if (htmlroot instanceof HTMLParseRootNode) {
				return new VuePage(project, document,
						(HTMLParseRootNode) htmlroot);
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Results from each script are merged into one HashMap, so a later script overwrites an
	 * earlier one under the same key. In SFC mode each script adds at most the SFC_EL entry, so
	 * the last such script the walk reaches wins.
	 */
	public Map<String, JSObjectNode> getVueOptionObjects() {
		final Map<String, JSObjectNode> objects = new HashMap<String, JSObjectNode>();
		ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
			public boolean include(IParseNode item) {
				if (item instanceof HTMLSpecialNode) {
					HTMLSpecialNode script = (HTMLSpecialNode) item;
					IParseNode root = script.getFirstChild();
					if (root instanceof JSParseRootNode) {
						JSParseRootNode rootNode = (JSParseRootNode) root;
						objects.putAll(getVueInstanceOptions(rootNode, isSFC()));
						return false;
					}
				}
				return true;
			}

		}, false);
		return objects;
	}
	
	/**
	 * Only scripts with a setup attribute are read, and only their top-level statements. Named
	 * imports from modules not ending in ".vue" map each name to its identifier node; for example,
	 * import { ref } from 'vue' adds "ref". A var-node statement maps the name of its first
	 * child's first node to that child's second node, which is the initializer and may be null for
	 * a declaration without one.
	 */
	public Map<String, JSNode> getVariants() {
		final Map<String, JSNode> variants = new HashMap<String, JSNode>();
		ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
			public boolean include(IParseNode item) {
				if (item instanceof HTMLSpecialNode) {
					HTMLSpecialNode script = (HTMLSpecialNode) item;
					boolean setup = script.getAttribute("setup") != null;
					IParseNode root = script.getFirstChild();
					if (root instanceof JSParseRootNode && setup) {
						IParseNode[] nodes = root.getChildren();
						for (IParseNode child : nodes) {
							if(child instanceof JSEmptyNode) {
								continue;
							}
							if(child instanceof JSErrorNode) {
								continue;
							}
							// Child 0 holds the import clause and child 1 the from part, whose
							// first child is the module string.
							if(child instanceof JSImportDeclarationNode) {
								IParseNode importNodes = child.getChild(0);
								IParseNode fromNode = child.getChild(1);
 								if(importNodes != null && fromNode!= null ) {
 									IParseNode contentNode = fromNode.getChild(0);
 									if(contentNode instanceof JSStringNode) {
 										JSStringNode stringNode = (JSStringNode) contentNode;
 										String text = stringNode.getString();
 										// Imports of ".vue" files are components, and
 										// getSetupComponents collects those instead.
 										if(text.endsWith(".vue")) {
 											continue;
 										} else {
 											IParseNode[] children = importNodes.getChildren();
 											for (IParseNode importNode : children) {
												// Default and namespace imports have other node
												// types and are not collected here.
												if(importNode instanceof JSNamedImportsNode) {
													IParseNode[] specList = importNode.getChildren();
													for (IParseNode importSpecifierListNode : specList) {
														if(importSpecifierListNode instanceof JSImportSpecifierListNode) {
															IParseNode[] importSpecifierNodes = importSpecifierListNode.getChildren();
															for (IParseNode importSpecifierNode : importSpecifierNodes) {
																IParseNode identifierNode = importSpecifierNode.getChild(0);
																if(identifierNode != null) {
																	variants.put(identifierNode.getText(),(JSNode) identifierNode);
																}
															}
														}
													}
												} 
											}
 										}
 									}
 								}
							} else if(child instanceof JSVarNode) {
								IParseNode declarationNode = child.getChild(0);
								// Only the var node's first child is inspected.
								if(declarationNode instanceof JSDeclarationNode) {
									IParseNode variantNode = declarationNode.getChild(0);
									variants.put(variantNode.getText(),(JSNode) declarationNode.getChild(1));
								}
							}
						}
					}
				}
				return true;
			}

		}, false);
		return variants;
	}
	/**
	 * This is the counterpart of getVariants: it keeps only imports from ".vue" modules and
	 * records the text of the first child of the import clause. For example, import Foo from
	 * './Foo.vue' adds "Foo". The HashSet drops duplicate names.
	 */
	public Collection<String> getSetupComponents() {
		final Collection<String> result = new HashSet<String>();
		ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
			public boolean include(IParseNode item) {
				if (item instanceof HTMLSpecialNode) {
					HTMLSpecialNode script = (HTMLSpecialNode) item;
					boolean setup = script.getAttribute("setup") != null;
					IParseNode root = script.getFirstChild();
					if (root instanceof JSParseRootNode && setup) {
						IParseNode[] nodes = root.getChildren();
						for (IParseNode child : nodes) {
							if(child instanceof JSEmptyNode) {
								continue;
							}
							if(child instanceof JSErrorNode) {
								continue;
							}
							if(child instanceof JSImportDeclarationNode) {
								IParseNode importNodes = child.getChild(0);
								IParseNode fromNode = child.getChild(1);
 								if(importNodes != null && fromNode!= null ) {
 									IParseNode contentNode = fromNode.getChild(0);
 									if(contentNode instanceof JSStringNode) {
 										JSStringNode stringNode = (JSStringNode) contentNode;
 										String text = stringNode.getString();
 										if(text.endsWith(".vue")) {
 											IParseNode nameNode = importNodes.getChild(0);
 											if(nameNode != null) {
 												result.add(nameNode.getText());
 											}
 										} else {
 											continue;
 										}
 									}
 								}
							}
						}
					}
				}
				return true;
			}

		}, false);
		return result;
	}

	/**
	 * A page that is not a single-file component and has a real offset resolves the instance by
	 * the element under the cursor. Otherwise the SFC_EL option object is used; on a non-SFC page
	 * that key is likely absent, so the option set here can be null.
	 */
	public VueInstance getVueInstance(int offset) {
		VueInstance instance = new VueInstance(this);
		if (!isSFC() && offset != -1) {
			JSObjectNode option = getVueOptionObject(offset);
			instance.setVueOption(option);
		} else {
			Map<String, JSObjectNode> options = getVueOptionObjects();
			JSObjectNode option = options.get(SFC_EL);
			instance.setVueOption(option);
		}
		return instance;
	}
	/**
	 * Climbs from the node at the offset through its ancestors and stops at the first element
	 * whose id, as "#id", is a Vue instance key. For example, id "app" becomes the key "#app". The
	 * current document's indexed instances are checked first. The page's option object for that
	 * key is returned, or null if there is none. If the key is not there, each existing JavaScript
	 * file the index lists as referencing this page is parsed, and its option object for the key
	 * is returned. Elements with no id, or with keys found nowhere, fall through to their parent.
	 */
	public JSObjectNode getVueOptionObject(int offset) {
		IParseNode activeElNode = getActiveHTMLNode(offset);
		HTMLIndexQueryHelper indexHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Map<String, Set<String>> refs = indexHelper.getJSReferences(getProject());
		String docPath = getProject().getRelativeDocumentPath(getDocument().getURI()).toString();
		
		// getJSReferences maps a script path to the set of documents that use it. A script is kept
		// when this document's project-relative path is in its set.
		Set<String> javascriptRefs = new HashSet<String>();
		if (CollectionsUtil.isNotEmpty(refs)) {
			for (Map.Entry<String, Set<String>> entry : refs.entrySet()) {
				if (entry.getValue().contains(docPath)) {
					javascriptRefs.add(entry.getKey());
				}
			}
		}
		JSIndexQueryHelper jsHelper = JSIndexQueryHelper.createIndexHelper(getProject(),getDocument());
		Collection<String> instances = jsHelper.getVueInstances(getProject().getIndex(), getDocument().getURI());
		if (activeElNode != null) {
			// 查找其所属元素或者父元素的id
			IParseNode activeNode = activeElNode;
			while (activeNode != null) {
				if (activeNode instanceof HTMLElementNode) {
					HTMLElementNode element = (HTMLElementNode) activeNode;
					String id = element.getID();
					if (StringUtil.isNotEmpty(id)) {
						String key = '#' + id;
						if (instances.contains(key)) {
							// 找到 vue 实例
							Map<String, JSObjectNode> options = getVueOptionObjects();
							if (options.containsKey(key)) {
								return options.get(key);
							} else {
								return null;
							}
						} else if(!javascriptRefs.isEmpty()) {
							for (String ref : javascriptRefs) {
								File refFile = new File(FileUtil.ajust(ref));
								// A reference that no longer exists on disk is skipped, and the
								// next reference is tried.
								if (!refFile.exists()) {
									// file not found 
									continue;
								}
								Collection<String> refInstances = jsHelper.getVueInstances(getProject().getIndex(),refFile.toURI());
								if(refInstances.contains(key) ) {
									try {
										JSParser parser = new JSParser();
										String source = FileUtils.readFileToString(refFile, fEncoding);
										JSParseState state = new JSParseState(source, 0, true, true);
										IParseRootNode rootNode = parser.parse(state).getRootNode();
										// A failed parse skips to the next reference instead of
										// returning.
										if (rootNode == null || !(rootNode instanceof JSParseRootNode)) {
											continue;
										} 
										JSParseRootNode jsRoot = (JSParseRootNode) rootNode;
										jsRoot.setURI(refFile.toURI());
										Map<String, JSObjectNode> options = getVueInstanceOptions(jsRoot, false);
										if (options.containsKey(key)) {
											return options.get(key);
										} else {
											return null;
										}
									} catch (Exception e2) {
									}
								}
							}
						}
					}
				}
				activeNode = activeNode.getParent();
			}
		}
		return null;
	}
	
	

	/**
	 * The filter returns true for every node, so the walk visits the whole tree. Each node whose
	 * range contains the offset overwrites the slot, and the result is the last such node in walk
	 * order, or null if none contains it.
	 */
	public IParseNode getActiveHTMLNode(int offset) {
		final IParseNode[] activeElNode = new IParseNode[1];
		final int curPos = offset;
		ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
			public boolean include(IParseNode item) {
				if (item.contains(curPos)) {
					activeElNode[0] = item;
					return true;
				}
				return true;
			}

		}, false);
		return activeElNode[0];
	}

	/**
	 * Uses fActiveOffset rather than a parameter. From the node at that offset it climbs to the
	 * nearest unicloud-db or uni-clientdb element and builds one JSClientDbNode from its
	 * attributes. Because of the break, the list holds at most one node.
	 */
	public List<JSClientDbNode> getClientDbNodes() {
		List<JSClientDbNode> dbNodes = new ArrayList<JSClientDbNode>();

		IParseNode activeElNode = getActiveHTMLNode(fActiveOffset);
		if (activeElNode != null) {
			IParseNode activeNode = activeElNode;
			if (activeNode instanceof HTMLTextNode) {
				activeNode = activeNode.getParent();
			}

			while (activeNode != null) {
				if (activeNode instanceof HTMLElementNode) {
					HTMLElementNode forNode = (HTMLElementNode) activeNode;
					if (forNode.getElementName().equals("unicloud-db")
							|| forNode.getElementName().equals("uni-clientdb")) {
						String vslots = forNode.getAttributeValue("v-slot:default");
						String collection = forNode.getAttributeValue("collection");
						String field = forNode.getAttributeValue("field");
						String where = forNode.getAttributeValue("where");
						String getnone = forNode.getAttributeValue(":getone");
						JSClientDbNode dbNode = new JSClientDbNode(getProject());
						dbNode.setWhere(where);
						dbNode.setFields(field);
						// Only the exact attribute value "true" turns getone on.
						dbNode.setGetone("true".equals(getnone));
						dbNode.setVslots(vslots);
						if (StringUtil.isNotBlank(collection)) {
							// A comma-separated value such as "users,orders" becomes the list
							// [users, orders]. The pieces are not trimmed.
							dbNode.setCollections(Arrays.asList(collection.split(",")));
						}

						// The synthetic root takes the element as parent and the element's range,
						// which ties the detached client-db node into the HTML tree.
						JSParseRootNode rootNode = new JSParseRootNode();
						rootNode.setParent(forNode);
						rootNode.addChild(dbNode);
						rootNode.setLocation(forNode.getStart(), forNode.getEnd());
						dbNodes.add(dbNode);
						break;
					}
				}
				activeNode = activeNode.getParent();
			}
		}
		return dbNodes;
	}

	/**
	 * Every ancestor of the node at the offset that carries forAttrName contributes one node, so
	 * the list runs from the innermost loop to the outermost. A parsed expression's offsets are
	 * relative to the attribute text, and addOffset shifts them into document positions.
	 */
	public List<JSVueForNode> getForBlockNodes(String forAttrName, int offset) {

		List<JSVueForNode> forNodes = new ArrayList<JSVueForNode>();

		IParseNode activeElNode = getActiveHTMLNode(offset);
		if (activeElNode != null) {
			IParseNode activeNode = activeElNode;
			while (activeNode != null) {
				if (activeNode instanceof HTMLElementNode) {
					HTMLElementNode forNode = (HTMLElementNode) activeNode;
					String forExprString = forNode.getAttributeValue(forAttrName);
					IParseNodeAttribute attr = forNode.getAttribute(forAttrName);
					int startingOffset = 0;
					if (attr != null) {
						// 多 双引号
						startingOffset = attr.getValueRange().getStartingOffset() + 1;
					}
					if (forExprString != null && forExprString.startsWith("{{")
							&& forExprString.endsWith("}}")) {
						// For example, a value starting at offset 10 reading "{{item in list}}"
						// gives a first quote at 10, so startingOffset is 11. Stripping the braces
						// leaves "item in list", and startingOffset becomes 13.
						forExprString = forExprString.substring(2, forExprString.length() - 2);
						startingOffset += 2;
					}

					try {
						if (StringUtil.isNotBlank(forExprString)) {
							JSVueForNode node = parseForNode(forExprString);
							// A null node means the expression did not parse, and that element is
							// skipped.
							if (node != null) {
								JSParseRootNode rootNode = new JSParseRootNode();
								rootNode.setParent(forNode);
								rootNode.addChild(node);
								rootNode.setLocation(node.getStart(), node.getEnd());
								ParseUtil.addOffset(rootNode, startingOffset, false);
								forNodes.add(node);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Scanner.Exception e) {
						e.printStackTrace();
					}
				}
				activeNode = activeNode.getParent();
			}
		}
		return forNodes;
	}

	/**
	 * A small hand-written parser over JSFlexScanner tokens that keeps one token of lookahead in
	 * token. It accepts "(a, b) in list", "a, b in list", "a in list" and a bare "list", where the
	 * list may be a dotted chain. Any mismatch throws a RuntimeException, which parse turns into a
	 * null result.
	 */
	private static class ForNodeParser {

		private JSFlexScanner fScanner;
		private Symbol token;

		void advance() {
			try {
				token = fScanner.nextToken();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Scanner.Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * advance() primes the first token before matchForNode dispatches on it.
		 */
		public JSVueForNode parse(String forExprString) {
			try {
				fScanner = new JSFlexScanner();
				fScanner.setSource(forExprString);
				advance();
				return matchForNode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// token ids: 0 EOF, 1 identifier, 3 (, 36 comma, 37 ), 56 dot, 59 in
		private JSVueForNode matchForNode() {
			switch (token.getId()) {
			// Parenthesised form. matchParamsNode returns with token on ")", and eat then advances
			// to and checks the "in" keyword.
			case 3: {
				// parethis
				Symbol lparen = token;
				JSParametersNode params = matchParamsNode();
				Symbol rparen = token;
				Symbol in = eat(JSTokenType.IN);
				JSNode list = matchListNode();
				return new JSVueForNode(in, params, list);
			}
			// Identifier first. A comma means more parameters follow without parentheses. End of
			// input means the identifier is the whole list, with no parameters and no "in"; for
			// example, "items" gives JSVueForNode(null, null, items). Any other token must already
			// be "in", which ensure checks without advancing.
			case 1: {

				JSNode item = new JSIdentifierNode(token);
				advance();
				if (token.getId() == 36) {
					JSParametersNode params = matchVforParamsNode(item);
					Symbol in = ensure(JSTokenType.IN);
					JSNode list = matchListNode();
					return new JSVueForNode(in, params, list);
				} else if (token.getId() == 0) {
					return new JSVueForNode(null, null, item);
				} else {
					JSParametersNode params = new JSParametersNode(item);
					Symbol in = ensure(JSTokenType.IN);
					JSNode list = matchListNode();
					return new JSVueForNode(in, params, list);
				}
			}
			default:
				throw new RuntimeException("Parse error! error token : " + token.toString());
			}
		}

		/**
		 * Unlike eat, ensure checks the current token without advancing; it is used where the
		 * caller has already moved onto the expected token.
		 */
		private Symbol ensure(JSTokenType type) {
			if(token.getId() != type.getIndex()) {
				throw new RuntimeException("Parse error!Expect " + type.getName() + ",but the token is " + token.value);
			}
			return token;
		}

		/**
		 * Reads the identifier after "in" and folds dots into a left-nested property chain. For
		 * example, "in a.b.c" becomes get(get(a, b), c). Tokens other than dots are skipped until
		 * end of input, and a non-identifier right after "in", such as a number, throws.
		 */
		private JSNode matchListNode() {
			JSNode list = new JSIdentifierNode(eat(JSTokenType.IDENTIFIER));
			advance();
			while (token.getId() != 0) {
				if (token.getId() == 56) {
					Symbol dot = token;
					list = new JSGetPropertyNode(list, dot, new JSIdentifierNode(eat(JSTokenType.IDENTIFIER)));
				}
				advance();
			}
			return list;
		}

		/**
		 * Advances first, then requires the new token to have the given type.
		 */
		private Symbol eat(JSTokenType type) {
			advance();
			if (token.getId() != type.getIndex()) {
				throw new RuntimeException("Parse error!Expect " + type.getName() + ",but the token is " + token.value);
			}
			return token;
		}

		/**
		 * Called with token on "(". Each round eats an identifier and then needs ")" to finish or
		 * "," to continue. For example, "(item, index)" gives [item, index] and leaves token on
		 * ")". An empty "()" throws because eat expects an identifier.
		 */
		private JSParametersNode matchParamsNode() {

			List<JSNode> params = new ArrayList<JSNode>();
			while (token.getId() != 0) {
				params.add(new JSIdentifierNode(eat(JSTokenType.IDENTIFIER)));
				advance();
				if (token.getId() == 37) {
					return new JSParametersNode(params.toArray(new JSNode[0]));
				} else if (token.getId() != 36) {
					throw new RuntimeException(
							"Parse error!Expect " + JSTokenType.COMMA.getName() + " or )!");
				}
			}
			throw new RuntimeException(
					"Parse error!Expect " + JSTokenType.RPAREN.getName() + ",but the token is EOF!");
		}

		/**
		 * Called with the first identifier already consumed and token on a comma. It gathers
		 * identifiers until "in", leaving token on "in" so the caller's ensure succeeds. For
		 * example, "a, b in list" gives [a, b].
		 */
		private JSParametersNode matchVforParamsNode(JSNode item) {

			List<JSNode> params = new ArrayList<JSNode>();
			params.add(item);
			while (token.getId() != 0) {
				params.add(new JSIdentifierNode(eat(JSTokenType.IDENTIFIER)));
				advance();
				if (token.getId() == 59) {
					return new JSParametersNode(params.toArray(new JSNode[0]));
				} else if (token.getId() != 36) {
					throw new RuntimeException(
							"Parse error!Expect " + JSTokenType.COMMA.getName() + " or in !\"");
				}
			}
			throw new RuntimeException(
					"Parse error!Expect " + JSTokenType.IN.getName() + ",but the token is EOF!\"");
		}
	}

	/**
	 * ForNodeParser.parse catches every exception itself, so a bad expression comes back as null
	 * and the declared exceptions are not raised by this path.
	 */
	protected JSVueForNode parseForNode(String forExprString) throws IOException, Scanner.Exception {
		ForNodeParser parser = new ForNodeParser();
		return parser.parse(forExprString);
	}

	private Project getProject() {
		return fProject;
	}

	private TextDocument getDocument() {
		return fDocument;
	}
	
	/**
	 * Collects the text of every JSIdentifierNode the walk reaches, without duplicates.
	 */
	public Collection<String> getIdentifiers() {
		
		final Collection<String> result = new HashSet<String>();
		ParseUtil.treeApply(fRootNode, new IFilter<IParseNode>() {
			public boolean include(IParseNode item) {
				if(item instanceof JSIdentifierNode) {
					result.add(item.getText());
				}
				return true;
			}

		}, false);
		
		return result;
		
	}
	
	/**
	 * In SFC mode, scans the top-level statements of the node's root for the first export whose
	 * value resolves to an object literal, or for a module.exports assignment of one. That object
	 * is returned under SFC_EL, and the scan stops there. Otherwise JSVueInstanceFinder collects
	 * the options of instances it finds, under the keys getVueOptionObject looks up, such as
	 * "#app".
	 */
	public static Map<String, JSObjectNode> getVueInstanceOptions(IParseNode node, boolean isSFC) {
		Map<String, JSObjectNode> objects = new HashMap<String, JSObjectNode>();
		if (isSFC) {
			// 单文件，返回第一个对象
			IParseNode container = node;
			if(!(node instanceof JSParseRootNode)) {
				container =node.getRootNode();
			}
			IParseNode[] children = container.getChildren();
			for (IParseNode child : children) {
				if (child instanceof JSExportDeclarationNode) {
					JSExportDeclarationNode exportNode = (JSExportDeclarationNode) child;
					IParseNode eNode = exportNode.getFirstChild();
					// The export's first child is unwrapped through getEqualsExpressNode before
					// the object check.
					eNode = io.dcloud.editor.js.contentassist.ParseUtil.getEqualsExpressNode(eNode);
					if (eNode instanceof JSObjectNode) {
						objects.put(SFC_EL, (JSObjectNode) eNode);
						return objects;
					}
				} else if (child instanceof JSAssignmentNode) {
					JSAssignmentNode assignNode = (JSAssignmentNode) child;
					// Matched by the left side's string form, so only the exact text
					// "module.exports" counts.
					if ("module.exports".equals(assignNode.getLeftHandSide().toString())) {
						IParseNode eNode = assignNode.getRightHandSide();
						if (eNode instanceof JSObjectNode) {
							objects.put(SFC_EL, (JSObjectNode) eNode);
							return objects;
						}
					}

				}
			}
			return objects;
		}
		JSVueInstanceFinder finder = new JSVueInstanceFinder();
		if(node instanceof JSParseRootNode) {
			finder.visit((JSParseRootNode) node);
		} else {
			finder.visit((JSNode) node);
		}
		objects.putAll(finder.getVueOptions());
		return objects;

	}

	/**
	 * Wraps a template expression as the argument of a call so it parses as a complete JavaScript
	 * expression. The parse start is moved back by the prefix length so offsets inside the
	 * expression match document offsets. For example, with startingOffset 100 and the 12-character
	 * prefix, parsing starts at 88, and the expression's first character maps to 100. The location
	 * is looked up at offset - 1. Null is returned for a null root or any exception.
	 */
	public static com.prirovio.language.js.LocationInfo parseTemplateExpr(String template_expr, int offset, int startingOffset) {

		JSParser parser = new JSParser();

		String var = "__vue__call(";
		String source = var + template_expr + ")";
		JSParseState state = new JSParseState(source, startingOffset - var.length(), false, false);
		try {
			IParseRootNode rootNode = parser.parse(state).getRootNode();
			JSContentProcessor jsProcessor = new JSContentProcessor();
			if(rootNode == null) {
				return null;
			}
			com.prirovio.language.js.LocationInfo info = jsProcessor.getLocation((JSParseRootNode) rootNode, offset - 1);

			return info;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * The root's own SFC flag decides between export lookup and the instance finder.
	 */
	public static Map<String, JSNode> getVueOptions(JSParseRootNode root) {
		return getVueOptions(root, root.isSFC());
	}

	/**
	 * A construct node is always searched with the non-SFC instance finder.
	 */
	public static Map<String, JSNode> getVueOptions(JSConstructNode newVue) {
		return getVueOptions(newVue, false);
	}

	/**
	 * Merges the declarations of every option object found into one map, so a name declared by
	 * more than one object keeps the last value merged.
	 */
	private static Map<String, JSNode> getVueOptions(IParseNode container, boolean sfc) {
		Map<String, JSNode> result =new HashMap<String,JSNode>();
		Map<String,JSObjectNode> objects = getVueInstanceOptions(container, sfc);
		for (JSObjectNode objectNode : objects.values()) {
			Map<String, JSNode> propertiesNode = objectNode.getProperties();
			result.putAll(new VueInstance(propertiesNode).getAllDeclarations());
		}
		return result;
	}

	/**
	 * Passing -1 forces the SFC_EL branch of getVueInstance(int).
	 */
	public VueInstance getVueInstance() {
		return getVueInstance(-1);
	}

	public void setEncoding(String encoding) {
		this.fEncoding = encoding;
	}

	public void setNodeType(SpecialNodeType type) {
		this.fNodeType = type;
	}

	public SpecialNodeType nodeType() {
		return fNodeType;
	}

	/**
	 * Must be set before getClientDbNodes, which reads this value instead of taking an offset
	 * argument.
	 */
	public void setActiveOffset(int offset) {
		this.fActiveOffset = offset;
	}

}
