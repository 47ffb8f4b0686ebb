package com.prirovio.launcher.ui.delegate;

import com.prirovio.launcher.core.MKeyDeviceLauncher;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

public class MKeyEmulatorShortCut implements ILaunchShortcut {

    public MKeyEmulatorShortCut()
    {

    }

    /**
     * Both entry points launch, in the mode passed in, the project of the selection's first
     * element or of the editor's input.
     */
    @Override
    public void launch(ISelection selection, String mode) {
        System.out.println("运行MKey项目11111"+mode); //$NON-NLS-1$
        if (selection instanceof IStructuredSelection) {
            launch(((IStructuredSelection) selection).getFirstElement(), mode);
        }
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        System.out.println("运行MKey项目22222"+mode); //$NON-NLS-1$
        launch(editor.getEditorInput(), mode);
    }

    /** Launches the project of the element's resource, if it has one. */
    private void launch(Object element, String mode) {
        IResource resource = Adapters.adapt(element, IResource.class);
        if (resource != null) {
            MKeyDeviceLauncher.launch(resource.getProject(), mode);
        }
    }

}
