/*
 * Infers JavaScript type names, as plain strings, for AST nodes by visiting them and collecting
 * deduplicated names in `_types`. Sub-expressions are resolved by a fresh inferrer from
 * `createNodeTypeInferrer`, and only its result list is read back, so each walk keeps its own
 * list. Identifiers resolve through scope symbols, per-scope cached properties or index globals,
 * and property access asks the index for members of each inferred owner type. Imports and
 * `require` calls also schedule indexing of a module's `.d.ts` file, found under `node_modules` or
 * downloaded into the install directory, and imports add export type names for the resolved module
 * path.
 */
package io.dcloud.editor.js.contentassist.index.inferencing;

import com.prirovio.language.HttpUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.JSTypeConstants;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSSymbolTypeInferrer;
import io.dcloud.editor.js.inferencing.JSTypeMapper;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSFromClauseNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetElementNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSGroupNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.editor.js.sdoc.model.FunctionType;
import io.dcloud.editor.js.sdoc.model.ParamTag;
import io.dcloud.editor.js.sdoc.model.Tag;
import io.dcloud.editor.js.sdoc.model.TagType;
import io.dcloud.editor.js.sdoc.model.Type;
import io.dcloud.index.core.IndexManager;
import io.dcloud.index.core.IndexUrisJob;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;

/**
 * Visitor whose result is the accumulated `_types` list; callers visit a node and then read
 * `getTypes()`.
 */
public class JSIndexNodeTypeInferrer extends JSNodeTypeInferrer<String> {
	/**
	 * Prefix for fetching a missing declaration file; `queryDts` appends the module name and
	 * `/index.d.ts`.
	 */
	private final String githubUrlPrefix = "https://raw.githubusercontent.com/DefinitelyTyped/DefinitelyTyped/master/types/";
	
	/**
	 * Types in insertion order, kept free of empty strings and duplicates because every addition
	 * goes through `addType`.
	 */
	protected List<String> _types = new ArrayList<String>(5);
	
	/**
	 * Takes the query helper from the project for this document and delegates to the main
	 * constructor.
	 */
	public JSIndexNodeTypeInferrer(JSScope scope, Project project, TextDocument doc) {
		this(scope, project, doc, project.getJSIndexQueryHelper(doc));
	}
	
