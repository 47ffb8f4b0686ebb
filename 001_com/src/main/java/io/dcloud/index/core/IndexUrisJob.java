package io.dcloud.index.core;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.index.core.build.BuildContext;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Indexes the given files of a project in the background. Each file's old entries are dropped
 * first, so a deleted file leaves nothing behind; the current document, if set, is indexed from
 * its unsaved contents.
 */
public class IndexUrisJob extends Job {
	private final URI project;
	private final Set<URI> uris;
	private TextDocument currentDocument;
	private boolean filterNodeModules = true;

	public IndexUrisJob(URI project, Set<URI> uris) {
		super("Indexing " + project);
		this.project = project;
		this.uris = uris;
	}

	public void setCurrentDocument(TextDocument doc) {
		this.currentDocument = doc;
	}

	/**
	 * When true (the default), files under node_modules are skipped.
	 */
	public void setFilterNodeModules(boolean b) {
		this.filterNodeModules = b;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		index(IndexManager.instance().getIndex(project), null, monitor);
		return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

	/**
	 * Indexes the files into the index, for a project of the nature (none when null).
	 */
	void index(Index index, String nature, IProgressMonitor monitor) {
		Project proj = new Project(project);
		proj.addNature(nature);
		for (URI uri : uris) {
			if (monitor.isCanceled()) {
				return;
			}
			File file = new File(uri);
			List<IFileStoreIndexingParticipant> parts = IndexManager.instance().getIndexParticipants(file.getName());
			if (parts.isEmpty() || (filterNodeModules && uri.getPath().contains("/node_modules/"))) {
				continue;
			}
			index.removeEntries(null, uri.toString());
			TextDocument doc = currentDocument != null && uri.equals(currentDocument.getURI()) ? currentDocument : null;
			if (doc == null && !file.isFile()) {
				continue;
			}
			BuildContext context = new BuildContext(proj, doc != null ? doc : new TextDocument(file));
			for (IFileStoreIndexingParticipant part : parts) {
				try {
					part.index(context, index, monitor);
				} catch (CoreException | RuntimeException e) {
					IdeLog.logError(null, e);
				}
			}
		}
	}
}
