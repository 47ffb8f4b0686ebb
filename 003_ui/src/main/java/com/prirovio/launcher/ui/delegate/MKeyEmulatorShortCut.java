package com.prirovio.launcher.ui.delegate;

import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

public class MKeyEmulatorShortCut implements ILaunchShortcut {

    public MKeyEmulatorShortCut()
    {

    }

    /**
     * Both entry points only print the launch mode passed in.
     */
    @Override
    public void launch(ISelection selection, String mode) {
        System.out.println("运行MKey项目11111"+mode); //$NON-NLS-1$
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        System.out.println("运行MKey项目22222"+mode); //$NON-NLS-1$
    }

}
