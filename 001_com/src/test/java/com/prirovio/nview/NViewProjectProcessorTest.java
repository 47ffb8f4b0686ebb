package com.prirovio.nview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prirovio.language.Project;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.tools.LauncherTools;

/**
 * The nview compile of a run (ProjectProcessors and NViewProjectProcessor on node with the
 * stand-in tool stubs/nview/index.js), and the mapping of a device log line back to the source
 * through the source map that the compile leaves.
 */
public class NViewProjectProcessorTest {

	static File dir;
	static Project project;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = java.nio.file.Files.createTempDirectory("nview").toFile();
		LauncherTools.LAUNCHER_DIR = new File(dir, "launcher");
		FileUtils.copyFile(new File("../stubs/nview/index.js"), new File(LauncherTools.LAUNCHER_DIR, "tools/nview/index.js"));
		LauncherTools.NODE_PATH = "node";
		File source = new File(dir, "project");
		FileUtils.writeStringToFile(new File(source, "sub/v.nview"), "line a\nline b\n", "UTF-8");
		project = new Project(source.getPath());
		project.addNature(Project.NATURE_WAP2APP);
		project.setAppid("__W2A__test");
	}

	@Test
	public void projectCompileListsOutputsAndMapsLogLinesBack() throws Exception {
		File out = new File(dir, "out");
		FileUtils.copyDirectory(project.getProjectFile(), out);
		ProcessorResult result = ProjectProcessors.processorProject(project, out, out, true, IProjectProcessor.Profile.DEVELOPMENT);
		assertEquals(Arrays.asList("sub/v.nview"), result.compileSrcFiles);
		assertEquals(Arrays.asList("sub/v.nview.js"), result.compileDestFiles);
		assertTrue(new File(out, "sub/v.nview.js").isFile());
		assertTrue("the compiled source is removed", !new File(out, "sub/v.nview").exists());
		// HMobileDeviceLauncher keeps the map by file name and maps stack lines with it.
		File map = new File(out, result.sourceMapFiles.get(0));
		ILauncher.sourceMap.put(map.getName(), FileUtils.readFileToString(map, "UTF-8"));
		assertEquals("at sub/v.nview:2", HMobileDeviceLauncher.transSourceMapLog("at v.nview.js:4", ILauncher.sourceMap));
	}

	@Test
	public void deletedNviewAsksToDeleteItsScript() throws Exception {
		ProcessorResult result = new NViewProjectProcessor().processFile(project, project.getProjectFile(), new File(dir, "tmp"),
				new File(project.getProjectFile(), "sub/gone.nview"), IProjectProcessor.Profile.DEVELOPMENT);
		assertEquals("/sub/gone.nview.js", result.deleteDestFile);
	}
}
