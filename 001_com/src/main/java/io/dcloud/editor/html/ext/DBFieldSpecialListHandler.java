/*
 * Supplies completion proposals for database field names in client-db query strings, both in page
 * markup and in JavaScript. Callers set the location type and current syntax node first.
 * doComputeSpecialProposals then works out the replace range. Next it either reads fields from the
 * page's first client-db node, or walks the JavaScript syntax around the string to find the
 * collection and hands off to calcFieldProposals. That helper asks the language server what kind
 * of spot the caret is in, and picks matching field, operator and keyword proposals.
 */
package io.dcloud.editor.html.ext;

import beaver.Scanner;
import beaver.Symbol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.html.VuePage;
import com.prirovio.language.js.JSClientDbNode;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.ResponseMessageFuture;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.JSFlexScanner;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

/**
 * Holds per-request state in fields: the location type and current node come from the setters, and
 * _replaceRange is rebuilt during a proposal run and read back through getReplaceRange.
 */
public class DBFieldSpecialListHandler extends CommonSpecialListHandler implements ISpecialValueListLocationType, IJSCurrentNodeAware {

	IRange _replaceRange; 
	SpecialValueLocationType _valueLocationType;
	JSNode _currentNode;
	/**
	 * Operator table fetched from the language server on first use; readers look only at its
	 * "result" member, whose entries map an operator name to "desc" and "format" strings.
	 */
	private JsonObject _operators;
	public DBFieldSpecialListHandler() {
		super();
	}

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		//加载操作符/运算符
		if(_operators == null){
			getOperators();
		}
		// Field names leading to the caret's nesting level, joined with "/" later to look up
		// nested fields.
		List<String> fieldPath = new ArrayList<String>();
		// 做一次robust的语法解析;
		if(_valueLocationType == SpecialValueLocationType.IN_HTML || _valueLocationType == SpecialValueLocationType.IN_JS_HTML) {
			// Only the replace-range text is scanned, so token offsets below are relative to its
			// start.
			String field = this.getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());