	public JSIndexNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSNode currentNode) {
		this(scope, project, doc);
	}

	/**
	 * Main constructor that the others end in; `createNodeTypeInferrer` also uses it so nested
	 * walks share the query helper.
	 */
	public JSIndexNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSIndexQueryHelper fileService) {
		super(scope, project, doc, fileService);
	}
	
	@Override
	protected void addParameterTypes(JSIdentifierNode node) {
		IParseNode parent = node.getParent();
		IParseNode grandparent = (parent != null) ? parent.getParent() : null;

		if (grandparent != null && grandparent.getNodeType() == 70) {
			DocumentationBlock docs = ((JSNode) grandparent).getDocumentation();

			if (docs != null) {
				String name = node.getText();
				int index = node.getIndex();
				List<Tag> params = docs.getTags(TagType.PARAM);

				// The bound check avoids indexing past the tag list when a function has more
				// parameters than documented params.
				if (params != null && index < params.size()) {
					ParamTag param = (ParamTag) params.get(index);

					if (name.equals(param.getName())) {
						for (Type parameterType : param.getTypes()) {
							String type = parameterType.getName();

							// FIXME Check if we need to resolve this type reference to
							// another symbol/type
							type = JSTypeMapper.getInstance().getMappedType(type);

							// Each documented type is mapped before it is added, so a tag listing
							// several types yields several entries.
							addType(type);
						}
					}
				}

			} else {	// Check for contextual typing
				// With no documentation, the parameter type is taken from the call site only when
				// the great-grandparent has node type 58.
				IParseNode grandGrandParent = grandparent.getParent();
				if (grandGrandParent != null && grandGrandParent.getNodeType() == 58) {
					// This is a parameter of a non-jsdoc documented closure; take its type from the matching invocation argument.
					JSGroupNode groupNode = (JSGroupNode) grandGrandParent;
					processClosureArgument(groupNode, node);
				}
			}
		}
	}
	
	/**
	 * Uses the parameter's position in its own list as the index into the enclosing invocation's
	 * arguments, then visits that argument with this same inferrer so its types land in `_types`.
	 * Example: the closure's first parameter takes the types of the call's first argument.
	 */
	protected void processClosureArgument(JSGroupNode groupNode, JSIdentifierNode paramNode) { 
		if (groupNode == null) {
			return;
		}
			if (groupNode.getParent() instanceof JSInvokeNode) {
				JSInvokeNode ivkNode = (JSInvokeNode) groupNode.getParent();
				IParseNode parseArgs = ivkNode.getArguments();
				int paramIndex = paramNode.getParent().getChildIndex(paramNode);
				
				
			// Skips parameters with no matching argument, such as a two-parameter closure passed a
			// single argument.
			if (parseArgs.getChildCount() > paramIndex) {

				IParseNode targetArgs = parseArgs.getChild(paramIndex);

				if (targetArgs != null) {
					addTypes(targetArgs);
				}
			}
		 }
	}
	
	@Override
	protected void addType(String type) {
		if (StringUtil.isNotEmpty(type) && !_types.contains(type)) {
			_types.add(type);
		}
	}
	
	@Override
	protected void addTypes(IParseNode node) { 
		if (node instanceof JSNode) {
			((JSNode) node).accept(this);
		}
	}
	
	@Override
	protected void addTypes(List<String> types) {
		if (!CollectionsUtil.isEmpty(types)) {
			for (String type : types) {
				addType(type);
			}
		}
	}
	
	@Override
	public List<String> getTypes() {
		return _types;
	}
	
	@Override
	public List<String> getTypeNames(IParseNode node) { 
		return getTypeNames(node, _scope);
	}
	
	/**
	 * Visits the node with a new walker built for the given scope and returns that walker's list,
	 * so the caller's `_types` is untouched; anything that is not a `JSNode` yields an empty list.
	 */
	public List<String> getTypeNames(IParseNode node, JSScope scope) {
		if (node instanceof JSNode) {
			JSNodeTypeInferrer<String> walker = createNodeTypeInferrer(scope, getProject(), getDocument(), _queryHelper);
			walker.visit((JSNode) node);
			
			return walker.getTypes();
		}
		
		return Collections.emptyList();
	}
	
	@Override
	public String getGenericArrayType(String type) {
		return JSTypeUtil.createGenericArrayType(type);
	}
	
	@Override
	public void visit(JSConstructNode node) {
		IParseNode exprNode = node.getExpression();
		switch (exprNode.getNodeType()) {
			case 19:
			case 48:
				addType(exprNode.getText());
				break;
			default:
				List<String> typeNames = getTypeNames(exprNode);
				for (String typeName : typeNames) { 
					if (typeName.startsWith("Class<")) {
						addType(JSTypeUtil.getClassType(typeName));
					}
					else if (typeName.startsWith("Function<")) {
						addTypes(JSTypeUtil.getFunctionSignatureReturnTypeNames(typeName));
					}
				}
		}
	}
	
	@Override
	public void visit(JSThisNode node) {
		JSFunctionNode funcNode = ParseUtil.getContainerFunction(node);
		
		if (funcNode != null) {
			IParseNode funcNameNode = funcNode.getName();
			if (funcNameNode != null && !(funcNameNode instanceof JSEmptyNode)) {
				addType(funcNameNode.getText());
			}
			else {
				addType("Window");
			}
		}
		else {
			addType("Window");
		}
	}
	
	@Override
	public void visit(JSArrowFunctionNode node) {
		addType("Function");
	}
	
	@Override
	public void visit(JSFunctionNode node) {
		addType("Function");
		
		// Determine what this function returns
		JSScope scope = getActiveScope(node.getBody().getStartingOffset());
		List<String> returnTypes = new ArrayList<String>();

		for (JSReturnNode returnValue : node.getReturnNodes()) {
			IParseNode expression = returnValue.getExpression();
			
			if (expression.isEmpty()) {
				continue;
			}
			
			List<String> types = getTypeNames(expression, scope);
			
			if (CollectionsUtil.isEmpty(types)) {
				continue;
			}
			
			for (String type : types) { 
				returnTypes.add(type);
			}
		}
		
		if (!CollectionsUtil.isEmpty(returnTypes)) {
			addType(JSTypeUtil.toFunctionType(returnTypes));
		}
	}
	
	@Override
	public void visit(JSGetElementNode node) {
		IParseNode lhs = node.getLeftHandSide();		
		if (lhs instanceof JSNode) {
			for (String typeName : getTypeNames(lhs)) { 
				String typeString = JSTypeUtil.getArrayElementType(typeName);
			 	if (typeString != null) {
			 		addType(typeString);
			 	}
			 	else {
			 		addType("Object");
			 	}
			}
		}
	}
	
	@Override
	public void visit(JSGetPropertyNode node) {
		IParseNode lhs = node.getLeftHandSide();
		if (lhs instanceof JSNode) {
			IParseNode rhs = node.getRightHandSide();
			String memberName = rhs.getText();
			
			List<String> types = getTypeNames(lhs);
			
			if (CollectionsUtil.isEmpty(types)) {
			  	return;
			}
			
			for (String type : types) { 
				Collection<PropertyElement> properties = new ArrayList<>();
				
				if (StringUtil.isNotEmpty(type)) {
					String typeName = JSTypeMapper.getInstance().getMappedType(type);
					
					// $ and jQuery are oddities
					if (JSTypeConstants.FUNCTION_JQUERY.equals(typeName) && lhs instanceof JSIdentifierNode && ("$".equals(lhs.getText()) || "jQuery".equals(lhs.getText()))) {
						typeName = JSTypeConstants.CLASS_JQUERY;
					}
					
					properties.addAll(_queryHelper.getTypeMembers(getIndex(), typeName, memberName));
				}
						
				processProperties(node, memberName, properties);
			}
		}
	}

	/**
	 * Function members add `Function` when they declare no return types and a function type of
	 * their return types otherwise; other members add their own type names.
	 */
	protected void processProperties(JSGetPropertyNode node, String memberName, 
			Collection<PropertyElement> properties) {
		
		if (!CollectionsUtil.isEmpty(properties)) {
			for (PropertyElement property : properties) {
				if (property instanceof FunctionElement) {
					FunctionElement function = (FunctionElement) property;
					if (CollectionsUtil.isEmpty(function.getReturnTypeNames())) {
						addType("Function");
					}
					else {
						addType(JSTypeUtil.toFunctionType(function.getReturnTypeNames()));
					}
				} else {
					addTypes(property.getTypeNames());
				}
			}
		}
	}
	
	// Schedules indexing of the file unless the index already holds types from it
	private void indexUriJobs(String filePath) {
		URI fileuri = new File(filePath).toURI();
		List<TypeElement> typeElements = _queryHelper.getTypes(getIndex(), fileuri);
		if (typeElements.isEmpty()) {
			Set<URI> fileUris = new HashSet<URI>();
			fileUris.add(fileuri);
			IndexUrisJob nestedJob = new IndexUrisJob(getProject().getURI(), fileUris);
			nestedJob.setFilterNodeModules(false);
			nestedJob.schedule();
		}
	}
	
	

	/**
	 * Looks for the module's declaration under the install directory and indexes it if present;
	 * otherwise downloads it to that path first. On an I/O failure the created file is deleted,
	 * because the `exists()` check would otherwise treat an empty file as present on the next
	 * call.
	 */
	private void queryDts(String importModule) {
		String filePath = LanguageServer.installDir + "/plugins/ls/" + importModule + "/index.d.ts";
		File dtsFile = new File(filePath);
		if (dtsFile.exists()) {
			this.indexUriJobs(filePath);
		} else {
			// Module names containing '.' are not fetched
			if (importModule.contains(".")) { 
				return;
			}
			try {
				// Parent directories must exist before `createNewFile` and the output stream can
				// open the file.
				dtsFile.getParentFile().mkdirs();
				dtsFile.createNewFile();
				try (FileOutputStream out = new FileOutputStream(dtsFile)) {
				String fileContent = HttpUtil.doGet(githubUrlPrefix + importModule + "/index.d.ts");
				out.write(fileContent.getBytes());
				out.flush();
				}
					this.indexUriJobs(filePath);
			} catch (IOException e1) {
				dtsFile.delete();
				e1.printStackTrace();
			}
		}
	}
	@Override
	public void visit(JSImportDeclarationNode node) {
		JSNode from = node.getFromNode();
		String importModule = "";
		if (from == null) {
			// import 'node_modules';
			IParseNode child = node.getChild(0);
			if (child instanceof JSStringNode) {
				JSStringNode importModuleNode = (JSStringNode) child;
				importModule = importModuleNode.getString();
			}
		}

		// import { jQuery,xxx } from 'xxxx'
		if (from instanceof JSFromClauseNode) {
			JSFromClauseNode fromNode = (JSFromClauseNode) from;
			IParseNode value = fromNode.getFirstChild();
			if (value instanceof JSStringNode) {
				JSStringNode importModuleNode = (JSStringNode) value;
				importModule = importModuleNode.getString();
			}
		}
		// An import whose specifier is not a string literal leaves the name empty and adds
		// nothing.
		if (!importModule.isEmpty()) {

			if ("vue".equals(importModule.toLowerCase())) {
				this.addType("Vue");
			} else {
				// If the `node_modules` directory exists, only its own declaration file is used
				// and nothing is downloaded, even when `getDtsFile` finds none.
				File file = getProject().getFile("node_modules/" + importModule);
				// 存在node modules 文件夹
				if (file.exists() && file.isDirectory()) {
					String dtsFile = IndexManager.instance().getDtsFile(file);
					// 存在
					if (dtsFile != null) {
						this.indexUriJobs(dtsFile);
					}
				} else {
					this.queryDts(importModule);
				}
				
				// Example: for document `src/a.js` and import `./lib/b.js`, if the index makes the
				// resolved URI relative as `src/lib/b.js`, the added names are `src/lib/b.exports`
				// and `src/lib/b/index.exports`.
				URI resolved = getDocument().getURI().resolve(importModule);
				URI relative =  getProject().getIndex().getRelativeDocumentPath(resolved);
				String module =  Path.fromPortableString(relative.getPath()).removeFileExtension().toPortableString();
				this.addType(module + ".exports");
				
				this.addType(module + "/index.exports");
			}

		}

	}

	@Override
	public void visit(JSIdentifierNode node) {
		String name = node.getText();
		
		Collection<PropertyElement> properties = null;
	
		if (_scope != null && _scope.hasSymbol(name)) { 
			// "Local" symbol, grab actual type(s)
			IParseNode parent = node.getParent();
			
			if (parent != null && parent.getNodeType() == 69) {
				addParameterTypes(node);
			}
			else {
				// The cast holds because `createSymbolTypeInferrer` returns a
				// `JSIndexSymbolTypeInferrer`; a subclass that overrides it must keep that type or
				// this throws.
				JSIndexSymbolTypeInferrer symbolInferrer = (JSIndexSymbolTypeInferrer) createSymbolTypeInferrer(_scope, getProject(), getDocument());
				PropertyElement property = symbolInferrer.getSymbolPropertyElement(name);
				if (property == null) {
					properties = _queryHelper.getGlobals(getIndex(), getProject(), getFileName(), name);
				}
				else {
					properties = new ArrayList<>();
					properties.add(property);
				}
			}
		} else if ("window".equals(name)) {
			this.addType("Window");
		}		 
		else { 	
			// Try to find the variable otherwise resolve it
			JSScope localScope = ParseUtil.getScopeAtOffset(node, node.getStartingOffset());
			if (localScope != null && ! CollectionsUtil.isEmpty(localScope.getCachedProperty(name))) {
				properties = localScope.getCachedProperty(name);
			}
			else {
				properties = _queryHelper.getGlobals(getIndex(), getProject(), getFileName(), name);
				// Only non-empty results are cached, so unknown names are looked up in the index
				// again each time.
				if (localScope != null && !CollectionsUtil.isEmpty(properties)) {
					localScope.addCachedProperty(name, properties);
				}
			}
		}
		
		if (properties != null) { 
			for (PropertyElement property : properties) { 
				if (property instanceof FunctionElement) {
					addType("Function");
					
					FunctionElement function = (FunctionElement) property;

					for (String type : function.getSignatureTypes()) { 
						addType(type);
					}
				}
				else {
					addTypes(property.getTypeNames());
				}
			}
		}
	}
	
	@Override
	protected String getFileName() {
		return getDocument().getFileName();
	}
	
	@Override
	public void visit(JSInvokeNode node) {
		IParseNode child = node.getExpression();
		if (child instanceof JSNode) { 
			if ("require".equals(child.getText())) { 
				IParseNode firstArg = node.getArguments().getFirstChild();
				if (firstArg != null && firstArg instanceof JSStringNode) { 
					
					String requireModule = ((JSStringNode) firstArg).getString();

					if ("vue".equals(requireModule.toLowerCase())) {
						this.addType("Vue");
					} else {
						File file = getProject().getFile("node_modules/" + requireModule);
						// 存在node modules 文件夹
						if (file.exists() && file.isDirectory()) {
							String dtsFile = IndexManager.instance().getDtsFile(file);
							// 存在
							if (dtsFile != null) {
								this.indexUriJobs(dtsFile);
							}
						} else {
							this.queryDts(requireModule);
						}
					}
				}
			}
			List<String> types = getTypeNames(child);
			if (!CollectionsUtil.isEmpty(types)) {
				for (String typeName : types) { 
					// A type name that fails to parse is logged and skipped, so the remaining
					// names are still tried.
					try {
					 	List<Type> rTypes = JSTypeUtil.getFunction(typeName);
						if (CollectionsUtil.isNotEmpty(rTypes)) { 
							for (Type rType : rTypes) {
								if (rType instanceof FunctionType) { 
									FunctionType funcType = (FunctionType) rType;
									if (!CollectionsUtil.isEmpty(funcType.getReturnTypes())) {
										for (Type rtnType : funcType.getReturnTypes()) {
											addType(rtnType.getName());
										}
									}
								}
									
							}
						}
					}
					catch (Exception e) {
						IdeLog.logError(null, e);
					}
				}
			}
			else {
				// If the callee has no types, `Object` is added when the parent has node type 48,
				// or node type 1 with this call at index 1.
				IParseNode parent = node.getParent();
				if (parent != null) {
					switch (parent.getNodeType()) {
						case 1:
							if( node.getIndex() == 1) {
								addType("Object");
							}
							break;
						case 48:
							addType("Object");
							break;
					}
				}
			}
		}
	}
	
	@Override
	public void visit(JSObjectNode node) {
		addType("ObjectLiteral");
	}

	@Override
	public List<String> getArgumentTypes(JSInvokeNode ivkNode, int index, JSScope scope) { 
		return Collections.emptyList();
	}
	
	@Override
	public List<String> getTypeNames() {
		return CollectionsUtil.getListValue(_types);
	}
	
	@Override
	public List<String> getTypes(IParseNode node, JSScope scope) {	
		if (node instanceof JSNode) {
			JSNodeTypeInferrer<String> walker = createNodeTypeInferrer(scope, getProject(), getDocument(), _queryHelper);
			walker.visit((JSNode) node);
			return walker.getTypes();
		}
		
		return Collections.emptyList();
	}
	
	@Override
	protected JSNodeTypeInferrer<String> createNodeTypeInferrer(JSScope scope, Project project, TextDocument doc, JSIndexQueryHelper queryHelper) { 
		return new JSIndexNodeTypeInferrer(scope, project, doc, queryHelper);
	}

	@Override
	protected String getGenericType(String typeName) {
		return typeName;
	}

	@Override
	protected String getTypeName(String type) {
		return type;
	}

	@Override
	protected JSSymbolTypeInferrer<String> createSymbolTypeInferrer(JSScope localScope, Project project,
			TextDocument doc) {
		// Returns the index-backed symbol inferrer that `visit(JSIdentifierNode)` casts to.
		return new JSIndexSymbolTypeInferrer(localScope, project, doc);
	}

	@Override
	public Collection<String> getFunctionTypes(JSInvokeNode iNode, JSScope scope) {
		return Arrays.asList("Function");
	}

}
