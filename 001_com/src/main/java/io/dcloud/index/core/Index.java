package io.dcloud.index.core;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import io.dcloud.core.logging.IdeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Persistent store of one project or metadata URI: entries (key, value) grouped by category and by
 * the document they came from. Saved with Kryo to {@link #getIndexFile()}.
 */
public class Index {

	/**
	 * One indexed value.
	 */
	public static class Entry {
		private String key;
		private Object value;
		private String document;

		private Entry() {
		}

		Entry(String key, Object value, String document) {
			this.key = key;
			this.value = value;
			this.document = document;
		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		public String getDocument() {
			return document;
		}
	}

	private final URI uri;
	private final File indexFile;
	// category -> document -> entries
	private HashMap<String, HashMap<String, List<Entry>>> data = new HashMap<>();
	private boolean dirty;

	public Index(URI uri, File indexFile) {
		this.uri = uri;
		this.indexFile = indexFile;
		load();
	}

	public File getIndexFile() {
		return indexFile;
	}

	/**
	 * The path of the document relative to the indexed project; other URIs are returned as given.
	 */
	public URI getRelativeDocumentPath(URI document) {
		return "file".equals(uri.getScheme()) ? uri.relativize(document) : document;
	}

	/**
	 * Adds an entry of the document under the category.
	 */
	public synchronized void addEntry(String category, String key, Object value, String document) {
		data.computeIfAbsent(category, c -> new HashMap<>()).computeIfAbsent(document, d -> new ArrayList<>())
				.add(new Entry(key, value, document));
		dirty = true;
	}

	/**
	 * Removes the document's entries in the category, or in every category when it is null.
	 */
	public synchronized void removeEntries(String category, String document) {
		for (Map.Entry<String, HashMap<String, List<Entry>>> e : data.entrySet()) {
			if (category == null || category.equals(e.getKey())) {
				dirty |= e.getValue().remove(document) != null;
			}
		}
	}

	/**
	 * Removes the document's entries with this key in the category.
	 */
	public synchronized void removeEntry(String category, String key, String document) {
		List<Entry> list = data.containsKey(category) ? data.get(category).get(document) : null;
		if (list != null) {
			for (Iterator<Entry> it = list.iterator(); it.hasNext();) {
				if (it.next().key.equals(key)) {
					it.remove();
					dirty = true;
				}
			}
		}
	}

	/**
	 * The entries of the category with the key (all keys when it is null), from the given documents
	 * (all documents when null).
	 */
	public synchronized List<Entry> query(String category, String key, Set<String> documents) {
		List<Entry> result = new ArrayList<>();
		Map<String, List<Entry>> docs = data.get(category);
		if (docs != null) {
			for (Map.Entry<String, List<Entry>> doc : docs.entrySet()) {
				if (documents == null || documents.contains(doc.getKey())) {
					for (Entry entry : doc.getValue()) {
						if (key == null || key.equals(entry.key)) {
							result.add(entry);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The documents that have entries in the category.
	 */
	public synchronized Set<String> getDocuments(String category) {
		Map<String, List<Entry>> docs = data.get(category);
		return docs == null ? new HashSet<String>() : new HashSet<>(docs.keySet());
	}

	/**
	 * True when nothing is indexed.
	 */
	public synchronized boolean isEmpty() {
		return data.isEmpty();
	}

	/**
	 * Writes the entries to the index file if they changed since the last load or save.
	 */
	public synchronized void save() {
		if (!dirty) {
			return;
		}
		indexFile.getParentFile().mkdirs();
		try (Output output = new Output(new FileOutputStream(indexFile))) {
			new Kryo().writeObject(output, data);
			dirty = false;
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
	}

	@SuppressWarnings("unchecked")
	private void load() {
		if (!indexFile.isFile()) {
			return;
		}
		try (Input input = new Input(new FileInputStream(indexFile))) {
			Kryo kryo = new Kryo();
			kryo.setClassLoader(Index.class.getClassLoader());
			data = kryo.readObject(input, HashMap.class);
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
	}

	/**
	 * Deletes the index file and forgets the entries.
	 */
	synchronized void delete() {
		data.clear();
		dirty = false;
		indexFile.delete();
	}
}
