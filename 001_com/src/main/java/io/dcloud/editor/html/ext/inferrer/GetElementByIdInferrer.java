/*
 * Collects the element and special nodes whose ID equals a given string as the HTMLNodeInferrer
 * tree walk reaches them; call visit(root), then read getElements.
 */
package io.dcloud.editor.html.ext.inferrer;

import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Get Element By id HTML Inferrer
 */
public class GetElementByIdInferrer extends HTMLNodeInferrer {
	
	private String id = null;
	
	private Set<HTMLElementNode> elements = new HashSet<HTMLElementNode>();
	
	public GetElementByIdInferrer(String id){
		super();
		this.id = id;
		// A null id fails this assertion, so id.equals below always has a receiver and a node
		// without an ID simply does not match.
		Assert.isNotNull(id);
	}
	
	@Override
	public void visit(HTMLSpecialNode specialNode) {
		
		if ( id.equals( specialNode.getID() ) ){
			elements.add(specialNode);
		}

		super.visit(specialNode);
	}

	@Override
	public void visit(HTMLElementNode elementNode) {
		
		if ( id.equals( elementNode.getID() ) ){
			elements.add(elementNode);
		}

		super.visit(elementNode);
	}
	
	
	
	
	public Set<HTMLElementNode> getElements() {
		return elements;
	}
}
