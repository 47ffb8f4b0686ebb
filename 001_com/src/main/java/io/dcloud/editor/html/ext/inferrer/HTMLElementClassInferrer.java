/*
 * Gathers the tag names of elements and special nodes that carry a given class, during the
 * HTMLNodeInferrer tree walk. getTags returns distinct names, so several matching div elements
 * give a single div.
 */
package io.dcloud.editor.html.ext.inferrer;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HTMLElementClassInferrer extends HTMLNodeInferrer {
	
	private String cls = null ;
	
	private Set<String> tags = new HashSet<String>();
	public HTMLElementClassInferrer(String cls){
		this.cls=cls;
	}
	@Override
	public void visit(HTMLSpecialNode specialNode) {
		String clsValue = specialNode.getCSSClass();
		// Nodes without a class value return before super.visit; the base hook is empty, so
		// skipping it changes nothing here.
		if ( StringUtil.isEmpty( clsValue ) ){
			return;
		}
		String[] classes=clsValue.split(" ");
		// A whole-token match on single-space splits. cls is not checked for null, and a null cls
		// matches nothing because split yields no null tokens.
		if(Arrays.asList(classes).contains(cls)){
			tags.add(specialNode.getElementName());
		}
		super.visit(specialNode);
	}
	
	@Override
	public void visit(HTMLElementNode elementNode) {
		
		String clsValue = elementNode.getCSSClass();
		if ( StringUtil.isEmpty( clsValue ) ){
			return;
		}
		String[] classes=clsValue.split(" ");
		if(Arrays.asList(classes).contains(cls)){
			tags.add(elementNode.getElementName());
		}
		super.visit(elementNode);
	}
	
	
	public Set<String> getTags() {
		return tags;
	}
	
	
}
