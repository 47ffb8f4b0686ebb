package io.dcloud.editor.html;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Loads the HTML metadata shipped in html/metadata.json into the index {@link #INDEX}, once per
 * process.
 */
public class HTMLMetadataLoader extends Job {
	public static final URI INDEX = URI.create("html.metadata:/html");
	/** Document name of the metadata entries. */
	public static final String DOCUMENT = "metadata";
	private static boolean loaded;

	public HTMLMetadataLoader() {
		super("Loading HTML metadata");
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		synchronized (HTMLMetadataLoader.class) {
			if (!loaded) {
				load(IndexManager.instance().getIndex(INDEX), "html/metadata.json", "html.");
				loaded = true;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Replaces the metadata of the index by the classpath resource: every object of the array
	 * under key K becomes an entry of category prefix+K, keyed by its name, valued by its JSON.
	 */
	public static synchronized void load(Index index, String resource, String prefix) {
		try (InputStream in = HTMLMetadataLoader.class.getClassLoader().getResourceAsStream(resource)) {
			JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			index.removeEntries(null, DOCUMENT);
			for (Map.Entry<String, JsonElement> category : root.entrySet()) {
				for (JsonElement item : category.getValue().getAsJsonArray()) {
					index.addEntry(prefix + category.getKey(), item.getAsJsonObject().get("name").getAsString(), item.toString(), DOCUMENT);
				}
			}
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
	}
}
