package com.prirovio.launcher.ui.delegate;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

/**
 * The launch shortcut, from a selection and from an editor.
 */
public class MKeyEmulatorShortCutTest {

	@Test
	public void launchPrintsTheMode() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new MKeyEmulatorShortCut().launch((ISelection) null, "run");
			new MKeyEmulatorShortCut().launch((IEditorPart) null, "debug");
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.matches("(?s).*run\\R.*debug\\R"));
	}
}
