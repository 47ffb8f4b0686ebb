/*
 * Types symbols for content assist as TypeElements, handing each expression to a
 * JSAssistNodeTypeInferrer. getSubType builds a nameless type mirroring a symbol's own properties,
 * each typed by inferring the values assigned to it in the scope found at that value.
 */
package io.dcloud.editor.js.contentassist.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSSymbolTypeInferrer;
import io.dcloud.editor.js.parsing.ast.JSNode;

/**
 * Symbol inferrer for content assist. With sub-types written, a symbol that has properties of its
 * own also gives a type carrying them.
 */
public class JSAssistSymbolTypeInferrer extends JSSymbolTypeInferrer<TypeElement> {

	/**
	 * True by default through the shorter constructor.
	 */
	private boolean writeSubType;

	public JSAssistSymbolTypeInferrer(JSScope scope, Project project, TextDocument doc) {
		this(scope, project, doc, true);
	}

	public JSAssistSymbolTypeInferrer(JSScope scope, Project project, TextDocument doc, boolean writeSubType) {
		super(scope, project, doc);
		this.writeSubType = writeSubType;
	}

	public void setWriteSubType(boolean b) {
		this.writeSubType = b;
	}

	@Override
	protected JSNodeTypeInferrer<TypeElement> createNodeTypeInferrer(JSScope scope) {
		return new JSAssistNodeTypeInferrer(scope, _project, _document);
	}

	/**
	 * A nameless type holding the symbol's own properties, or null when sub-types are not written
	 * or there are none.
	 */
	public TypeElement getSubType(JSPropertyCollection symbol) {
		// Null when sub-types are off, the symbol is null, or it has no properties.
		if (!writeSubType || symbol == null || !symbol.hasProperties()) {
			return null;
		}
		TypeElement type = new TypeElement();
		for (String name : symbol.getPropertyNames()) {
			JSPropertyCollection sub = symbol.getProperty(name);
			PropertyElement p = new PropertyElement();
			p.setName(name);
			// The visited flag stops recursion: a property whose values lead back to itself finds
			// the flag set and gets no types on re-entry. Finally clears the flag even when
			// inference throws.
			if (!sub.isVisited()) {
				sub.setVisited(true);
				try {
					for (JSNode value : sub.getValues()) {
						// The scope at the value's start offset, else this inferrer's scope.
						JSScope scope = ParseUtil.getScopeAtOffset(value, value.getStartingOffset());
						for (String t : createNodeTypeInferrer(scope != null ? scope : _scope).getTypeNames(value)) {
							p.addType(t);
						}
					}
				} finally {
					sub.setVisited(false);
				}
			}
			type.addProperty(p);
		}
		return type;
	}
}
