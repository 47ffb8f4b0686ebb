/*
 * Resolves go-to-definition requests at a caret offset in an HTML or Vue-style document and
 * returns Definition arrays with document-absolute source ranges. gotoDefinitions makes sure the
 * document is partitioned, then branches on the partition type at the offset. Script partitions
 * are parsed and handed to the shared JS detector. Style partitions try a language-specific
 * detector chosen by the style tag's lang attribute, then CSS id lookup, then Vue v-bind
 * expressions. Other partitions try tag and component lookup, then database attributes matched by
 * regex on the caret's line, then inline event handlers, falling back to the CSS detector.
 */
package com.prirovio.language.html;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.utils.FileUtil;
import com.prirovio.core.utils.RegularUtils;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.css.CSSHyperlinkDetector;
import com.prirovio.language.js.JSHyperlinkDetector;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.ResponseMessageFuture;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.css.contentassist.LocationType;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.js.contentassist.index.JSIndexReader;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.IParseState;
import io.dcloud.parsing.ParseResult;
import io.dcloud.parsing.ParserPoolFactory;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

/**
 * This class supports hyperlink detection in an HTML document opened in an editor. The hyperlink regions can be found
 * in HTML indexes. It depends upon an HTML parser for its work.
 * 
 */
public class HTMLHyperlinkDetector implements IHyperlinkDetector
{

	/**
	 * Shared by every instance; used both for script blocks and for inline event-handler code.
	 */
	static JSHyperlinkDetector jsDetector = new JSHyperlinkDetector();
	static CSSHyperlinkDetector cssDetector = new CSSHyperlinkDetector();
	
	/**
	 * Group 1 is the handler attribute name and group 2 the quoted value; gotoDefinitions asks for
	 * group 2, so its regions cover only the value, relative to the line start.
	 */
	public final static String JS_EVENT_PATTERN ="[\\s]+(on[a-zA-Z]+)[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s=:;_a-zA-Z0-9-]*)[\"']";
	
	/**
	 * Removed from a handler value so only the code after it is parsed.
	 */
	private static final String JS_EVENT_PREFIX="javascript:";
	
	/**
	 * These patterns need whitespace before the attribute name, and group 1 is the quoted value;
	 * unlike the event pattern they do not accept '=', ':' or ';' inside it.
	 */
	public final static String DB_COLLECTION_PATTERN ="[\\s]+collection[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s_a-zA-Z0-9-]*)[\"']";
	
	public final static String DB_ACTION_PATTERN ="[\\s]+action[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s_a-zA-Z0-9-]*)[\"']";
	
	public final static String DB_FIELD_PATTERN ="[\\s]+field[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s_a-zA-Z0-9-]*)[\"']";
	
	public final static String DB_WHERE_PATTERN ="[\\s]+where[\\s]*=[\\s]*[\"']([\\{\\}'(,)\\.\\s_a-zA-Z0-9-]*)[\"']";
	
	/**
	 * Passed to detectDBStringDefinitions to choose between schema lookup and action lookup.
	 */
	private static final String DB_COLLECTION = "collection"; 
	private static final String DB_ACTION = "action"; 
	private static final String DB_FIELD = "field";
	
	private static final String DB_GROUP = "group";
	
