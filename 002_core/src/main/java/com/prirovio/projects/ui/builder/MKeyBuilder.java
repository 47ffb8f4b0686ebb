/*
 * Builder that forwards change notices to the listeners in a static set. A full build, or a build
 * with no delta, reports the project itself with isFullBuild true. Any other build reports each
 * resource in the delta that was not removed, with isFullBuild false.
 */
package com.prirovio.projects.ui.builder;

import com.prirovio.projects.core.IResourceChangeListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builder of mobile projects: it tells the registered listeners which resources a build saw
 * change (the project itself for a full build).
 */
public class MKeyBuilder extends IncrementalProjectBuilder {

	/** The builder's id: the plug-in's id and the extension's id in plugin.xml. */
	public static final String ID = "com.prirovio.launcher.core.MKeyBuilder";

	/**
	 * Copy-on-write, so a listener may add or remove listeners during fire without upsetting the
	 * loop; a duplicate add is ignored.
	 */
	private static final Set<IResourceChangeListener> listeners = new CopyOnWriteArraySet<IResourceChangeListener>();

	public static void addResourceChangeListener(IResourceChangeListener listener) {
		listeners.add(listener);
	}

	public static void removeResourceChangeListener(IResourceChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		// When getDelta gives null, as it does when no earlier build state exists, the build is
		// treated as full.
		IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(getProject());
		if (delta == null) {
			fire(getProject(), true);
		} else {
			delta.accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta child) {
					if (child.getKind() != IResourceDelta.REMOVED) {
						fire(child.getResource(), false);
					}
					// Returning true walks into children, so the project and changed folders are
					// reported along with files.
					return true;
				}
			});
		}
		// Null asks for no deltas of other projects on later builds.
		return null;
	}

	private static void fire(IResource resource, boolean isFullBuild) {
		for (IResourceChangeListener listener : listeners) {
			listener.resourceChanged(resource, isFullBuild);
		}
	}
}
