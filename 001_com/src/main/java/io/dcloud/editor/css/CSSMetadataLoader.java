package io.dcloud.editor.css;

import io.dcloud.editor.html.HTMLMetadataLoader;
import io.dcloud.index.core.IndexManager;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Loads the CSS metadata shipped in css/metadata.json into the CSS metadata indexes.
 */
public class CSSMetadataLoader extends Job {
	private static final String[] INDEXES = { "css.metadata:/css", "metadata:/QuickApp.css", "metadata:/Uni.nvue.css" };

	public CSSMetadataLoader() {
		super("Loading CSS metadata");
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		for (String uri : INDEXES) {
			HTMLMetadataLoader.load(IndexManager.instance().getIndex(URI.create(uri)), "css/metadata.json", "css.");
		}
		return Status.OK_STATUS;
	}

	@Override
	public boolean belongsTo(Object family) {
		return family == CSSMetadataLoader.class;
	}

	/** True when a CSS metadata loader is already scheduled or running. */
	public boolean existsSameJobs() {
		return getJobManager().find(CSSMetadataLoader.class).length > 0;
	}
}
