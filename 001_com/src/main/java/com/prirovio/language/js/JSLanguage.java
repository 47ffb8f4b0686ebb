/*
 * Supplies JavaScript and JSON language services. Construction registers the instance as indexing
 * participant for five extensions and starts the metadata job, at most once per process through a
 * shared static loader. Factory methods pick the content processor, indexing participant and
 * hyperlink detector. createAST and getOutlineItems parse with JSX enabled, and the outline is
 * built from global-scope symbols by the recursive createItem, which marks each symbol visited so
 * it appears only once.
 */
package com.prirovio.language.js;

import com.prirovio.language.Completion;
import com.prirovio.language.IContentProcessor;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.TextDocument;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.JSMetadataLoader;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.index.DtsFileIndexingParticipant;
import io.dcloud.editor.js.contentassist.index.JSFileIndexingParticipant;
import io.dcloud.editor.js.contentassist.index.SDocMLFileIndexingParticipant;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSArrowParametersNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.IndexManager;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class JSLanguage implements ILanguage {

	public static final String LANG_JS = "source.js";//$NON-NLS-1$
	
	public JSLanguage(){
		init();
	}
	
	private void init(){
		IndexManager.instance().registerIndexingParticipant("js", this);
		IndexManager.instance().registerIndexingParticipant("ts", this);
		IndexManager.instance().registerIndexingParticipant("sdocml", this);
		IndexManager.instance().registerIndexingParticipant("njs", this);
		IndexManager.instance().registerIndexingParticipant("json", this);
		loadMetadata();
	}
	
	/**
	 * Shared by every instance; it stays null until the first loadMetadata and is only assigned
	 * inside the synchronized method.
	 */
	static JSMetadataLoader jsMetadataLoader = null;
	
	/**
	 * Synchronized so that concurrent constructions create a single loader; every later call
	 * returns at once.
	 */
	private static synchronized void loadMetadata(){
		if(jsMetadataLoader != null){
			return;
		}
		IndexManager manager = IndexManager.instance();
		if(manager.hasJavascriptMetadata()){
		}
		jsMetadataLoader = new JSMetadataLoader();
		// The job is scheduled only when existsSameJobs reports no matching job.
		if(!jsMetadataLoader.existsSameJobs()){
			jsMetadataLoader.schedule();
		}
	}
	
	@Override
	public IContentProcessor getContentProcessor(String scope) {
		// Only the exact scope "source.json" gets the JSON processor; any other scope, null
		// included, gets the JavaScript one.
		if("source.json".equals(scope)) {
			return new JSONContentProcessor();
		}
		return new JSContentProcessor();
	}

	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String fileName) {
		if(fileName.endsWith(".sdocml")){
			return new SDocMLFileIndexingParticipant();
		}
		if(fileName.endsWith(".d.ts")){
			return new DtsFileIndexingParticipant();
		}
		if("pages.json".equals(fileName)){
			return new PagesIndexingParticipant();
		}
		if(fileName.endsWith(".json")){
			return null;
		}
		return new JSFileIndexingParticipant();
	}

	/**
	 * Blocks the caller until the metadata job ends, then reads the cached completions. The scope
	 * argument is not used. On interrupt the stack trace is printed and the cache is read anyway,
	 * possibly before loading has finished.
	 */
	public static ICompletionProposal[] loadMetadataCompletions(String scope){
		if(jsMetadataLoader == null){
			loadMetadata();
		}
		if(jsMetadataLoader != null){
			try {
				jsMetadataLoader.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return JSIndexQueryHelper.getAllCachedMetadataCompletions();
	}
	
	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		return new JSHyperlinkDetector();
	}
	
	@Override
	public IParseRootNode createAST(String contents) {
		JSParseState parseState = new JSParseState(contents);
		parseState.setEnableJsx(true);
		try {
			IParseRootNode result = new JSParser().parse(parseState).getRootNode();
			return result;
		} catch (Exception e) {
			IdeLog.logError(e);
		}
		return null;
	}
	

	@Override
	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document,IRange range) {
		List<LanguageServer.OutlineItem> items = new ArrayList<LanguageServer.OutlineItem>();
		// Parsing starts at the range's start offset so node offsets line up with document
		// positions; a null range means offset 0.
		int startOffset = range == null ? 0 : range.getStartingOffset();
		JSParseState parseState = new JSParseState(document.get(),startOffset,false,false);
		parseState.setEnableJsx(true);
		try {
			IParseRootNode root = new JSParser().parse(parseState).getRootNode();
			if(root instanceof JSParseRootNode){
				JSParseRootNode jsroot = (JSParseRootNode) root;
				JSScope scope = jsroot.getGlobals();
				if(scope != null){
					List<String> symbolNames = scope.getLocalSymbolNames();
					if(!symbolNames.isEmpty()){
						for (String localSymbol : symbolNames) {
							// The "this" and "window" globals are flattened: their properties
							// become top-level items and the symbol itself is not listed.
							if("this".equals(localSymbol) || "window".equals(localSymbol)){
								JSPropertyCollection symbol = scope.getLocalSymbol(localSymbol);
								if(symbol.hasProperties()){
									for (String propName : symbol.getPropertyNames()) {
										LanguageServer.OutlineItem item = createItem(propName,symbol.getProperty(propName));
										if(item != null){
											items.add(item);
										}
									}
								}
							}else{
								JSPropertyCollection symbol = scope.getLocalSymbol(localSymbol);
								LanguageServer.OutlineItem item = createItem(localSymbol,symbol);
								if(item != null){
									items.add(item);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and the items gathered so far are returned.
			IdeLog.logError(e);
		}
		return items;
	}
	
	/**
	 * Returns null for a symbol already visited, which ends recursion through shared or cyclic
	 * property graphs and keeps each symbol to a single appearance in the outline. The flag is
	 * never cleared, but each outline call works on a freshly parsed tree.
	 */
	private LanguageServer.OutlineItem createItem(String localSymbol,JSPropertyCollection symbol){
		if(symbol.isVisited()){
			return null;
		}
		symbol.setVisited(true);
		LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
		item.name = localSymbol;
		// Offsets and type come from the first value only; a symbol with no values keeps the
		// item's default offsets and type.
		if(!symbol.getValues().isEmpty()){
			JSNode value = symbol.getValues().get(0);
			// The selection range covers just the name, while the body range covers the enclosing
			// assignment, declaration, pair or function.
			IRange sel_range = getRange(value);
			item.startoffset = sel_range.getStartingOffset();
			item.endoffset = sel_range.getEndingOffset();
			IRange range = getBodyRange(value);
			item.range_start = range.getStartingOffset();
			item.range_end = range.getEndingOffset();
			item.type = getType(value);
			// Every value is scanned. A function value appends its parameter list to the name, so
			// "foo" bound to function(a,b) becomes "foo(a,b)"; a symbol with two function values
			// gets two suffixes.
			for (JSNode val : symbol.getValues()) {
				if(val instanceof JSFunctionNode){
					JSFunctionNode fnNode = (JSFunctionNode) val;
					JSParametersNode params = (JSParametersNode) fnNode.getParameters();
					List<String> paramNames = new ArrayList<String>();
					for (IParseNode param : params) {
						paramNames.add(param.getText());
					}
					item.name += "(" + StringUtil.join(",",paramNames) + ")";
					
					// The function's own scope is taken at its body start. Parameters are skipped,
					// and properties assigned to "this" inside the function become children of the
					// item.
					JSScope fnScope = ParseUtil.getScopeAtOffset(val, ((JSFunctionNode) val).getBody().getStartingOffset());
					if(fnScope != null){
						List<String> symbolNames = fnScope.getLocalSymbolNames();
						if(!symbolNames.isEmpty()){
							for (String local : symbolNames) {
								if(paramNames.contains(local)){
									continue;
								}
								JSPropertyCollection s = fnScope.getLocalSymbol(local);
								if("this".equals(local)){
									for (String prop : s.getPropertyNames()) {
										item.addChild(createItem(prop,s.getProperty(prop)));
									}
								}else{
									item.addChild(createItem(local,s));
								}
							}
						}
					}
				}else if(val instanceof JSClassNode){
					JSClassNode clzNode =(JSClassNode) val;
					Collection<JSMethodNode> methods = clzNode.getMethods();
					if(methods != null){
						for (JSMethodNode method : methods) {
							// Each method is wrapped in a new, unvisited property collection so
							// createItem can build its child item like any other symbol.
							JSPropertyCollection prop = new JSPropertyCollection();
							prop.setName(method.getMethodName());
							prop.addValue(method);
							item.addChild(createItem(prop.getName(),prop));
						}
					}
				}else if(val instanceof JSArrowFunctionNode){
				
					JSArrowFunctionNode arrowFn = (JSArrowFunctionNode) val;
					JSNode arrowParams = arrowFn.getParameters();
					// Only a JSArrowParametersNode adds a suffix; other parameter node shapes
					// leave the name unchanged.
					if(arrowParams != null && arrowParams instanceof JSArrowParametersNode){
						
						JSArrowParametersNode  params = (JSArrowParametersNode) arrowParams;
						List<String> paramNames = new ArrayList<String>();
						for (IParseNode param : params) {
							paramNames.add(param.getText());
						}
						item.name += "(" + StringUtil.join(",",paramNames) + ")";
					}
				}
			}
		}
		// Property children are added after the children built from the values.
		if(symbol.hasProperties()){
			List<String> properties = symbol.getPropertyNames();
			for (String prop : properties) {
				JSPropertyCollection property = symbol.getProperty(prop);
				item.addChild(createItem(prop,property));
			}
		}
		return item;
	}
	
	/**
	 * Returns the parent node itself as the range, since these nodes implement IRange, so the
	 * range spans the whole statement or pair. A null value gives (-1,-1), and other nodes fall
	 * back to their own start and end.
	 */
	private IRange getBodyRange(JSNode value){
		if(value == null ){
			return new Range(-1,-1);
		}
		if(value.getParent() instanceof JSAssignmentNode){
			JSAssignmentNode assign = (JSAssignmentNode) value.getParent();
			return assign ;
		}else if(value.getParent() instanceof JSDeclarationNode){
			JSDeclarationNode declar = (JSDeclarationNode) value.getParent();
			return declar ;
		}else if(value.getParent() instanceof JSNameValuePairNode){
			JSNameValuePairNode nv = (JSNameValuePairNode) value.getParent();
			return nv;
		}else if(value.getParent() instanceof JSExportDeclarationNode){
			return value.getParent();
		}else if(value instanceof JSFunctionNode){
			JSFunctionNode fn = (JSFunctionNode) value;
			return fn ;
		}
		return new Range(value.getStart(),value.getEnd());
	}
	
	/**
	 * Tests run in order: strings first, then functions and arrow functions, then values under an
	 * export declaration (KEYWORD); anything else is ATTRIBUTE.
	 */
	private Completion.Type getType(JSNode value){
		if(value instanceof JSStringNode){
			return Completion.Type.STRING;
		}else if(value instanceof JSFunctionNode || value instanceof JSArrowFunctionNode){
			return Completion.Type.FUNCTION;
		}else if(value.getParent() instanceof JSExportDeclarationNode){
			return Completion.Type.KEYWORD;
		}
		return Completion.Type.ATTRIBUTE;
	}
	
	/**
	 * Mirrors getBodyRange but picks the name part: the assignment's left side, the declared
	 * identifier, the pair's name or the function's name. Unlike getBodyRange, export parents get
	 * no special case.
	 */
	private IRange getRange(JSNode value){
		if(value == null ){
			return new Range(-1,-1);
		}
		if(value.getParent() instanceof JSAssignmentNode){
			JSAssignmentNode assign = (JSAssignmentNode) value.getParent();
			return assign.getLeftHandSide();
		}else if(value.getParent() instanceof JSDeclarationNode){
			JSDeclarationNode declar = (JSDeclarationNode) value.getParent();
			return declar.getIdentifier();
		}else if(value.getParent() instanceof JSNameValuePairNode){
			JSNameValuePairNode nv = (JSNameValuePairNode) value.getParent();
			return nv.getName();
		}else if(value instanceof JSFunctionNode){
			JSFunctionNode fn = (JSFunctionNode) value;
			return fn.getName();
		}
		return new Range(value.getStart(),value.getEnd());
	}
	
}
