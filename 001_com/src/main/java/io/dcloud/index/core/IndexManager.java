package io.dcloud.index.core;

import com.google.gson.Gson;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.Workbench;

import io.dcloud.core.logging.IdeLog;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Holds the indexes by URI (projects and metadata) under the "indexdb" folder of user.appdata, and
 * the languages that index each file extension.
 */
public class IndexManager {
	private static final IndexManager INSTANCE = new IndexManager();

	private final Map<URI, Index> indexes = new ConcurrentHashMap<>();
	private final Map<String, List<ILanguage>> participants = new ConcurrentHashMap<>();
	private final Set<URI> building = ConcurrentHashMap.newKeySet();

	public static IndexManager instance() {
		return INSTANCE;
	}

	/**
	 * No scope has its own metadata scheme; callers fall back to the default index.
	 */
	public static String getScheme(String scope) {
		return null;
	}

	public void registerIndexingParticipant(String ext, ILanguage lang) {
		List<ILanguage> langs = participants.computeIfAbsent(ext.toLowerCase(), e -> new CopyOnWriteArrayList<>());
		if (!langs.contains(lang)) {
			langs.add(lang);
		}
	}

	/**
	 * The participants that the registered languages give for the file name's extension.
	 */
	public List<IFileStoreIndexingParticipant> getIndexParticipants(String fileName) {
		List<IFileStoreIndexingParticipant> result = new ArrayList<>();
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		for (ILanguage lang : participants.getOrDefault(ext, new ArrayList<ILanguage>())) {
			IFileStoreIndexingParticipant part = lang.createIndexingParticipant(fileName);
			if (part != null) {
				result.add(part);
			}
		}
		return result;
	}

	/**
	 * The index of the URI, loaded from disk or created. A project index that is empty (new, or
	 * unreadable) is built from all the project's files and enabled libraries, with the nature the
	 * host gives; other threads wait for the build, and the host is told when it ends.
	 */
	public Index getIndex(URI uri) {
		Index index = indexes.get(uri);
		if (index != null && !building.contains(uri)) {
			return index;
		}
		synchronized (this) {
			index = indexes.get(uri);
			if (index == null) {
				index = new Index(uri, getIndexFile(uri));
				boolean build = index.isEmpty() && "file".equals(uri.getScheme()) && new File(uri).isDirectory();
				if (build) {
					building.add(uri);
				}
				indexes.put(uri, index);
				if (build) {
					Set<URI> files = new HashSet<>();
					for (File f : FileUtils.listFiles(new File(uri), TrueFileFilter.INSTANCE,
							FileFilterUtils.notFileFilter(FileFilterUtils.nameFileFilter("node_modules")))) {
						files.add(f.toURI());
					}
					for (String lib : new Project(uri).libraries()) {
						files.add(new File(LanguageServer.getPredefinedLibrariesPath(), lib + ".sdocml").toURI());
					}
					try {
						new IndexUrisJob(uri, files).index(index, Workbench.getProjectNature(new File(uri).getPath()), new NullProgressMonitor());
					} finally {
						building.remove(uri);
						Workbench.clearIndexTask(new File(uri).getPath(), "");
					}
				}
			}
			return index;
		}
	}

	public boolean isExistsUri(URI uri) {
		return indexes.containsKey(uri) || getIndexFile(uri).exists();
	}

	/**
	 * Forgets the index of the URI and deletes its file.
	 */
	public synchronized void removeIndex(URI uri) {
		Index index = indexes.remove(uri);
		if (index != null) {
			index.delete();
		} else {
			getIndexFile(uri).delete();
		}
	}

	public boolean hasJavascriptMetadata() {
		return !getIndex(URI.create("metadata:/js")).isEmpty();
	}

	/**
	 * The declaration file of a node module: "types" or "typings" of its package.json, else
	 * index.d.ts; null when there is none.
	 */
	public String getDtsFile(File moduleDir) {
		File dts = new File(moduleDir, "index.d.ts");
		try {
			File pkg = new File(moduleDir, "package.json");
			if (pkg.isFile()) {
				Map<?, ?> info = new Gson().fromJson(FileUtils.readFileToString(pkg, StandardCharsets.UTF_8), Map.class);
				Object types = info.containsKey("types") ? info.get("types") : info.get("typings");
				if (types instanceof String && new File(moduleDir, (String) types).isFile()) {
					dts = new File(moduleDir, (String) types);
				}
			}
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
		return dts.isFile() ? dts.getAbsolutePath() : null;
	}

	/**
	 * Saves every loaded index that changed.
	 */
	public void saveAll() {
		for (Index index : indexes.values()) {
			index.save();
		}
	}

	private File getIndexFile(URI uri) {
		File dir = new File(System.getProperty("user.appdata"), "indexdb");
		File version = new File(dir, ".version");
		if (!version.exists()) {
			try {
				FileUtils.writeStringToFile(version, String.valueOf(LanguageServer.VERSION), StandardCharsets.UTF_8);
			} catch (Exception e) {
				IdeLog.logError(null, e);
			}
		}
		return new File(dir, UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".index");
	}
}