			JSFlexScanner scanner = new JSFlexScanner();
			scanner.setSource(field);
			Symbol token = null;
			try {
				Symbol prevToken = null; 
				// Position of the character just before the caret inside that text: range start
				// 100 and caret 105 give 4.
				int innerOffset = offset - repalceRange.getStartingOffset() -1;
				// Default range starts at the caret and ends one before it; it is kept unless a
				// token with id 1 covers the caret.
				_replaceRange = new Range(offset, offset-1);
				// 按扫描器的记号编号维护字段路径
				while((token = scanner.nextToken()).getId() != 0 && token.getStart() <= innerOffset) {
					// Id 2 pushes the previous token's value onto the path.
					if(token.getId() == 2 && prevToken != null) {
						fieldPath.add((String)prevToken.value);
					}
					// Id 51 pops the last path entry; with an empty path it does nothing.
					if(token.getId() == 51 && !fieldPath.isEmpty()) {
						fieldPath.remove(fieldPath.size()-1);
					}
					// Id 36 is skipped without becoming prevToken, so a following id 2 still sees
					// the token before it.
					if(token.getId() == 36) {
						continue;
					}
					if(token.getStart() <= innerOffset && token.getEnd() >= innerOffset) {
						if(token.getId() == 1) {
							int initStart = repalceRange.getStartingOffset();
							// Turns the token's relative span into document offsets by adding the
							// range start.
							_replaceRange = new Range(initStart+token.getStart(), initStart+token.getEnd());
							break;
						}
					}
					prevToken = token;
				}
			}catch (IOException e) {
				e.printStackTrace();
			} catch (Scanner.Exception e) {
				e.printStackTrace();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		
		// The +1 skips the opening quote, so string node at 40 and caret at 45 give offset 4
		// within the string's text; these params go to the server only in calcFieldProposals.
		if(_currentNode instanceof JSStringNode){
			long startOffset = _currentNode.getStartingOffset() + 1;
			long innerOffset = offset - startOffset;
			params.put("offset", String.valueOf(innerOffset));
			String text = ((JSStringNode)_currentNode).getString();
			params.put("source", text);
		}
		


		if(_valueLocationType == SpecialValueLocationType.IN_HTML) {
			VuePage page = VuePage.parse(getProject(), getDocument());
			page.setActiveOffset(offset);
			List<JSClientDbNode> clientDBNodes = page.getClientDbNodes();
			if(!clientDBNodes.isEmpty()) {
				// Only the first client-db node on the page is used.
				JSClientDbNode clientdb = clientDBNodes.get(0);
				List<PropertyElement> fields =clientdb.getFields(StringUtil.join("/", fieldPath));
				if(CollectionsUtil.isNotEmpty(fields)) {
					for(PropertyElement f: fields) {
						// A field named "as" is offered as a keyword; all others are attributes.
						result.add(this.createCompletionSchema(
								f.getName().equals("as") ? Completion.Type.KEYWORD : Completion.Type.ATTRIBUTE, 
								f.getName(),
								f.getDescription(),
								_replaceRange,
								null,
								-1));
                    }
				}
				// Needs _operators loaded above; each operator is offered as "name()", e.g.
				// "sum()", with its desc and format joined by CRLF.
				Set<Entry<String, JsonElement>> entry = _operators.entrySet();
	            for (Entry<String, JsonElement> e : entry) {
	                String key = e.getKey();
	                if (!key.equals("result")) {
	                    continue;
	                }
	                JsonObject value = e.getValue().getAsJsonObject();
	                Set<Entry<String, JsonElement>> functions = value.entrySet();
	                for( Entry<String, JsonElement> function : functions) {
	                	String name = function.getKey();
	                    JsonObject object = function.getValue().getAsJsonObject();
	                    String desc = object.get("desc").getAsString();
	                    String format = object.get("format").getAsString();
	                    Completion c = createCompletionSchema(Completion.Type.FUNCTION,name+ "()", desc + "\r\n" + format, _replaceRange, null,-1);
	                    result.add(c);
	                }
	            }
			}
		}

		if(_valueLocationType == SpecialValueLocationType.IN_JS_HTML){
			boolean hasOrderBy = false;
			// Needs a current node set through setCurrentNode before this call.
			IParseNode node = _currentNode.getParent();
			// Object-literal form: the string is a property value inside an object.
			if (node instanceof JSNameValuePairNode) {
				node = node.getParent();
				if(node instanceof JSObjectNode) {
					JSObjectNode objectNode = (JSObjectNode) node; 
					if(_currentNode instanceof JSStringNode) {
						// This is the name of the property holding the string. The orderby path is
						// taken only when it reads exactly "orderby".
						String key = "";
						// Matches by identity; when no property holds the node, key stays "" and
						// the collection path is taken.
						for(Map.Entry<String, JSNode> property: objectNode.getProperties().entrySet()) {
							if(property.getValue() == _currentNode) {
								key = property.getKey();
								break;
							}
						}
						if(key.equals("orderby")) { //对字符串类型的排序需要做字段转译
							String fieldStr = "";
							// Uses the first "field" property with a string value; non-string
							// values are skipped.
							for(Map.Entry<String, JSNode> property: objectNode.getProperties().entrySet()) {
								if("field".equals(property.getKey())) {
									JSNode jsNode = property.getValue();
									if (!(jsNode instanceof JSStringNode)) {
										continue;
									}
									fieldStr = ((JSStringNode)jsNode).getString();
									JsonObject object = ClientDBAliasParser.transform(ClientDBAliasParser.parse(fieldStr));
									for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
										String field = entry.getKey();
										result.add(createCompletionSchema(Completion.Type.ATTRIBUTE, field, field, _replaceRange, null, -1));
									}
									break;
								}
							}
						
							//排序类型
							result.add(createCompletionSchema(Completion.Type.KEYWORD, "asc", "asc 升序", _replaceRange, null, -1));
							result.add(createCompletionSchema(Completion.Type.KEYWORD, "desc", "desc 降序", _replaceRange, null, -1));
							// Returning here keeps collection-based proposals out of the orderby
							// list.
							return;
						}
						//原有字符串类型的计算流程
						String collections = "";
						// First "collection" property whose value is a string; the comma-separated
						// collection list is read from it.
						for(Map.Entry<String, JSNode> entry: objectNode.getProperties().entrySet()) {
							if("collection".equals(entry.getKey())) {
								JSNode jsNode = entry.getValue();
								if(jsNode instanceof JSStringNode) {
									collections = ((JSStringNode)jsNode).getString();
									break;
								}
							}
						}
						if(!collections.isEmpty()) {
							calcFieldProposals(collections, result, params);
						}
						return;
					}
				}
				
				// A name-value-pair parent that is not a string in an object literal yields no
				// proposals.
				return; 
			}
			//字符串方式的查询
			node = node.getParent();
			node = node.getChild(0);
			// Walks the chain inward, from the call holding the string toward its head.
			while(node instanceof JSGetPropertyNode){
				// At the head of the chain, steps back to the enclosing call and stops.
				if (!(node.getChild(0) instanceof JSInvokeNode)) {
					node = node.getParent();
					break;
				}
				if(node.getChild(1) instanceof JSIdentifierNode){
					String text = ((JSIdentifierNode)node.getChild(1)).getText();
					if(text.equals("collection")){
						// Moves to the arguments of the collection call so the code below reads
						// its first argument.
						node = node.getParent().getChild(1);
						break;
					}else if (text.equals("orderBy")){
						// Since the walk goes inward, in .field('a as b').orderBy('') the orderBy
						// call is seen before field.
						hasOrderBy = true;
					}

					// Offers names from the field call's argument: keys from the alias parser for
					// a string, or the object's property names for an object; the break leaves a
					// get-property node, so the check below returns.
					if(text.equals("field") && hasOrderBy){
						if(node.getParent().getChild(1) instanceof JSArgumentsNode){
							JSArgumentsNode argsNode = (JSArgumentsNode)node.getParent().getChild(1);
							if(argsNode.getChild(0) instanceof JSStringNode){
								String fieldStr = ((JSStringNode)argsNode.getChild(0)).getString();
								JsonObject object = ClientDBAliasParser.transform(ClientDBAliasParser.parse(fieldStr));
								for(Map.Entry<String, JsonElement> entry : object.entrySet()) {
									String key = entry.getKey();
									result.add(createCompletionSchema(Completion.Type.ATTRIBUTE, key, key, _replaceRange, null, -1));
								}
								
							} else if(argsNode.getChild(0) instanceof JSObjectNode) {
								JSObjectNode objectNode = (JSObjectNode)argsNode.getChild(0);
								Map<String, JSNode> keys = objectNode.getProperties();
								for(Map.Entry<String, JSNode> entry: keys.entrySet()) {
									String key = entry.getKey();
									result.add(createCompletionSchema(Completion.Type.ATTRIBUTE, key, key, _replaceRange, null, -1));
								}

							}
						}
						break;
					}
				}
				// Next link inward: the invoke node, then its callee.
				node = node.getChild(0).getChild(0);
			}
			if(!(node instanceof JSInvokeNode) && !(node instanceof JSArgumentsNode)) return;
			if(node instanceof JSInvokeNode){
				node = node.getChild(1);
			}
			if(node instanceof JSArgumentsNode){
				node = node.getChild(0);
				if(node instanceof JSStringNode){
					JSStringNode jsStringNode = ((JSStringNode)node);
					String collections = jsStringNode.getString();
					calcFieldProposals(collections, result, params);
					return;
				}
			}
			return ;
		}
	}

	/**
	 * Blocks on a synchronous server request with empty params.
	 */
	private void getOperators(){

		IMsgConnection conn = LanguageServer.getNodeConnection();
		Map<String,String> params = new HashMap<>();
		ResponseMessageFuture respFuture = conn.request("textDocument/getOperator", params);
        ResponseMessage resp = respFuture.get();
        JsonParser parser = new JsonParser();
        _operators = parser.parse(resp.toString()).getAsJsonObject();
	}

	/**
	 * Holds the range from the latest IN_HTML or IN_JS_HTML run; other location types leave it as
	 * before, null if never set.
	 */
	@Override
	public IRange getReplaceRange() {
		return _replaceRange;
	}
	
	@Override
	public void setLocationType(SpecialValueLocationType specialValueLocationType) {
		_valueLocationType = specialValueLocationType;
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		_currentNode = jsnode;
	}

	/**
	 * Returns the referenced collection name of the field named member, or "" when no field
	 * matches, the field has no reference, or schema parsing throws.
	 */
	private String findForigenTable(String collection, String member){
		String table = "";
		try {
			Map<String, JSClientDbNode.FieldType> properties = new HashMap<String, JSClientDbNode.FieldType>();

			JSClientDbNode.ClientDBCollection clientCollection = parseSchema(collection.trim());
			properties = clientCollection.getProperties();
			for(Entry<String, JSClientDbNode.FieldType> entry : properties.entrySet()) {
				JSClientDbNode.FieldType fieldType = entry.getValue();
				String field = entry.getKey();

				String refCollectionName = fieldType.refCollection!=null?fieldType.refCollection.getName():"";
				if(field.equals(member)) table = refCollectionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return table;
	}

	/**
	 * Each description has the form desc|||owningCollection, plus |||refName when the field
	 * references a collection: "user id|||order|||user". These proposals pass 9999 where the
	 * others pass -1.
	 */
	private void addFields(String collection, Set<ICompletionProposal> result){
		try {
			Map<String, JSClientDbNode.FieldType> properties = new HashMap<String, JSClientDbNode.FieldType>();

			JSClientDbNode.ClientDBCollection clientCollection = parseSchema(collection.trim());
			properties = clientCollection.getProperties();
			for(Entry<String, JSClientDbNode.FieldType> entry : properties.entrySet()) {
				JSClientDbNode.FieldType fieldType = entry.getValue();
				String field = entry.getKey();
				String refCollectionName = fieldType.refCollection!=null?"|||"+fieldType.refCollection.getName():"";
				String desc = fieldType.desc + "|||"+fieldType.owningCollection + (refCollectionName.isEmpty()?"":refCollectionName);
				result.add(this.createCompletionSchema(Completion.Type.ATTRIBUTE, field, desc, _replaceRange, null, 9999));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires _operators to be loaded; adds the same FUNCTION proposals as the IN_HTML branch.
	 */
	private void addOperators(Set<ICompletionProposal> result){
				
		Set<Entry<String, JsonElement>> entry = _operators.entrySet();
	            for (Entry<String, JsonElement> e : entry) {
	                String key = e.getKey();
	                if (!key.equals("result")) {
	                    continue;
	                }
	                JsonObject value = e.getValue().getAsJsonObject();
	                Set<Entry<String, JsonElement>> functions = value.entrySet();
	                for( Entry<String, JsonElement> function : functions) {
	                	String name = function.getKey();
	                    JsonObject object = function.getValue().getAsJsonObject();
	                    String desc = object.get("desc").getAsString();
	                    String format = object.get("format").getAsString();
	                    Completion c = createCompletionSchema(Completion.Type.FUNCTION,name+ "()", desc + "\r\n" + format, _replaceRange, null,-1);
	                    result.add(c);
	                }
	            }
	}

	private void addAs(Set<ICompletionProposal> result){
		//as命令词
		result.add(createCompletionSchema(Completion.Type.KEYWORD, "as", "as", _replaceRange, null, -1));
		result.add(createCompletionSchema(Completion.Type.KEYWORD, "asc", "asc 升序", _replaceRange, null, -1));
		result.add(createCompletionSchema(Completion.Type.KEYWORD, "desc", "desc 降序", _replaceRange, null, -1));
	}

	/**
	 * For collections "order,user" the main collection is "order"; the server's reply type then
	 * decides which fields, operators and keywords are offered.
	 */
	private void calcFieldProposals(String collections, Set<ICompletionProposal> result, Map<String, String> params) {
		List<String> array = Arrays.asList(collections.split(","));
		//需要获取当前position最邻近的table
		String mainCollection = "";
		if(array.size()>0) {
			mainCollection = array.get(0);

			IMsgConnection conn = LanguageServer.getNodeConnection();
			// params is empty when the current node is not a string node.
			ResponseMessageFuture respFuture = conn.request("textDocument/getNode", params);
			ResponseMessage resp = respFuture.get();
			JsonParser parser = new JsonParser();
			JsonObject res = parser.parse(resp.getResult().toString()).getAsJsonObject();
			String type = res.get("type").getAsString();

			// For type "Table", each member name follows one reference: members ["uid","x"] go
			// from "order" to uid's referenced collection, then to that one's "x" reference.
			if(type.equals("Table")){
				JsonArray members = res.get("member").getAsJsonArray();
				for(int i = 0; i < members.size(); i++){
					String memberName = members.get(i).getAsString();
					mainCollection = findForigenTable(mainCollection, memberName);
					// Fields are added only for the collection reached after the last member; an
					// empty member list adds nothing.
					if(i == members.size()-1){
						addFields(mainCollection, result);
					}
				}
			}else if(type.equals("Identifier") || type.equals("Args")){
						addFields(mainCollection, result);
						addAs(result);

			}else if(type.equals("Other")) {
				addFields(mainCollection, result);
				addOperators(result);
				addAs(result);
			}else if(type.equals("Alias")) {
			}

			return;
			
		}
	}

	
}
