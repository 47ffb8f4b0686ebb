package com.prirovio.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A workspace project that holds a mobile app: its sources lie under the folder of its manifest.
 */
public class MKeyProject {

	private final IProject project;

	public MKeyProject(IProject project) {
		this.project = project;
	}

	/** The file-system folder of the app's sources. */
	public IPath getSourceRoot() {
		return project.getLocation();
	}
}
