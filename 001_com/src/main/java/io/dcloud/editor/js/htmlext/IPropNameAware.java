/*
 * Contract for components that are given a matched property name, compare a value's types with it,
 * and infer the property from a node.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.js.parsing.ast.JSNode;

import java.util.List;

public interface IPropNameAware {
	
	/* 
	 * 额外传递匹配的属性名称，用于根据属性赋值 
	 */
	void setPropName(String propName);
	
	
	/* 
	 * 根据传递过来的属性名称，将属性值的type进行比较
	 */
	List<String> getPropNameTypes(String value);
	
	/*
	 * 根据传递过来的属性名称，对进行属性进行推断（如：<view name="" />)
	 */
	String inferrerPropName(JSNode currentNode);
}
