/*
 * Resolves definitions in HTML by first trying the Vue detector for projects with a Vue 2 or 3
 * library, and falling back to ordinary HTML lookup when that yields null or an empty array.
 */
package com.prirovio.language.html;

import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

public class HTMLVueHyperlinkDetector extends HTMLHyperlinkDetector{
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
		if(project.hasLibrary("vue.2.x") || project.hasLibrary("vue.3.x")){
			VueHyperlinkDetector hyperlinkDetector = new VueHyperlinkDetector();
			Definition[] defs = hyperlinkDetector.gotoDefinitions(doc, offset, project);
			if(defs != null && defs.length > 0){
				return defs;
			}
		}
		return super.gotoDefinitions(doc, offset, project);
	}
}
