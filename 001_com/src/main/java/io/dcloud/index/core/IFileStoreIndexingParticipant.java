package io.dcloud.index.core;

import io.dcloud.index.core.build.BuildContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Indexes one document, given by the build context, into an index.
 */
public interface IFileStoreIndexingParticipant {

	/**
	 * Writes the document's entries into the index, replacing what the document had there before.
	 */
	void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException;
}
