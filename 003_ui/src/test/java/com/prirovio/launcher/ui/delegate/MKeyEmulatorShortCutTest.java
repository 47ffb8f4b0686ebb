/*
 * Runs the launch shortcut twice, once from a selection holding a file and once from an editor
 * whose input adapts to that file. Each time it checks that the configuration saved last, read
 * from HostExample.saved, is mapped to the file's project.
 */
package com.prirovio.launcher.ui.delegate;

import static org.junit.Assert.assertSame;

import com.prirovio.launcher.ui.HostExample;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

/**
 * The launch shortcut, from a selection and from an editor.
 */
public class MKeyEmulatorShortCutTest {

	@Test
	public void launchSavesAConfigurationForTheProjectOfTheSelectionAndOfTheEditorInput() throws Exception {
		HostExample.startDebugPlugin();
		final IProject project = (IProject) HostExample.resource(new File("app"), null);
		final IResource file = HostExample.resource(new File("app/index.html"), project);
		// One proxy acts as both the editor and its input: getEditorInput returns the proxy
		// itself, getAdapter returns the file whatever type is asked for, and every other method
		// returns null.
		Object editor = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorPart.class, IEditorInput.class }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("getEditorInput") ? proxy : method.getName().equals("getAdapter") ? file : null;
			}
		});
		// Pass 0 launches from the selection, pass 1 from the editor.
		for (int i = 0; i < 2; i++) {
			// Cleared each pass so that the second pass cannot pass on the first one's
			// configuration.
			HostExample.saved = null;
			try {
				if (i == 0) {
					new MKeyEmulatorShortCut().launch(new StructuredSelection(file), "run");
				} else {
					new MKeyEmulatorShortCut().launch((IEditorPart) editor, "run");
				}
			} catch (NullPointerException e) {
				// the saved configuration goes on to the debug UI, which needs the Eclipse workbench
			}
			// This check comes after the catch, so it holds only if the configuration was saved
			// before the exception.
			assertSame(project, HostExample.saved.getMappedResources()[0]);
		}
	}
}
