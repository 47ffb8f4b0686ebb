/*
 * Provides HTML content assist with Vue.js support always enabled, and leaves Vue directive
 * handling to the superclass. Its index query helper is created from the project and document, and
 * it prints the document's project-relative path first.
 */
package com.prirovio.language.html;

import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;

import java.net.URI;

public class VueContentProcessor extends HTMLContentProcessor {

	@Override
	protected boolean isVueDirectives(String elementName, String attributeName) {
		return super.isVueDirectives(elementName, attributeName);
	}
	
	@Override
	protected boolean isEnableVuejs() {
		return true;
	}

	@Override
	public HTMLIndexQueryHelper createQueryHelper() {
		URI relativePath = getProject().getRelativeDocumentPath(getDocument().getURI());
		System.out.println(relativePath.toString());
		return HTMLIndexQueryHelper.createIndexHelper(getProject(),
				 getDocument());
	}

}
