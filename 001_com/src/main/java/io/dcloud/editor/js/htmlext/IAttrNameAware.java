/*
 * Contract for assist components that are told which markup attribute matched, report whether it
 * is an event or a property, and infer its value from a node.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.js.parsing.ast.JSNode;

public interface IAttrNameAware {
	
	/* 
	 * 额外传递匹配的属性名称，用于根据属性赋值 
	 */
	void setAttrName(String attrName);
	
	/* 
	 * 标记获取到的属性的类型为事件还是属性 
	 */
	String getAttrType(String attrName, JSNode currentNode);
	
	/* 
	 * 对匹配属性的值进行推断
	 * 如: <div @click="foo(++)"> 输入组合字符后对属性值进行推断 
	 */
	String inferrerAttrName(JSNode hoverNode);
}
