/*
 * Completes JQL expressions in HTML attributes, or in JavaScript inside an HTML page, by running
 * the JavaScript completion engine over the expression text. The host sets the location type and
 * the current node first; for other location types doComputeSpecialProposals does nothing. It
 * wraps the replace-range text in a helper call, parses it and shifts the AST offsets to document
 * positions. It then adds collection field symbols to the global scope, taken from the page's
 * first client-db node in HTML or from a collection string near the current node in JS. The
 * engine's proposals go into result, and getReplaceRange then reports the prefix range.
 */
package io.dcloud.editor.html.ext;

import beaver.Scanner;
import beaver.Symbol;

import com.prirovio.language.Options;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.VuePage;
import com.prirovio.language.js.JSClientDbNode;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.IStrategy;

import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSNumberNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTrueNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * [Class].JQLSpecialListHandler
 *
 */
public class JQLSpecialListHandler extends CommonSpecialListHandler
	implements ISpecialValueListLocationType,IJSCurrentNodeAware{
	
	/**
	 * Computed at the end of each IN_HTML or IN_JS_HTML run. Otherwise it keeps its previous
	 * value, which is null before the first run.
	 */
	IRange _replaceRange;
	SpecialValueLocationType _valueLocationType;
	JSNode _currentNode;

	@Override
	public void doComputeSpecialProposals(final int offset,
			IRange repalceRange, Set<ICompletionProposal> result,boolean isHTML) {
		if(_valueLocationType==SpecialValueLocationType.IN_HTML
				|| _valueLocationType== SpecialValueLocationType.IN_JS_HTML) {
			//repalceRange在两个双引号中的内容
            //但如果用户输入空格后，就会产生insertion point无法确认field的问题，
			//脑洞：可以考虑，在函数里面设置上@client-db:collection="db.col"，判断之，获得目标table名
			//for example @client-db:collection="db.col" collection="db.col" field="a.b.c" collection=('db.col,db.col1') <span once" @client-db:collection="db.col" @field="db.col.a"
			// indexOf(collection=")
	        String where=getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());
			// Wrapping the text as call arguments lets an expression such as age > 18 && name ==
			// 'a' parse as valid JavaScript.
			final String exprHelperPrefix = "__where_call(";
			String source=exprHelperPrefix+where+")";
			JSParseRootNode rootNode = ParseUtil.toAst(source);
			if (rootNode == null)
				return;
			// Shifting by the range start minus the prefix length maps AST offsets to document
			// offsets. With a range starting at 100 and the 13-character prefix, source index 13
			// lands on 100 + 13 - 13 = 100.
			io.dcloud.parsing.util.ParseUtil.addOffset(rootNode, repalceRange.getStartingOffset() - exprHelperPrefix.length(), false);

			// The processor reuses the AST parsed above instead of parsing the document, with one
			// property strategy and one in-scope symbol strategy.
			JSContentProcessor jsProcessor=new JSContentProcessor() {
				@Override
				protected JSParseRootNode getAst(TextDocument textDocument, int startOffset, int length) {
					return rootNode;
				}
				@Override
				protected void addGetPropertyStrategies(
						List<IStrategy> strategies) {
					strategies.add(new AddPropertyStrategy(false));
				}
				@Override
				protected void addVariableStrategies(
						List<IStrategy> strategies) {
					strategies.add(new AddSymbolInScopeStrategy(true));
				}
			};
			// Symbols added to this scope before computeCompletions are what the engine offers as
			// field names.
			JSScope globalScope=rootNode.getGlobals();
			if(_valueLocationType==SpecialValueLocationType.IN_HTML){//JQL的表达式
				VuePage page = VuePage.parse(getProject(), getDocument());
				page.setActiveOffset(offset);
				List<JSClientDbNode> clientDBNodes = page.getClientDbNodes();
				if(!clientDBNodes.isEmpty()){
					// The page gets the cursor offset before its client-db nodes are read, and
					// only the first node's fields are added.
					JSClientDbNode clientdb = clientDBNodes.get(0);
					//对于可编辑的jql 可能要加一些条件
					Map<String, JSClientDbNode.FieldType> properties = clientdb.computeFields();
					for(Map.Entry<String, JSClientDbNode.FieldType> entry : properties.entrySet()){
						globalScope.addSymbol(entry.getKey(), buildJSNode(entry.getValue()));
					}
	            }
			}else if(_valueLocationType==SpecialValueLocationType.IN_JS_HTML){
				//@JQL-template 
				IParseNode node = _currentNode.getParent();
				//假如确定是处在vuePage的指定位置
				if(node instanceof JSNameValuePairNode){//JQL 表格
					// Object-literal form: the current node is in a name-value pair, and the
					// sibling property named collection supplies the collection names. The first
					// string value wins.
					node=node.getParent();
					if(node instanceof JSObjectNode){
						JSObjectNode objectNode=(JSObjectNode)node;
						String collections = "";
						for(Map.Entry<String, JSNode> entry : objectNode.getProperties().entrySet()){
							if(!"collection".equals(entry.getKey())){
								continue ;
							}
							
							JSNode jsNode = entry.getValue();
							if(jsNode instanceof JSStringNode){
								collections=((JSStringNode)jsNode).getString();
								break ;
							}
						}
						
						// Without a string collection value no field symbols are added, but
						// JavaScript completion still runs below.
						if(!collections.isEmpty()){
							calcFieldProposals(collections, result, globalScope);
						}
					}
				}else{
					//@JQL-template 此种表格
					node=node.getParent();
					// Call-chain form: the walk follows fixed child positions from the statement
					// down to the db call's argument list. A node of an unexpected type stops it,
					// and no field symbols are added.
					node=node.getChild(0);
					if(node instanceof JSGetPropertyNode){
						node=node.getChild(0);
						if(node instanceof JSInvokeNode){
							node=node.getChild(0);//jetdb(xxx)
							//对于直接属性 ：where:{field:'user._openid'}
							node=node.getChild(1);//__getProperty
							// Calls named field and collection reach the argument list through
							// different parent and child paths.
							if(node instanceof JSIdentifierNode && node.toString().equals("field")){
								node=node.getParent().getChild(0).getChild(1);
							}else
							if(node instanceof JSIdentifierNode && node.toString().equals("collection")){//场合-2，直接输入序列表达式 $jetdb(表格名，回调函数).collection('表格名')):
								//JSIdentifierNode 形 collection 需要生成jqlfield提示
								node=node.getParent().getParent().getChild(1);
							}
							if(node instanceof JSArgumentsNode){//jetdb内的参数
								node=node.getChild(0);
								if(node instanceof JSStringNode){
									JSStringNode jsStringNode = (JSStringNode)node;
									//以逗号分隔的表名列表
									String collections=jsStringNode.getString();
									calcFieldProposals(collections, result, globalScope);
								}
							}
						}
					}
				}
			}
			// init must run before computeCompletions; the options carry only the offset and a
			// false autoActivated flag.
			jsProcessor.init(getDocument(), getProject());
			Options jsoption = new Options();
			jsoption.offset = offset;
			jsoption.autoActivated = false;
			result.addAll(Arrays.asList(jsProcessor.computeCompletions(jsoption)));
			// The range ends one before offset. A prefix of length 3 at offset 50 gives Range(47,
			// 49); with no prefix it is Range(50, 49).
			if (jsoption.prefix != null)
				_replaceRange = new Range(offset-jsoption.prefix.length(), offset - 1);
			else
				_replaceRange = new Range(offset, offset - 1);
	    }
	}

	/**
	 * Builds a placeholder AST value so inference sees each field's type. A referenced collection
	 * becomes an object literal built recursively from its properties. string gives an empty
	 * string, double 0, array [], bool true and timestamp new Date(); any other type name gives
	 * null.
	 */
	private JSNode buildJSNode(JSClientDbNode.FieldType value) {
		if(value.refCollection!=null){
			Map<String, JSClientDbNode.FieldType> types = value.refCollection.getProperties();
			List<JSNameValuePairNode> nodes=new ArrayList<JSNameValuePairNode>();
			for(Map.Entry<String, JSClientDbNode.FieldType> entry:types.entrySet()){
				JSIdentifierNode name=new JSIdentifierNode(new Symbol(entry.getKey()));
				JSNode valueNode=buildJSNode(entry.getValue());
				JSNameValuePairNode pairNode=new JSNameValuePairNode(name,new Symbol(":"),valueNode);
				nodes.add(pairNode);
			}
			return new JSObjectNode(new Symbol("{"),new Symbol("}"),nodes.toArray(new JSNameValuePairNode[0]));
		}
		
		
		if("string".equalsIgnoreCase(value.typeName)){
			return new JSStringNode("");
		} else if("double".equalsIgnoreCase(value.typeName)){
			return new JSNumberNode("0");
		} else if("array".equalsIgnoreCase(value.typeName)){
			return new JSArrayNode(new Symbol("["),new Symbol("]"));
		}else if("bool".equalsIgnoreCase(value.typeName)){
			return new JSTrueNode();//就不伪造 最上关键字true/false了
		}else if("timestamp".equalsIgnoreCase(value.typeName)){
			return ParseUtil.toJSNode("new Date()");
		}
		return null;
	}

	@Override
	public IRange getReplaceRange() {
		return _replaceRange;
	}

	@Override
	public void setLocationType(SpecialValueLocationType specialValueLocationType) {
		this._valueLocationType=specialValueLocationType;	
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		this._currentNode=jsnode;
	}
	
	/**
	 * Parses the schema of each trimmed, comma-separated name and adds its fields to the scope. A
	 * failure for one name is printed, and the remaining names still run; "user, order" is handled
	 * as user, then order.
	 */
	private void calcFieldProposals(String collections, Set<ICompletionProposal> result,JSScope globalScope){
		String[] collectionNames=collections.split(","); 
		for(String collectionName:collectionNames){
			try {
				Map<String, JSClientDbNode.FieldType> properties = new HashMap<>();
				JSClientDbNode.ClientDBCollection clientCollection = parseSchema(collectionName.trim());
				properties = clientCollection.getProperties();
				properties = clientCollection.getProperties();
				for (Map.Entry<String, JSClientDbNode.FieldType> entry : properties.entrySet()) {
					globalScope.addSymbol(entry.getKey(), buildJSNode(entry.getValue() ));
				}
			} catch (Scanner.Exception e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
