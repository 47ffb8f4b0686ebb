/*
 * Drives the "package/export" and "package/make" routes of PackageHandler end to end, using JSON
 * requests serialized by Gson, against a throwaway project in a JUnit temporary folder. Each test
 * fills a request object and passes it to handle, which turns an "error" reply into a thrown
 * exception and a "result" reply into a File. The tests then check the files that were written, or
 * the sorted entry names of the resulting .wgt zip. The project fixture holds content that must be
 * left out (a folder named in the manifest's "unpackage" list, .git and unpackage) so the tests
 * can show that it is.
 */
package com.prirovio.pack.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * export and make of PackageMaker, through PackageHandler's /export and /make routes as RPCHandler
 * hands them the request.
 */
public class PackageMakerTest {
	/**
	 * Gives each test a fresh root folder that is deleted afterwards; because project() calls
	 * newFolder("app"), it can be called only once per test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File project() throws Exception {
		File project = tmp.newFolder("app");
		// The manifest id matches the appid the export tests send, and "doc" appears in its
		// "unpackage" array; every export and make result below lacks doc.
		FileUtils.write(new File(project, "manifest.json"), "{\"id\":\"H5A\",\"name\":\"A\",\"unpackage\":[\"doc\"]}", StandardCharsets.UTF_8);
		FileUtils.write(new File(project, "js/a.js"), "var a;", StandardCharsets.UTF_8);
		FileUtils.write(new File(project, "doc/x.txt"), "x", StandardCharsets.UTF_8);
		// The .git and unpackage/old.wgt files exist only so the tests can assert that neither
		// reaches the output.
		FileUtils.write(new File(project, ".git/HEAD"), "x", StandardCharsets.UTF_8);
		FileUtils.write(new File(project, "unpackage/old.wgt"), "x", StandardCharsets.UTF_8);
		return project;
	}

	/** The route's reply: the "result" path as a file, or the "error" text thrown as an exception. */
	private static File handle(String route, Object request) throws Exception {
		// The route gets the "package/" prefix and the request object is serialized to JSON; the
		// reply string must parse as a JSON object carrying either "error" or "result".
		JsonObject reply = JsonParser.parseString(new PackageHandler().handleRequest("package/" + route, new Gson().toJson(request))).getAsJsonObject();
		if (reply.has("error")) {
			throw new Exception(reply.get("error").getAsString());
		}
		return new File(reply.get("result").getAsString());
	}

	private static List<String> entries(File wgt) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(wgt)) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		// Sorted so assertions can compare against a fixed list whatever order the zip stores its
		// entries in.
		Collections.sort(names);
		return names;
	}

	@Test
	public void exportWritesResourcesAndWgt() throws Exception {
		ExportAppRequest request = new ExportAppRequest();
		request.project = project().getPath();
		request.appid = "H5A";
		request.exportCodeDir = new File(request.project, "out").getPath();
		File dir = handle("export", request);
		assertTrue(new File(dir, "js/a.js").isFile());
		assertTrue(new File(dir, "manifest.json").isFile());
		assertFalse(new File(dir, "doc").exists());
		assertFalse(new File(dir, ".git").exists());
		// The same request is reused with the flag set, so the second call returns the zip, named
		// appid + ".wgt" and placed in the export folder, instead of the folder.
		request.isExportWgt = true;
		File wgt = handle("export", request);
		assertEquals(new File(dir, "H5A.wgt"), wgt);
		assertEquals(Arrays.asList("js/a.js", "manifest.json"), entries(wgt));
	}

	@Test
	public void exportTakesCompilePathFirst() throws Exception {
		File compiled = tmp.newFolder("dist");
		FileUtils.write(new File(compiled, "app.js"), "1", StandardCharsets.UTF_8);
		ExportAppRequest request = new ExportAppRequest();
		request.project = project().getPath();
		// With compilePath set, the zip holds only the compiled folder's app.js and none of the
		// project's own files.
		request.compilePath = compiled.getPath();
		request.appid = "H5A";
		request.isExportWgt = true;
		request.exportCodeDir = tmp.newFolder("wgt").getPath();
		assertEquals(Collections.singletonList("app.js"), entries(handle("export", request)));
	}

	@Test
	public void makeReturnsPackageAndRefusesOverLimit() throws Exception {
		PackageMakeRequest request = new PackageMakeRequest();
		request.project = project().getPath();
		// No appid is sent here, and the result is unpackage/app.wgt inside the project.
		request.platforms = new String[] { "ANDROID-PB", "IOS-APPSTORE" };
		File wgt = handle("make", request);
		assertEquals(new File(request.project, "unpackage/app.wgt").getAbsolutePath(), wgt.getAbsolutePath());
		assertEquals(Arrays.asList("js/a.js", "manifest.json"), entries(wgt));
		// A 10-unit limit is below the size of the package just built, so the route replies with
		// wgtLimitMsg as its error and the earlier app.wgt no longer exists afterwards.
		request.wgtLimitSize = 10;
		request.wgtLimitMsg = "too big";
		try {
			handle("make", request);
			fail();
		} catch (Exception e) {
			assertEquals("too big", e.getMessage());
			assertFalse(wgt.exists());
		}
	}

	@Test
	public void makeLeavesOutUniCloudFolders() throws Exception {
		PackageMakeRequest request = new PackageMakeRequest();
		request.project = project().getPath();
		request.platforms = new String[] { "ANDROID-PB" };
		// This extra folder, nested script and all, stays out of the package: the entries match
		// those of the plain project.
		FileUtils.write(new File(request.project, "uniCloud-aliyun/cloudfunctions/hello/index.js"), "1", StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("js/a.js", "manifest.json"), entries(handle("make", request)));
	}

	@Test
	public void makeRefusesMissingProject() throws Exception {
		PackageMakeRequest request = new PackageMakeRequest();
		request.project = new File(tmp.getRoot(), "none").getPath();
		request.platforms = new String[] { "ANDROID-PB" };
		try {
			handle("make", request);
			fail();
		} catch (Exception e) {
			// For a missing project, the error text is exactly the project path, and the route
			// does not create the folder.
			assertEquals(request.project, e.getMessage());
			assertFalse(new File(request.project).exists());
		}
	}
}
