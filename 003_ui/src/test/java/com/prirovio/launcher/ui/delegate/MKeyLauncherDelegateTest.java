/*
 * Drives the run-mode delegate against a scratch install whose adb keeps its device state in files
 * under HostExample.device. The tests share root, project and launch as static state.
 * NAME_ASCENDING order runs a_ before b_ and d_, and those two also call a_ themselves when launch
 * is still null, so each can run alone. A run installs and starts the app, a changed file is
 * pushed, a folder without a manifest gets an error, and the builder is added once.
 */
package com.prirovio.launcher.ui.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.console.core.ConsoleTools;
import com.prirovio.language.LanguageServer;
import com.prirovio.launcher.core.MKeyDeviceLauncher;
import com.prirovio.launcher.core.Messages;
import com.prirovio.launcher.ui.HostExample;
import com.prirovio.projects.ui.builder.MKeyBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The launch configuration type's delegate in run mode, on the stand-in adb device, with the host's
 * part done by HostExample.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MKeyLauncherDelegateTest {

	/**
	 * Temporary folder holding the install copy, the plug-in data folder and the test project.
	 */
	static File root;
	static IProject project;
	/**
	 * Set by a_ and reused by b_ and d_; it stays null until a_ has run.
	 */
	static ILaunch launch;

	/** A scratch copy of the install folder (with the shipped base packages) and the stand-in adb's device. */
	@BeforeClass
	public static void startHost() throws Exception {
		root = Files.createTempDirectory("launch-delegate").toFile();
		File install = new File(root, "install");
		// The source paths are relative to the working directory, so the test must run from the
		// module's own folder.
		FileUtils.copyDirectory(new File("../install/plugins"), new File(install, "plugins"));
		File launcher = new File(install, "plugins/launcher");
		FileUtils.copyFile(new File("../stubs/adb/adb"), new File(launcher, "tools/adbs/adb"));
		// The copied script must be executable for the launcher to run it as adb.
		new File(launcher, "tools/adbs/adb").setExecutable(true);
		// Lists one device, HostExample.DEVICE, so the launcher has exactly one target to pick.
		FileUtils.writeStringToFile(new File(launcher, "tools/adbs/device/devices.txt"), HostExample.DEVICE + " device\n", "UTF-8");
		// e_ checks that LanguageServer.appDataDir ends up as this data folder.
		HostExample.startHost(install, new File(root, "data"));
		project = HostExample.project(root);
	}

	/**
	 * Gives "" for a file the device has not written, so a missing install fails an assertion
	 * instead of throwing.
	 */
	static String device(String name) throws Exception {
		File file = new File(HostExample.device, HostExample.DEVICE + "/" + name);
		return file.exists() ? FileUtils.readFileToString(file, "UTF-8") : "";
	}

	static String console() throws Exception {
		IProcess process = launch.getProcesses()[0];
		// Polls at most 100 times at 100 ms, about 10 seconds, for the starting-app text. It
		// returns the contents even on timeout, so the caller's assertion message shows what
		// arrived.
		for (int i = 0; i < 100 && !process.getStreamsProxy().getOutputStreamMonitor().getContents().contains(Messages.MKeyDeviceLauncher_Starting_App); i++) {
			Thread.sleep(100);
		}
		return process.getStreamsProxy().getOutputStreamMonitor().getContents();
	}

	@Test
	public void a_runInstallsAndStartsTheAppAndOpensTheConsole() throws Exception {
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("IPAddress", "127.0.0.1");
		ILaunchConfigurationWorkingCopy configuration = HostExample.configuration(attributes, project);
		launch = HostExample.launch(configuration, "run");
		new MKeyLauncherDelegate().launch(configuration, "run", launch, new NullProgressMonitor());
		// For a packages file "p 1.0.0", this checks the version, and the next line checks that
		// the first word, p, is what the device records as running.
		assertTrue(device("packages"), device("packages").trim().endsWith(" 1.0.0"));
		assertEquals(device("packages").split(" ")[0], device("running").trim());
		assertEquals(1, launch.getProcesses().length);
		assertTrue(console(), console().contains(Messages.MKeyDeviceLauncher_Installing_App));
		// The tip text may go to either stream, so both are joined before searching.
		String all = console() + launch.getProcesses()[0].getStreamsProxy().getErrorStreamMonitor().getContents();
		assertTrue(all, all.contains(com.prirovio.launcher.core.android.Messages.Tip_App1 + project.getName()));
	}

	@Test
	public void b_changedFileIsPushedAndTheExitMarkerEndsTheConsole() throws Exception {
		if (launch == null) {
			a_runInstallsAndStartsTheAppAndOpensTheConsole();
		}
		// The listener registered under ConsoleThreadStartup.id is the launcher that a_ started.
		MKeyDeviceLauncher launcher = (MKeyDeviceLauncher) ConsoleTools.getConsoleListener(ConsoleThreadStartup.id);
		File html = project.getLocation().append("index.html").toFile();
		FileUtils.writeStringToFile(html, "<html>2</html>", "UTF-8");
		// Calls the launcher directly with the edited file, so the push does not wait on a
		// workspace change event.
		launcher.resourceChanged(HostExample.resource(html, project), false);
		File pushed = null;
		// Polls the device's file tree for about 10 seconds for any .html file with the new text;
		// the next check requires it to sit at www/index.html.
		for (int i = 0; i < 100 && pushed == null; i++) {
			Thread.sleep(100);
			Collection<File> files = FileUtils.listFiles(new File(HostExample.device, HostExample.DEVICE + "/fs"), new String[] { "html" }, true);
			for (File file : files) {
				if (FileUtils.readFileToString(file, "UTF-8").equals("<html>2</html>")) {
					pushed = file;
				}
			}
		}
		assertTrue(pushed != null && pushed.getPath().endsWith("/www/index.html"));
		// Closing the console must end the launch's process, which is polled for about 10 seconds.
		launcher.closeConsole();
		IProcess process = launch.getProcesses()[0];
		for (int i = 0; i < 100 && !process.isTerminated(); i++) {
			Thread.sleep(100);
		}
		assertTrue(process.isTerminated());
	}

	@Test
	public void c_projectWithoutManifestGetsAnErrorInsteadOfAnInstall() throws Exception {
		// A fresh empty folder has no manifest, so the delegate must report an error rather than
		// install.
		File folder = Files.createTempDirectory("not-mobile").toFile();
		ILaunchConfigurationWorkingCopy configuration = HostExample.configuration(new HashMap<String, Object>(), HostExample.resource(folder, null));
		ILaunch other = HostExample.launch(configuration, "run");
		new MKeyLauncherDelegate().launch(configuration, "run", other, new NullProgressMonitor());
		IProcess process = other.getProcesses()[0];
		// Waits for anything at all on the error stream, for at most about 10 seconds.
		for (int i = 0; i < 100 && process.getStreamsProxy().getErrorStreamMonitor().getContents().isEmpty(); i++) {
			Thread.sleep(100);
		}
		// The text must match the delegate's error message exactly, so rewording that message
		// breaks this test.
		assertTrue(process.getStreamsProxy().getErrorStreamMonitor().getContents().contains("当前运行的项目不是移动应用项目"));
		((MKeyDeviceLauncher) ConsoleTools.getConsoleListener(ConsoleThreadStartup.id)).closeConsole();
	}

	@Test
	public void d_runPutsTheBuilderInTheProjectsBuildSpecOnce() throws Exception {
		if (launch == null) {
			a_runInstallsAndStartsTheAppAndOpensTheConsole();
		}
		ICommand[] spec = project.getDescription().getBuildSpec();
		// Exactly one command: the launch must add the builder, and must not add it twice.
		assertEquals(1, spec.length);
		assertEquals(MKeyBuilder.ID, spec[0].getBuilderName());
	}

	@Test
	public void e_startedPluginKeepsItsDataInTheBundlesFolderAndShowsTexts() {
		// The data folder given to HostExample.startHost must become the language server's data
		// directory.
		assertEquals(new File(root, "data").getPath(), LanguageServer.appDataDir);
		// A message field that still holds its own key name means the message texts were not
		// loaded.
		assertNotEquals("MKeyDeviceLauncher_Installing_App", Messages.MKeyDeviceLauncher_Installing_App);
	}
}
