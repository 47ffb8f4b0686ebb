/*
 * Gathers the distinct tag names of elements and special nodes whose ID equals a given string,
 * during the HTMLNodeInferrer tree walk; read them with getTags after visit(root).
 */
package io.dcloud.editor.html.ext.inferrer;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;

import java.util.HashSet;
import java.util.Set;

public class HTMLElementIDInferrer extends HTMLNodeInferrer {
	
	private String id = null ;
	
	private Set<String> tags = new HashSet<String>();
	public HTMLElementIDInferrer(String id){
		this.id=id;
	}
	@Override
	public void visit(HTMLSpecialNode specialNode) {
		String idValue = specialNode.getID();
		// An empty ID ends the visit early. Otherwise the comparison is exact and case-sensitive,
		// and a null id matches nothing.
		if ( StringUtil.isEmpty( idValue )  ){
			return;
		}
		if(idValue.equals(id)){
			tags.add(specialNode.getElementName());
		}
		super.visit(specialNode);
	}
	
	@Override
	public void visit(HTMLElementNode elementNode) {
		
		String idValue = elementNode.getID();
		if ( StringUtil.isEmpty( idValue )  ){
			return;
		}
		if(idValue.equals(id)){
			tags.add(elementNode.getElementName());
		}
		super.visit(elementNode);
	}
	
	
	public Set<String> getTags() {
		return tags;
	}
	
	
}
