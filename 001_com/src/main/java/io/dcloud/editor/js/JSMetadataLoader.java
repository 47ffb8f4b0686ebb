/*
 * A background job that makes sure each of four metadata indexes holds the JavaScript core
 * metadata. For each index URI, it skips an index whose cache already has an entry under the
 * resource path. Otherwise it reads the classpath resource, parses it with
 * SDocMLFileIndexingParticipant.read, stores the result in JSIndexCacher under that same path and
 * saves the index. A failure on one index is logged and the loop moves on, and the job always
 * reports OK.
 */
package io.dcloud.editor.js;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.editor.js.contentassist.index.JSIndexCacher;
import io.dcloud.editor.js.contentassist.index.SDocMLFileIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Loads the JavaScript core metadata (the classpath resource js/core.sdocml) into each metadata
 * index that does not hold it yet.
 */
public class JSMetadataLoader extends Job {
	/**
	 * Both the classpath resource and the file key in the index cache, so the skip check and the
	 * store use the same string.
	 */
	public static final String CORE = "js/core.sdocml";
	private static final String[] METADATA = { "metadata:/js", "metadata:/Uni.js", "metadata:/QuickApp.js", "metadata:/Wx.js" };

	public JSMetadataLoader() {
		super("Loading JavaScript metadata");
	}

	/**
	 * True when another metadata loader is waiting or running.
	 */
	public boolean existsSameJobs() {
		// find(null) matches every job the manager knows, so any other loader instance, waiting or
		// running, counts.
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof JSMetadataLoader && job != this) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		for (String uri : METADATA) {
			Index index = IndexManager.instance().getIndex(URI.create(uri));
			if (JSIndexCacher.getInstance().hasFileIndex(index, CORE)) {
				continue;
			}
			try (InputStream in = JSMetadataLoader.class.getClassLoader().getResourceAsStream(CORE)) {
				JSIndexCacher.getInstance().setIndexCache(index, CORE, SDocMLFileIndexingParticipant.read(in, null, null));
				index.save();
			} catch (Exception e) {
				// Logged only; the remaining indexes are still loaded.
				IdeLog.logError(null, e);
			}
		}
		return Status.OK_STATUS;
	}
}
