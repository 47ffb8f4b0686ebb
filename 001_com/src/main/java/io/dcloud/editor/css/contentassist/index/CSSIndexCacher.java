/*
 * Caches each parent CSS property's sub-properties in one static ConcurrentHashMap shared by all
 * callers, and persists it with a shared Kryo instance to a ".db" file beside the index file.
 * deSerialize replaces the map with the file's contents, and save writes the map for the default
 * CSS index. isExistCache reports whether the map holds any entries, from either a load or
 * setSubProperties.
 */
package io.dcloud.editor.css.contentassist.index;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.index.core.Index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cache the CSS relative data
 * 
 */
public class CSSIndexCacher {
	private static CSSIndexCacher instance;

	private static Map<PropertyElement, List<PropertyElement>> parent2SubProperties = new ConcurrentHashMap<PropertyElement, List<PropertyElement>>();

	private static Kryo kryo = new Kryo();
	static {
		kryo.setClassLoader(CSSIndexCacher.class.getClassLoader());
		// Kryo is reset again in the finally blocks after every read and write, so no
		// per-operation state carries into the next operation.
		kryo.setAutoReset(true);
	}

	private CSSIndexCacher() {

	}

	/**
	 * Created on the first call, and that instance is returned afterwards.
	 */
	public static CSSIndexCacher getInstance() {
		if (instance == null) {
			instance = new CSSIndexCacher();
		}
		return instance;
	}

	public List<PropertyElement> getSubProperties(PropertyElement parentProperty) {
		if (parentProperty != null) {
			// Returns null when the parent is null or has no entry; lookup depends on
			// PropertyElement's equals and hashCode.
			return parent2SubProperties.get(parentProperty);
		}
		return null;
	}

	public void setSubProperties(PropertyElement parentProperty, List<PropertyElement> subProperties) {
		// ConcurrentHashMap rejects null keys and values, so a null argument throws
		// NullPointerException.
		parent2SubProperties.put(parentProperty, subProperties);
	}

	/**
	 * deserialize the parent to subProperties map
	 */
	public void deSerialize(final Index index) {
		Input input = null;
		try {
			File indexFile = getIndexFile(index, false);

			// A missing file leaves the current map unchanged.
			if (!indexFile.exists()) {
				return;
			}

			input = new Input(new FileInputStream(indexFile));
			Object obj = kryo.readClassAndObject(input);

			// Any other deserialized type is ignored, keeping the current map.
			if (obj instanceof ConcurrentHashMap) {
				parent2SubProperties = (ConcurrentHashMap<PropertyElement, List<PropertyElement>>) obj;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			kryo.reset();
			if (input != null)
				input.close();
		}

	}

	public boolean isExistCache() {
		return !parent2SubProperties.isEmpty();
	}

	public void save() {
		Output output = null;
		try {
			// With a null project, createIndexHelper falls back to the default css.metadata index,
			// so the cache is always saved beside that index.
			Index index = CSSIndexQueryHelper.createIndexHelper(null, null).getIndex();
			output = new Output(new FileOutputStream(getIndexFile(index, true)));
			kryo.writeClassAndObject(output, parent2SubProperties);
		} catch (FileNotFoundException e) {
			// The write is retried after the file is explicitly created, and a second failure is
			// dropped silently.
			File indexfile;
			try {
				indexfile = getIndexFile(CSSIndexQueryHelper.createIndexHelper(null, null).getIndex(), true);
				indexfile.createNewFile();
				output = new Output(new FileOutputStream(indexfile));
				kryo.writeClassAndObject(output, parent2SubProperties);
			} catch (IOException e1) {
			}

		} finally {
			kryo.reset();
			if (output != null)
				output.close();
		}

	}

	public File getIndexFile(Index index, boolean create) {
		String fileName = index.getIndexFile().getAbsolutePath();

		// For example, an index file at /data/css.idx maps to /data/css.idx.db.
		fileName += ".db";
		File indexFile = new File(fileName);
		// The file is created only when create is true; a creation failure is printed and the File
		// is still returned.
		if (!indexFile.exists() && create) {
			try {
				indexFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return indexFile;
	}

}
