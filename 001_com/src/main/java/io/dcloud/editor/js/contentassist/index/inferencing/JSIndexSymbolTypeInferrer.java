/*
 * Types symbols as plain type-name strings: the base symbol inferrer hands each expression it must
 * type to a JSIndexNodeTypeInferrer.
 */
package io.dcloud.editor.js.contentassist.index.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.inferencing.JSNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSSymbolTypeInferrer;

/**
 * Symbol inferrer whose types are plain type names.
 */
public class JSIndexSymbolTypeInferrer extends JSSymbolTypeInferrer<String> {

	public JSIndexSymbolTypeInferrer(JSScope scope, Project project, TextDocument doc) {
		super(scope, project, doc);
	}

	@Override
	protected JSNodeTypeInferrer<String> createNodeTypeInferrer(JSScope scope) {
		// The project and document come from the fields the super constructor set; only the scope
		// comes from the caller.
		return new JSIndexNodeTypeInferrer(scope, _project, _document);
	}
}
