/*
 * Collects ids, tag names and class names found in HTML markup, plus an optional attribute name.
 * Each collection is a list in insertion order with no duplicates. The getters return the internal
 * lists themselves, not copies.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DomProperties {
	private List<String> ids = null;
	private List<String> tags = null;
	private List<String> classes = null;
	private String attrName = null;

	public DomProperties() {
		ids = new ArrayList<String>();
		tags = new ArrayList<String>();
		classes = new ArrayList<String>();
	}
	
	public List<String> getClasses() {
		return classes;
	}

	public List<String> getIds() {
		return ids;
	}

	public List<String> getTags() {
		return tags;
	}
	
	public void addId(String id){
		if(StringUtil.isNotEmpty(id)){
			// A leading "#" is stripped, so "#main" is stored as "main". A lone "#" is kept as it
			// is.
			if(id.startsWith("#")&&id.length()>1){
				id = id.substring(1);
			}
			if(!ids.contains(id)){
				ids.add(id);
			}
		}
	}
	
	/* 
	 * 往class属性添加新的class值 
	 */
	public void addClass(String cls){
		if(StringUtil.isNotEmpty(cls)){
			// Splits on single spaces. "a  b a" stores "a" and "b": the empty piece from the
			// double space is skipped, and the repeated "a" is ignored.
			String[] classes = cls.split(" ");
			for(String c : classes){
				if(StringUtil.isNotEmpty(c) && !this.classes.contains(c))
					this.classes.add(c);
			}
		}
	}
	
	public void addTag(String tag){
		// Unlike addId and addClass, there is no emptiness check, so an empty or null tag is
		// stored, though only once.
		if(!tags.contains(tag)){
			tags.add(tag);
		}
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
	
}
