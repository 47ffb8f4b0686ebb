/*
 * A Project with an empty path that reports isNull as true and has no URI or index. It returns
 * URIs unchanged instead of relativizing them and answers attribute queries with the supplied
 * default.
 */
package com.prirovio.language;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.index.core.Index;

import java.net.URI;

public class NullProject extends Project {

	public NullProject() {
		super(""); //$NON-NLS-1$
	}

	@Override
	public boolean hasNature(String natureId) {
		return super.hasNature(natureId);
	}
	
	
	public URI getURI(){
		return null;
	}
	
	public Index getIndex(){
		return null;
	}
	
	public boolean isNull(){
		return true;
	}
	
	public boolean getAttribute(String key,boolean defaultValue){
		return defaultValue;
				
	}
	
	public URI relativize(URI fileuri){
		return fileuri;
	}
	
	public URI getRelativeDocumentPath(URI uri){
		return uri;
	}
	
	/**
	 * Still builds a query helper from this project and the document, even though getIndex returns
	 * null.
	 */
	public JSIndexQueryHelper getJSIndexQueryHelper(TextDocument doc){
		return JSIndexQueryHelper.createIndexHelper(this, doc);
	}
	

}
