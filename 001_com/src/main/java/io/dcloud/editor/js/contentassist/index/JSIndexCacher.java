package io.dcloud.editor.js.contentassist.index;

import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.util.Collection;

/**
 * Keeps the JavaScript types of each indexed document in its index, and saves the indexes.
 */
public class JSIndexCacher {
	/**
	 * Index category of the types; the key is the type name.
	 */
	public static final String TYPE = "js.type";

	private static final JSIndexCacher INSTANCE = new JSIndexCacher();

	public static JSIndexCacher getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds the type for the location, replacing a type of the same name there.
	 */
	public void addIndexCache(Index index, String location, TypeElement type) {
		if (index != null) {
			index.removeEntry(TYPE, type.getName(), location);
			index.addEntry(TYPE, type.getName(), type, location);
		}
	}

	/**
	 * Replaces all the types of the location.
	 */
	public void setIndexCache(Index index, String location, Collection<TypeElement> types) {
		if (index == null) {
			return;
		}
		index.removeEntries(TYPE, location);
		for (TypeElement type : types) {
			index.addEntry(TYPE, type.getName(), type, location);
		}
	}

	public boolean hasFileIndex(Index index, String uri) {
		return index != null && index.getDocuments(TYPE).contains(uri);
	}

	/**
	 * Removes everything indexed for the location.
	 */
	public void removeCache(Index index, String uri) {
		if (index != null) {
			index.removeEntries(null, uri);
		}
	}

	public void saveALL() {
		IndexManager.instance().saveAll();
	}
}
