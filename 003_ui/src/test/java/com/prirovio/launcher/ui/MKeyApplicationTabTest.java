/*
 * Checks that the tab group builds its address tab only in debug mode, and that the tab carries
 * the IPAddress attribute both ways. Defaults go into the configuration, show in the combo, and
 * the combo's choice is written back by performApply.
 */
package com.prirovio.launcher.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The tab group and its address tab (SWT; needs a display, e.g. Xvfb).
 */
public class MKeyApplicationTabTest {

	@Test
	public void debugTabStoresTheChosenAddress() {
		MKeyApplicationTabGroup group = new MKeyApplicationTabGroup();
		group.createTabs(null, "run");
		// Run mode must give an empty tab array, not a tab with nothing in it.
		assertEquals(0, group.getTabs().length);
		group.createTabs(null, "debug");
		ILaunchConfigurationTab tab = group.getTabs()[0];
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The assertions read this map directly, so the working copy must store its attributes in
		// it.
		ILaunchConfigurationWorkingCopy configuration = HostExample.configuration(attributes);
		Shell shell = new Shell(Display.getDefault());
		try {
			tab.setDefaults(configuration);
			tab.createControl(shell);
			tab.initializeFrom(configuration);
			// The combo is found by position: the first child of the first child of the tab's top
			// control, so a change to the tab's layout breaks this cast chain.
			Combo combo = (Combo) ((Composite) ((Composite) tab.getControl()).getChildren()[0]).getChildren()[0];
			assertEquals(attributes.get("IPAddress"), combo.getText());
			combo.select(Arrays.asList(combo.getItems()).indexOf("127.0.0.1"));
			tab.performApply(configuration);
			assertEquals("127.0.0.1", attributes.get("IPAddress"));
		} finally {
			shell.dispose();
		}
	}
}
