/*
 * Workspace helpers. convertToMKey accepts a project only if its manifest file exists, then makes
 * sure MKeyBuilder is in its build spec. getCurrentProject reads the workbench on the UI thread
 * and hands the result back through a one-slot array.
 */
package com.prirovio.core.utils;

import com.prirovio.core.exception.ConvertProjectException;
import com.prirovio.core.project.MKeyProject;
import com.prirovio.language.Project;
import com.prirovio.projects.ui.builder.MKeyBuilder;

import java.util.Arrays;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Workspace project helpers of the launch plug-in.
 */
public class ProjectUtils {

	/**
	 * The project as a mobile app project: it must hold the app manifest at its root; MKeyBuilder
	 * is added to its build spec when missing.
	 */
	public static MKeyProject convertToMKey(IProject project) throws ConvertProjectException {
		// A null project, a project with no file-system location, or a missing manifest all throw;
		// for a null project the message reads "null".
		if (project == null || project.getLocation() == null
				|| !project.getLocation().append(Project.MAIN_CONFIG).toFile().isFile()) {
			throw new ConvertProjectException("not a mobile project: " + project);
		}
		try {
			IProjectDescription description = project.getDescription();
			ICommand[] spec = description.getBuildSpec();
			// If the builder is already in the spec, the project is returned unchanged, so
			// repeated calls never add it twice.
			for (ICommand command : spec) {
				if (MKeyBuilder.ID.equals(command.getBuilderName())) {
					return new MKeyProject(project);
				}
			}
			// The builder is appended last; for example, a spec of two commands becomes three,
			// with MKeyBuilder at index 2.
			spec = Arrays.copyOf(spec, spec.length + 1);
			spec[spec.length - 1] = description.newCommand();
			spec[spec.length - 1].setBuilderName(MKeyBuilder.ID);
			description.setBuildSpec(spec);
			// The edited description takes effect on the project only through this call.
			project.setDescription(description, null);
		} catch (CoreException e) {
			// A CoreException is only printed, and the project is still returned even though the
			// builder may not have been added.
			e.printStackTrace();
		}
		return new MKeyProject(project);
	}

	/** The project of the active editor, else of the first selected element; null if none. */
	public static IProject getCurrentProject() {
		// An anonymous Runnable cannot assign a local variable, so it writes its result into this
		// final array.
		final IProject[] result = new IProject[1];
		// syncExec blocks until the Runnable has run, so result[0] is set before it is read.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window == null) {
					return;
				}
				IEditorPart editor = window.getActivePage() == null ? null : window.getActivePage().getActiveEditor();
				Object element = editor != null ? editor.getEditorInput() : null;
				// The selection is consulted only when no active editor gave an input.
				if (element == null && window.getSelectionService().getSelection() instanceof IStructuredSelection) {
					element = ((IStructuredSelection) window.getSelectionService().getSelection()).getFirstElement();
				}
				// An element that does not adapt to a resource leaves the result null.
				IResource resource = Adapters.adapt(element, IResource.class);
				result[0] = resource == null ? null : resource.getProject();
			}
		});
		return result[0];
	}
}