	private static final String DB_WHERE = "where";
	
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project){
		Definition[] result = null;

		IDocument document = doc.asJFaceDocument();

		// Partition types such as "__js_" and "__css_" only exist once an HTML partitioner is
		// connected, so this must run before getPartition.
		if (document.getDocumentPartitioner() == null)
		{
			(new HTMLDocumentProvider()).connect(document);
		}

		try {
		ITypedRegion region = document.getPartition(offset);
		if (region.getType().startsWith("__js_")) {
			return detectJavaScript(doc, offset, project, document);
		}
		if (region.getType().startsWith("__css_")) {
			// TODO 判断是文件的style
			IRange range = HTMLContentProcessor.getActiveScriptRange(document, offset);
			
			try {
				// The partition just before the block is its opening tag; appending a closing tag
				// makes a small document parsed only to read the lang attribute.
				ITypedRegion prevRegion = document.getPartition(range.getStartingOffset() - 1);
				if (prevRegion != null && prevRegion.getType().equals("__html_style")) { //$NON-NLS-1$
					// 获取style node
					String styleTag = document.get(prevRegion.getOffset(), prevRegion.getLength()) + "</style>";
					HTMLParser nestParser = new HTMLParser();
					IParseState parseState = new HTMLParseState(styleTag);
					ParseResult parseResult = nestParser.parse(parseState);
					if (parseResult != null) {
						IParseRootNode tagroot = parseResult.getRootNode();
						HTMLParseRootNode htmltag = (HTMLParseRootNode) tagroot;
						// Child 0 of that tiny parse is the style element itself.
						HTMLElementNode tagNode = (HTMLElementNode) htmltag.getChild(0);
						String lang = tagNode.getAttributeValue("lang");
						if (lang != null) {							
							IHyperlinkDetector detector = null;
							String scope = doc.getScope();
							// Only less, scss and stylus get a dedicated detector; any other lang
							// value falls through to the generic CSS lookups below.
							if ("less".equals(lang)) {
								scope = "source.css.less";
								detector = LanguageServer.getLanguage(scope).getHyperlinkDetector("source.css.less");
							} else if ("scss".equals(lang)) {
								scope = "source.css.scss";
								detector = LanguageServer.getLanguage(scope).getHyperlinkDetector("source.css.scss");
							} else if ("stylus".equals(lang)) {
								scope = "source.stylus";
								detector = LanguageServer.getLanguage("source.stylus").getHyperlinkDetector("source.stylus");
							}
							if (detector != null) {
								// The sub-document holds only the style block, so the offset is
								// made relative to the block start.
								TextDocument subDoc = doc.sub(range, scope);
								subDoc.setLangId(lang);
								Definition[] defs = detector.gotoDefinitions(
										subDoc, offset-range.getStartingOffset(), project);
								if (defs != null && defs.length > 0) {
									// fix defs
									for (Definition def : defs) {
										// Definitions that point back into this same file come
										// back in block-relative offsets; adding the block start
										// maps them to the full document. With the block at 500, a
										// startOffset of 12 becomes 512. Negative offsets mark
										// unset values and are left alone.
										def.filePath = FileUtil.ajust(def.filePath);
										File targetFile = new File(def.filePath);
										File selfFile = new File(doc.getURI());
										if (targetFile.compareTo(selfFile) == 0) {
											if (def.targetStartOffset >= 0) {
												def.targetStartOffset += range.getStartingOffset();
												def.targetEndOffset += range.getStartingOffset();
											}
											if (def.startOffset >= 0) {
												def.startOffset += range.getStartingOffset();
												def.endOffset += range.getStartingOffset();
											}
										}
									}
								}
								// Returned even when null or empty, so the id and v-bind lookups
								// are skipped once a lang detector was found.
								return defs;
							}
						}
					}
				}
			}catch(Exception e){
				// Any failure on the lang path is printed and the generic CSS lookups below still
				// run.
				System.err.println(e.getMessage());
			}
			
			// Id definitions
			Definition[] idDefs = cssDetector.gotoIdDefinitions(doc, offset, project);
			if (idDefs != null && idDefs.length != 0) {
				return idDefs;
			}
			
			// Vue style v-bind 例如 color:v-bind(var)
			CSSContentProcessor cssProcessor = new CSSContentProcessor();
			cssProcessor.init(doc, project);
			cssProcessor.setActiveStyleRange(range);
			ILexemeProvider<CSSTokenType> lexemeProvider = cssProcessor.createLexemeProvider(document, offset);
			LocationType locationType = cssProcessor.getLocationTypeByLexeme(offset, lexemeProvider);
			// Handles color:v-bind(x): the caret lexeme is the argument, including its surrounding
			// characters.
			if (locationType == LocationType.INSIDE_ARG && lexemeProvider != null) {
				Lexeme<CSSTokenType> prevLexeme = lexemeProvider.getPreviousLexeme(offset);
				if (cssProcessor.getCurrentLexeme() != null && prevLexeme != null
						&& "v-bind".equals(prevLexeme.getText())) {
					// The first and last characters are cut off. Example: lexeme "('color')" at 40
					// gives "'color'" starting at 41; the quote check below then gives "color"
					// starting at 42.
					String template_expr = cssProcessor.getCurrentLexeme().getText().substring(1, cssProcessor.getCurrentLexeme().getLength() - 1);
		    		int startingOffset = cssProcessor.getCurrentLexeme().getStartingOffset() + 1;
		    		if ((template_expr.startsWith("\"") && template_expr.endsWith("\"")) ||
		    				(template_expr.startsWith("'") && template_expr.endsWith("'"))) {
		    			template_expr = template_expr.substring(1, template_expr.length() - 1);
		    			startingOffset++;
		    		}
					VueHyperlinkDetector vueDetector = new VueHyperlinkDetector();
					// The end is inclusive: "color" at 42 gives 42..46.
					IRange exprRange = new Range(startingOffset,
							startingOffset + template_expr.length() - 1);
					return vueDetector.gotoTemplateExprDefinitions(doc, exprRange, offset, project);
				}
			}
			// idDefs is null or empty here.
			return idDefs;
		} else {
			// Tag and component names take priority over the attribute-based lookups.
			Definition [] tagDefs = detectTagDefinitions(region, offset, project, doc, document);
			if (tagDefs != null && tagDefs.length > 0) {
				return tagDefs;
			}
			try {
				// Attributes are matched on the caret's line only, so a value split across lines
				// is not found.
				IRegion lineRegion = document.getLineInformationOfOffset(offset);
				String line = doc.get(lineRegion.getOffset(),lineRegion.getLength());
				int lineOffset = offset - lineRegion.getOffset();
				// This stays null when the line has no collection attribute; detectDBFieldDefinitions
				// then finds no schema.
				IRegion collectionRegion = null;
				// Only the first match of each attribute is checked. The hit test excludes the
				// position just before the value: a value at line offset 20 with length 5 is hit
				// for caret line offsets 21 through 25.
				IRegion [] collectionRegions = RegularUtils.matchs(DB_COLLECTION_PATTERN, line, 1);
				if(collectionRegions.length > 0){
					collectionRegion = collectionRegions[0];
					if(lineOffset > collectionRegion.getOffset() && 
							lineOffset <= (collectionRegion.getOffset()+collectionRegion.getLength())  ){
						return detectDBStringDefinitions(project,collectionRegion,lineRegion,offset,line,DB_COLLECTION);
					}
				}
				
				IRegion [] actionRegions = RegularUtils.matchs(DB_ACTION_PATTERN, line, 1);
				if(actionRegions.length > 0){
					IRegion actionRegion = actionRegions[0];
					if(lineOffset > actionRegion.getOffset() && 
							lineOffset <= (actionRegion.getOffset()+actionRegion.getLength())  ){
						return detectDBStringDefinitions(project,actionRegion,lineRegion,offset,line,DB_ACTION);
					}
				}
				
				// Field and where values can only resolve if a collection attribute was found on
				// the same line.
				IRegion [] fieldRegions = RegularUtils.matchs(DB_FIELD_PATTERN, line, 1);
				IRegion [] whereRegions = RegularUtils.matchs(DB_WHERE_PATTERN, line, 1);
				if(fieldRegions.length > 0 || whereRegions.length > 0){
					if(fieldRegions.length > 0){
						IRegion fieldRegion = fieldRegions[0];
						if(lineOffset > fieldRegion.getOffset() && 
								lineOffset <= (fieldRegion.getOffset()+fieldRegion.getLength())  ){
							return detectDBFieldDefinitions(project,fieldRegion,lineRegion,offset,line,collectionRegion);
						}
					}
					
					if(whereRegions.length > 0){
						IRegion whereRegion = whereRegions[0];
						if(lineOffset > whereRegion.getOffset() && 
								lineOffset <= (whereRegion.getOffset()+whereRegion.getLength())  ){
							return detectDBFieldDefinitions(project,whereRegion,lineRegion,offset,line,collectionRegion);
						}
					}
				}
				
				
				
				// Unlike the DB checks, the handler hit test is inclusive at both ends, and every
				// match on the line is tried.
				IRegion [] regions = RegularUtils.matchs(JS_EVENT_PATTERN, line, 2);
				if(regions!=null && regions.length!=0){
					IRegion targetRegion = null;
					for(IRegion r:regions){
						if(r.getOffset() <= lineOffset && (r.getOffset()+r.getLength()) >= lineOffset){
							targetRegion = r;
							break;
						}
					}
					if(targetRegion!=null){
						String jsEventFuncName = line.substring(targetRegion.getOffset(),targetRegion.getOffset()+targetRegion.getLength());
						int start = targetRegion.getOffset();
						int length = targetRegion.getLength();
						// With the prefix stripped, start and length shift by its length so the
						// region still maps onto the code text.
						if(StringUtil.isNotEmpty(jsEventFuncName) && jsEventFuncName.startsWith(JS_EVENT_PREFIX)){
							jsEventFuncName = jsEventFuncName.replaceFirst(JS_EVENT_PREFIX, "");
							start+=JS_EVENT_PREFIX.length();
							length-=JS_EVENT_PREFIX.length();
						}
						 
						
						
					    // The region is absolute, and parsing with its offset as the base makes
					    // AST offsets match the document.
					    IRegion  range = new Region(lineRegion.getOffset()+start,length);
					    IParseNode ast = null;
					    try {
							ast = ParserPoolFactory.parse("com.aptana.contenttype.js",
									document.get(range.getOffset(), range.getLength()), range.getOffset()).getRootNode();
						} catch (Exception e) {
							e.printStackTrace();
						}
					    if (ast instanceof JSParseRootNode)
						{
					    	// The result is not returned here; it reaches the final return below.
					    	result = jsDetector.processAST(doc,project, (JSParseRootNode) ast, offset);
						}
					}else{
						// The line has handlers but the caret is outside all of them, so the CSS
						// detector decides.
						return cssDetector.gotoDefinitions(doc,offset,project);
					}
				}else{
					return cssDetector.gotoDefinitions(doc,offset,project);
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Splits the attribute value on commas, finds the name under the caret and looks it up as a
	 * schema or an action depending on type. Only the source range is filled in. Returns null when
	 * no name is hit or the lookup fails. Example: value "a, bb" at line offset 10 gives "a" a hit
	 * for caret 11..12 and source range lineStart+10..lineStart+11; "bb" is hit for 14..16 with
	 * range lineStart+13..lineStart+15.
	 */
	private Definition [] detectDBStringDefinitions(Project project,IRegion region,IRegion lineRegion,int offset,String line,String type){
		int lineOffset = offset - lineRegion.getOffset();
		ArrayList<Definition> defs = new ArrayList<>();
		int fromIndex = 0;
		int startOffset = region.getOffset();
		String strings = line.substring(region.getOffset(),region.getOffset()+region.getLength());
		String [] parts = strings.split(",");
		
		for(String part:parts){
			// The +1 here and the -1 when building offsets keep the caret test one position later
			// than the name's start; searching from fromIndex lets a repeated name resolve to its
			// later occurrence.
			int startIndex = strings.indexOf(part.trim(),fromIndex)+1;
			int endIndex = startIndex + part.trim().length();

			if((startOffset + startIndex) <= lineOffset && (startOffset + endIndex) >= lineOffset){
				Definition def = new Definition();
				// A collection name is looked up only as a schema, and an action name only as an
				// action.
				if(project.findSchema(part.trim()) != null && type.equals(DB_COLLECTION)){
					def.filePath = project.findSchema(part.trim());
				}else if(project.findAction(part.trim()) != null && type.equals(DB_ACTION)){
					def.filePath = project.findAction(part.trim());
				}
				
				if(def.filePath!=null){
					def.startOffset = startOffset + startIndex + lineRegion.getOffset()-1;
					def.endOffset = startOffset + endIndex + lineRegion.getOffset()-1;
					defs.add(def);
					return defs.toArray(new Definition[0]);
				}
			}
			fromIndex = endIndex;
		}
		return null;
	}
	
	/**
	 * Null when collectionRegion is null: without a collection there is no schema to look in.
	 * nodeOffset is the caret relative to the start of the attribute value, the same base as the
	 * start/end values in the parse result.
	 */
	private Definition [] detectDBFieldDefinitions(Project project,IRegion region,IRegion lineRegion,int offset,String line,IRegion collectionRegion){
		if(collectionRegion == null){
			return null;
		}
		// Example: line at 1000, value region at line offset 30, caret at 1035 gives nodeOffset 5.
		int nodeOffset = offset - lineRegion.getOffset() - region.getOffset();
		ArrayList<Definition> defs = new ArrayList<>();
		
		String strings = line.substring(region.getOffset(),region.getOffset()+region.getLength());
		String collections = line.substring(collectionRegion.getOffset(),collectionRegion.getOffset()+collectionRegion.getLength());
		
		// Schema file contents are prefixed with this so they parse as a variable declaration;
		// target offsets later subtract its length.
		String tempPrefix = "var temp = ";
		String value = "";
		int tokenStart = 0;
		
		// The raw value goes to the node connection as "textDocument/parseField", and get() blocks
		// until the reply arrives.
		IMsgConnection conn = LanguageServer.getNodeConnection();
	    Map<String, String> params = new HashMap<>();
	    params.put("source", strings);
	    ResponseMessageFuture respFuture = conn.request("textDocument/parseField", params);
	    ResponseMessage resp = respFuture.get();
	    
	    
	    // 分析字段表达式JSON
	    JsonParser parser = new JsonParser();
	    // The reply is read as JSON whose "body" entries each carry start, end and an expression
	    // with a type.
	    JsonObject object = parser.parse(resp.getResult().toString()).getAsJsonObject();
	    if(object.has("body")){
	    	JsonArray array = object.get("body").getAsJsonArray();
	    	for(int i = 0; i < array.size(); i++) {
	    		JsonObject objectNode = array.get(i).getAsJsonObject();
	    		int start = objectNode.get("start").getAsInt();
	    		int end = objectNode.get("end").getAsInt();
	    		// 获取当前光标命中的节点
	    		if(nodeOffset >= start && nodeOffset <= end) {
	    			// 获取当前节点的表达式节点
	    			JsonObject expressionObject = objectNode.get("expression").getAsJsonObject();
	    			String expressionType = expressionObject.get("type").getAsString();
	    			
	    			// A top-level identifier leaves tokenStart at 0, so its source range starts at
	    			// the value's first character.
	    			if("Identifier".equals(expressionType)) {
	    				// 如果表达式节点类型就是标识符，那么直接获取标识符的名称
	    				value = expressionObject.get("name").getAsString();
	    			}
	    			else {
	    				// 如果是调用表达式类型，那么迭代其中的子表达式节点
	    				while("CallExpression".equals(expressionType)) {
	    					// 拿到当前调用表达式节点的被调用表达式信息
	    					JsonObject calleeObject = expressionObject.get("callee").getAsJsonObject();
	    					// 拿到当前调用表达式节点的参数子表达式集合
	    					JsonArray argumentsArray = expressionObject.get("arguments").getAsJsonArray();

	    					int calleeStart = calleeObject.get("start").getAsInt();
	    					int calleeEnd = calleeObject.get("end").getAsInt();
	    					// Callee names are not treated as fields.
	    					if(nodeOffset >= calleeStart && nodeOffset <= calleeEnd) {
	    						// 如果当前光标在被调用表达式节点的范围内，那么不处理该表达式节点
	    						break;
	    					}
	    					else {
	    						boolean matched = false;
		    					// 否则，在参数集合中查找命中的节点
		    					for(int j = 0; j < argumentsArray.size(); j++) {
		    						JsonObject argumentObject = argumentsArray.get(j).getAsJsonObject();
		    						
		    						int argumentStart = argumentObject.get("start").getAsInt();
		    						int argumentEnd = argumentObject.get("end").getAsInt();
		    						if(nodeOffset >= argumentStart && nodeOffset <= argumentEnd) {
		    							matched = true;
		    							// 获取子表达式的类型，并且如果是调用表达式节点类型则继续迭代
		    							expressionType = argumentObject.get("type").getAsString();
		    							if("Identifier".equals(expressionType)) {
					        				// 如果表达式节点类型就是标识符，那么直接获取标识符的名称
					        				tokenStart = argumentStart;
					        				value = argumentObject.get("name").getAsString();
					        				break;
					        			}
		    							expressionObject = argumentObject;
		    							break;
		    						}
		    					}
		    					// 没有命中任何参数节点时停止迭代
		    					if(!matched) {
		    						break;
		    					}
	    					}
	    				}
	    			}
	    		}
	    	}
	    }

		// An empty value means the caret hit no field name, so null is returned.
		if(!value.isEmpty()){
			// Each named collection is tried in order; the first schema with a matching property
			// wins.
			String [] collectionNames = collections.split(",");
			IParseRootNode ast = null;
			String contents = "";
			for(String collection:collectionNames){
				// Schema files are read as UTF-8, and read or parse failures are printed.
				File collectionFile = project.findSchemaByName(collection.trim());
				try {
					contents = FileUtils.readFileToString(collectionFile,"UTF-8");
					contents = tempPrefix + contents;
				
					JSParseState parseState = new JSParseState(contents);
					try {
						ast = ParserPoolFactory.parse("com.aptana.contenttype.js", parseState)
								.getRootNode();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(ast!=null){
					// The first statement's first child is taken as the declaration, its child 1
					// as the object literal, and the "properties" entry as the object whose keys
					// are field names.
					IParseNode declareNode = ast.getChild(0).getChild(0);
					if(declareNode instanceof JSDeclarationNode){
						IParseNode objectNode = declareNode.getChild(1);
						if(objectNode instanceof JSObjectNode){
							for (IParseNode childNode : objectNode.getChildren()){
								if(childNode instanceof JSNameValuePairNode ){
									JSNameValuePairNode nameValuePairNode = (JSNameValuePairNode)childNode;
									IParseNode nameNode = nameValuePairNode.getName();
									// The cast assumes every key is a string literal node.
									if(((JSStringNode)nameNode).getString().equals("properties")){
										IParseNode valueNode = nameValuePairNode.getValue();
										
										if(valueNode instanceof JSObjectNode){
											for (IParseNode propertyNode : valueNode.getChildren()){
												if(propertyNode instanceof JSNameValuePairNode ){
													IParseNode targetNode = ((JSNameValuePairNode)propertyNode).getName();
													if(((JSStringNode)targetNode).getString().equals(value)){
														Definition def = new Definition();
														def.filePath = collectionFile.getAbsolutePath();
														// Source range on the field name in this document;
														// target range in the schema file, corrected for the
														// prefix.
														def.startOffset = lineRegion.getOffset() + region.getOffset() + tokenStart;
														def.endOffset = def.startOffset + value.length();
														def.targetStartOffset = targetNode.getStartingOffset() - tempPrefix.length();
														def.targetEndOffset = targetNode.getEndingOffset() - tempPrefix.length();
														
														defs.add(def);
														return defs.toArray(new Definition[0]);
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
			}
		}
		return null;
	}

	/**
	 * Finds the tag name under the caret in an opening or closing tag. It resolves the name first
	 * against Vue components in this file, then through easycom aliases and the HTML index.
	 * Returns null when the caret is not on a name or nothing matches.
	 */
	protected Definition [] detectTagDefinitions(ITypedRegion region, int offset, Project project,
			TextDocument doc, IDocument document) throws BadLocationException {
		String tagName = "";
		int startOffset = -1;
		int endOffset = -1;
		// Example: "<view class='a'>" at 100 has its first blank at index 5, giving tagName "view"
		// over 101..105. Without a blank, as in "<view>", both angle brackets are stripped.
		if ("__html_tag".equals(region.getType())) {
			tagName = document.get(region.getOffset(), region.getLength());
			// The name ends at the first blank, a line break or a tab as well as a space.
			int spaceIndex = tagName.replaceAll("\\s", " ").indexOf(" ");
			if (spaceIndex == -1) {
				tagName = tagName.substring(1, tagName.length() - 1);
				startOffset = region.getOffset() + 1;
				endOffset = startOffset + tagName.length();
			} else {
				tagName = tagName.substring(1, spaceIndex);
				startOffset = region.getOffset() + 1;
				endOffset = startOffset + tagName.length();
			}
		} else if ("__html_tag_close".equals(region.getType())) {
			tagName = document.get(region.getOffset(), region.getLength());
			tagName = tagName.replace("</", "").replace(">", "").trim();
			// Example: "</view>" at 200, length 7, gives 202..206, skipping "</" and ">".
			startOffset = region.getOffset() + 2;
			endOffset = region.getOffset() + region.getLength() - 1;
		}
		// The position just before the name's first character does not count as a hit.
		if (startOffset < offset && endOffset >= offset) {
			List<Definition> defs = new ArrayList<>();
			// Vue component
			VuePage page = VuePage.parse(project, doc);
			if (page != null) {
				VueInstance vue = page.getVueInstance();
				Collection<String> comps = vue.getComponents();
				for (String comp : comps) {
					// Registered component names are converted before comparing with the tag as
					// written.
					if (tagName.equals(VueInstance.convertComponentName(comp))) {
						IParseNode compNode = vue.getComponentNode(comp);
						if (compNode != null) {
							Definition d = new Definition();
							d.startOffset = startOffset;
							d.endOffset = endOffset;
							// Component definitions point back into this same file, at the
							// component's node.
							d.filePath = FileUtil.ajust(doc.getURI().toString());
							d.targetStartOffset = compNode.getStartingOffset();
							d.targetEndOffset = compNode.getEndingOffset();
							defs.add(d);
						}
					}
				}
				if (!defs.isEmpty()) {
					return defs.toArray(new Definition[0]);
				}
			}
			// easycom组件跳转
			HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(project,doc);
			JSIndexReader reader = new JSIndexReader();
			Map<String, String> easycoms = reader.getEasycoms(project.getIndex(), false);
			if(easycoms.containsKey(tagName)){
				// An easycom alias replaces the tag name before the index lookup.
				tagName = easycoms.get(tagName);
			}
			ElementElement ee = queryHelper.getElement(project.getIndex(), tagName);
			if (ee != null) {
				List<String> files = ee.getDocuments();
				if(CollectionsUtil.isNotEmpty(files)){
					for (String file : files) {
						Definition d = new Definition();
						d.startOffset = startOffset;
						d.endOffset = endOffset;
						d.filePath = FileUtil.ajust(file);
						// No target offsets are known; searchText is a regex that lets the
						// consumer find the default export in the target file.
						d.targetStartOffset = -1;
						d.targetEndOffset = -1;
						d.searchText = "export[\\s]+default[\\s]*{";
						defs.add(d);
					}
					return defs.toArray(new Definition[0]);
				}
			}
		}
		return null;
	}

	/**
	 * Parses only the active script block, with its start as the base offset so AST positions are
	 * document-absolute. Marks the root as a single-file component when the document is Vue.
	 * Returns null if parsing fails.
	 */
	protected Definition [] detectJavaScript(TextDocument doc, int offset, Project project, IDocument document)
			throws BadLocationException {
		IRange range = HTMLContentProcessor.getActiveScriptRange(document, offset);
		IParseNode ast = null;
		try {
			ast = ParserPoolFactory.parse("com.aptana.contenttype.js",
					document.get(range.getStartingOffset(), range.getLength()), range.getStartingOffset()).getRootNode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ast instanceof JSParseRootNode)
		{
			JSParseRootNode rootNode = (JSParseRootNode) ast;
			rootNode.setSFC(doc.isVue());
			return jsDetector.processAST(doc,project, rootNode, offset);
		}
		return null;
	}
}
