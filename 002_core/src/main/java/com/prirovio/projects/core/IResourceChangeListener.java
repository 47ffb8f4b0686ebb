package com.prirovio.projects.core;

import org.eclipse.core.resources.IResource;

/**
 * Told of each resource that a build of a mobile project has seen change.
 */
public interface IResourceChangeListener {

	/** A resource changed; isFullBuild is true when a full build reports it. */
	public void resourceChanged(IResource resource, boolean isFullBuild);
}
