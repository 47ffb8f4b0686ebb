/*
 * Walks a JavaScript tree collecting each new Vue({...}) call whose options object has a string el
 * property, keyed by that selector string. The walker calls visit for construct nodes, and
 * getVueOptions hands back what was collected once the walk is done.
 */
package com.prirovio.language.html;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.parsing.ast.IParseNode;

import java.util.HashMap;
import java.util.Map;

/**
 * 过滤出来js中的所有的Vue的实例对象
 * @see #fVueOptions
 */
public class JSVueInstanceFinder extends JSTreeWalker {
	/** 关联到el元素的选择器-ast对象的map对象*/
	private Map<String, JSObjectNode> fVueOptions;


	/**
	 * 获取过滤出来的Vue的实例对象
	 */
	public Map<String,JSObjectNode> getVueOptions(){
		return CollectionsUtil.getMapValue(fVueOptions);
	}
	@Override
	public void visit(JSConstructNode node) {
		// Only a bare identifier named Vue qualifies; member expressions and other constructors
		// are ignored, and only the first argument is examined.
		if(node.getExpression() instanceof JSIdentifierNode){
			JSIdentifierNode expr = (JSIdentifierNode)node.getExpression();
			//是Vue的构造函数
			if("Vue".equals(expr.getText()) ==false) return;
			if(node.getArguments() instanceof JSArgumentsNode){
				JSArgumentsNode args = (JSArgumentsNode)node.getArguments();
				if(args.getChildCount() > 0){
					IParseNode option = args.getFirstChild();
					// The first argument goes through ParseUtil.getEqualsExpressNode before the
					// object check, and an el given as anything but a string literal, such as a
					// variable, is skipped.
					option = ParseUtil.getEqualsExpressNode(option);
					if(option instanceof JSObjectNode){
						JSObjectNode object = (JSObjectNode)option;
						Map<String, JSNode> properties = object.getProperties();
						if(properties.containsKey("el")){
							JSNode elVal = properties.get("el");
							if(elVal instanceof JSStringNode){
								String elSelector = ((JSStringNode)elVal).getString();
								addVueOption(elSelector,object);
							}
						}
					}
				}
			}
		}
	}
	private void addVueOption(String elSelector, JSObjectNode object) {
		// The map is created lazily on the first match, so it stays null when no instance is
		// found; a selector seen twice keeps the later object.
		if(fVueOptions == null){
			fVueOptions = new HashMap<String,JSObjectNode>();
		}
		fVueOptions.put(elSelector, object);
	}

}
