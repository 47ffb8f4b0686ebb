/*
 * Reads through HTMLIndexReader: each method asks for one category ('css.element', 'css.property',
 * 'css.pseudo-class', 'css.pseudo-element') of the given index, optionally by name, and gets typed
 * model objects back. getValues flattens the key-to-documents sets of a category, such as the
 * 'css.class' entries written by the indexing participant, into comma-joined strings.
 */
package io.dcloud.editor.css.contentassist.index;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.css.contentassist.model.ElementElement;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.editor.css.contentassist.model.PseudoClassElement;
import io.dcloud.editor.css.contentassist.model.PseudoElementElement;
import io.dcloud.editor.html.contentassist.index.HTMLIndexReader;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads CSS metadata and the project's CSS entries from an index.
 */
public class CSSIndexReader {

	/** Key to the documents that hold it, joined by ", ". */
	public Map<String, String> getValues(Index index, String category) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, Set<String>> e : getSetValues(index, category).entrySet()) {
			// The documents appear in the set's iteration order.
			result.put(e.getKey(), StringUtil.join(", ", e.getValue()));
		}
		return result;
	}

	public Map<String, Set<String>> getSetValues(Index index, String category) {
		return HTMLIndexReader.getSetValues(index, category);
	}

	public List<ElementElement> getElements(Index index, String name) throws IOException {
		// The one-argument overloads and the pseudo-class and pseudo-element readers pass a null
		// name.
		return HTMLIndexReader.read(index, "css.element", name, ElementElement.class);
	}

	public List<ElementElement> getElements(Index index) throws IOException {
		return getElements(index, null);
	}

	public List<PropertyElement> getProperties(Index index) throws IOException {
		return getProperties(index, null);
	}

	public List<PropertyElement> getProperties(Index index, String name) throws IOException {
		return HTMLIndexReader.read(index, "css.property", name, PropertyElement.class);
	}

	/** The properties a shorthand sets, from the default CSS metadata. */
	public List<PropertyElement> getSubProperties(PropertyElement parentProperty) {
		// Unlike the other readers this one takes no index and declares no IOException.
		List<PropertyElement> result = new ArrayList<PropertyElement>();
		for (String sub : parentProperty.getSubs()) {
			// Sub-properties are always read from the default 'css.metadata:/css' index, whatever
			// index the shorthand itself came from, so a shorthand from the QuickApp or nvue index
			// resolves against plain CSS definitions.
			result.addAll(HTMLIndexReader.read(IndexManager.instance().getIndex(URI.create("css.metadata:/css")), "css.property", sub, PropertyElement.class));
		}
		return result;
	}

	public List<PseudoClassElement> getPseudoClasses(Index index) throws IOException {
		return HTMLIndexReader.read(index, "css.pseudo-class", null, PseudoClassElement.class);
	}

	public List<PseudoElementElement> getPseudoElements(Index index) throws IOException {
		return HTMLIndexReader.read(index, "css.pseudo-element", null, PseudoElementElement.class);
	}
}
