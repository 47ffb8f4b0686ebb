/*
 * Lets a component receive a DomProperties holding collected ids, tags and classes.
 */
package io.dcloud.editor.js.htmlext;

public interface IHTMLDomPropertiesAware {
	
	/* 
	 * 为标签和属性关联
	 */
	void setDomProperties(DomProperties domProp);
}
