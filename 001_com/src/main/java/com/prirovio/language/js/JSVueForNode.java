/*
 * Parse node pairing a loop's parameter list with the iterated expression; the constructor adds
 * both as children, parameters first.
 */
package com.prirovio.language.js;

import beaver.Symbol;

import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;

public class JSVueForNode extends JSNode {

	private JSParametersNode fParams;
	private JSNode fList;

	public JSVueForNode(Symbol symbol, JSParametersNode params, JSNode list) {
		// node type id of the v-for expression
		super((short) 89);
		this.fParams = params;
		this.fList = list;
		
		this.addChild(params);
		this.addChild(list);
	}
	
	public JSParametersNode getParams() {
		return fParams;
	}
	
	public JSNode getList() {
		return fList;
	}

	/**
	 * Adds the new parameters as a child without removing the previous ones, then replaces the
	 * field.
	 */
	public void setParams(JSParametersNode params) {
		this.addChild(params);
		fParams = params;
	}

	

}
