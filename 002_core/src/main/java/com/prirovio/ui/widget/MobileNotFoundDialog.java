/*
 * Warning dialog with a single OK button, shown when a launch finds no device.
 */
package com.prirovio.ui.widget;

import com.prirovio.launcher.core.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Warns that no device is connected for a launch.
 */
public class MobileNotFoundDialog extends MessageDialog {

	public MobileNotFoundDialog(Shell activeShell) {
		// No image is given, so the WARNING kind supplies the icon; button 0, OK, is the default.
		super(activeShell, Messages.MKeyDeviceLauncher_Select_Phone, null, Messages.MKeyDeviceLauncher_No_Phone, WARNING,
				new String[] { IDialogConstants.OK_LABEL }, 0);
	}
}
