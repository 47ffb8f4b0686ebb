/*
 * Base class for IHTMLDomOperate in which every DOM query returns null. A subclass overrides only
 * the queries it can answer and inherits null for the rest.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.common.AbstractThemeableEditor;
import io.dcloud.editor.js.parsing.ast.JSNode;

import java.util.List;

public abstract class AbstractHTMLDomOperate implements IHTMLDomOperate {

	/**
	 * All eight queries default to null rather than an empty list, so callers must treat null as
	 * no result.
	 */
	@Override
	public List<String> getElementById(AbstractThemeableEditor theme, JSNode identifierNode, int offset) {
		return null;
	}

	@Override
	public List<String> getElementsByClassName(AbstractThemeableEditor theme, JSNode identifierNode, int offset) {
		return null;
	}
	
    @Override
    public List<String> getElementsByName(AbstractThemeableEditor theme, JSNode identifierNode, int offset){
    	return null;
    }
    @Override
    public List<String> getElementsByTagName(AbstractThemeableEditor theme, JSNode identifierNode, int offset){
    	return null;
    }
    @Override
    public List<String> createElement(AbstractThemeableEditor theme, JSNode identifierNode, int offset){
    	return null;
    }
    @Override
    public List<String> parentElement(AbstractThemeableEditor theme, JSNode identifierNode, int offset){
    	return null;
    }
    @Override
    public List<String> firstChild(AbstractThemeableEditor theme, JSNode identifierNode, int offset){
    	return null;
    }
    @Override
    public List<String> lastChild(AbstractThemeableEditor theme, JSNode identifierNode, int offset){
    	return null;    	
    }
}
