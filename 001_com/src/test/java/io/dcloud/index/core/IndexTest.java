/*
 * Checks three behaviours of the index. Entries built by hand survive a save and a reload from the
 * same file. Running IndexUrisJob on a project's file replaces that file's globals, whether they
 * come from disk, from an unsaved buffer, or from a deletion. LanguageServer's IndexFeature
 * support depends on the file name. All tests share the static root temp folder, which setUp
 * creates once before any test runs.
 */
package io.dcloud.index.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prirovio.language.LanguageFeatures;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSLanguage;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.index.JSIndexCacher;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.contentassist.model.UserAgentElement;

/**
 * The rules of the index: what is written survives a reload, re-indexing replaces a file's
 * entries, and only files that a participant takes are indexed.
 */
public class IndexTest {
	/**
	 * Temp folder that holds every test's files, created once for the whole class.
	 */
	static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		root = java.nio.file.Files.createTempDirectory("index").toFile();
		// The app-data property is pointed into the temp folder before JSLanguage is constructed,
		// so a lookup of user.appdata during that construction finds it.
		System.setProperty("user.appdata", new File(root, "appdata").getPath());
		// Only the constructor's side effects are wanted; the instance is dropped.
		new JSLanguage();
	}

	@Test
	public void savedEntriesSurviveReload() {
		File file = new File(root, "round.index");
		Index index = new Index(URI.create("metadata:/test"), file);
		TypeElement type = new TypeElement();
		type.setName("Point");
		FunctionElement move = new FunctionElement();
		move.setName("move");
		ParameterElement dx = new ParameterElement();
		dx.setName("dx");
		dx.addType("Number");
		move.addParameter(dx);
		move.addUserAgent(new UserAgentElement("url", "http://127.0.0.1/move", null));
		type.addProperty(move);
		// The entry is filed under category js.type and key Point, and it belongs to the given
		// document.
		index.addEntry("js.type", "Point", type, "file:/p/point.js");
		// Without save the reload below would find nothing, since it reads only the file.
		index.save();

		// A fresh Index on the same URI and file, so the entries come from disk, not from memory.
		List<Index.Entry> entries = new Index(URI.create("metadata:/test"), file).query("js.type", "Point", null);
		assertEquals(1, entries.size());
		assertEquals("file:/p/point.js", entries.get(0).getDocument());
		FunctionElement loaded = (FunctionElement) ((TypeElement) entries.get(0).getValue()).getProperty("move");
		// The owning type is never set on move; it is expected to be Point after the reload
		// because move was added as a property of Point.
		assertEquals("Point", loaded.getOwningType());
		assertEquals("Number", loaded.getParameters().get(0).getTypes().get(0));
		// getVersion is expected to give back the user agent's second constructor argument.
		assertEquals("http://127.0.0.1/move", loaded.getUserAgents().get(0).getVersion());
	}

	@Test
	public void reindexingReplacesAndDeletingRemovesAFilesEntries() throws Exception {
		File dir = new File(root, "re");
		File a = new File(dir, "a.js");
		FileUtils.writeStringToFile(a, "var one = 1;\n", StandardCharsets.UTF_8);
		Project project = new Project(dir.getPath());
		Index index = IndexManager.instance().getIndex(project.getURI());
		// No job has run yet, so the global one must already be in the index obtained for the
		// project's URI.
		assertEquals(Collections.singletonList("one"), globals(project, index));

		FileUtils.writeStringToFile(a, "var two = 2;\n", StandardCharsets.UTF_8);
		// Re-indexing the one changed URI must leave only two; if the old entries were kept, both
		// names would appear.
		run(new IndexUrisJob(project.getURI(), Collections.singleton(a.toURI())));
		assertEquals(Collections.singletonList("two"), globals(project, index));

		IndexUrisJob unsaved = new IndexUrisJob(project.getURI(), Collections.singleton(a.toURI()));
		TextDocument buffer = new TextDocument("var three = 3;\n");
		buffer.setURI(a.toURI());
		// With a current document set, the buffer's text is indexed instead of the file, which
		// still holds two on disk.
		unsaved.setCurrentDocument(buffer);
		run(unsaved);
		assertEquals(Collections.singletonList("three"), globals(project, index));

		a.delete();
		// Indexing a URI whose file is gone must drop its globals and also its per-file record in
		// the cacher.
		run(new IndexUrisJob(project.getURI(), Collections.singleton(a.toURI())));
		assertTrue(globals(project, index).isEmpty());
		assertFalse(JSIndexCacher.getInstance().hasFileIndex(index, a.toURI().toString()));
	}

	@Test
	public void onlyFilesWithAParticipantSupportIndexing() {
		// pages.json is taken but package.json is not, so support depends on the name and not only
		// on the .json extension.
		assertTrue(supports("pages.json"));
		assertTrue(supports("a.js"));
		assertTrue(supports("index.d.ts"));
		assertFalse(supports("package.json"));
		assertFalse(supports("logo.png"));
	}

	static boolean supports(String fileName) {
		LanguageFeatures params = new LanguageFeatures();
		// None of these files is created; only the path is given.
		params.filePath = new File(root, fileName).getPath();
		return LanguageServer.isSupportFeature("IndexFeature", params);
	}

	static void run(IndexUrisJob job) throws InterruptedException {
		// schedule alone returns at once; join waits so the assertions that follow see the
		// finished job.
		job.schedule();
		job.join();
	}

	static List<String> globals(Project project, Index index) {
		List<String> names = new ArrayList<String>();
		// The empty prefix asks for all globals; names are collected in the order the helper
		// returns them.
		for (PropertyElement p : JSIndexQueryHelper.createIndexHelper(project, null).getGlobals(index, project, "")) {
			names.add(p.getName());
		}
		return names;
	}
}
