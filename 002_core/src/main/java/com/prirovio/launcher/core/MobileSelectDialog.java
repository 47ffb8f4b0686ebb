package com.prirovio.launcher.core;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.TwoPaneElementSelector;

/**
 * Lets the user choose the device to debug on from a list.
 */
public class MobileSelectDialog extends TwoPaneElementSelector {

	public MobileSelectDialog(Shell activeShell, LabelProvider elementRenderer, LabelProvider qualifierRenderer) {
		super(activeShell, elementRenderer, qualifierRenderer);
	}

	/** The chosen device, or null. */
	public Object getSelectMobile() {
		return getFirstResult();
	}
}
