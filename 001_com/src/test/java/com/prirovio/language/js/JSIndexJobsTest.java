/*
 * Drives the index jobs through RPCHandler and then queries the resulting indexes directly with
 * JSIndexQueryHelper. setUp sends the server's app data under a temporary root, sets the install
 * folder, enables the server, and installs a languages map with only the source.js scope by
 * reflection; nothing is restored afterwards. The library tests poll JSIndexCacher for up to about
 * ten seconds, since the library's index may appear only after the RPC has returned.
 */
package com.prirovio.language.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.RPCHandler;
import com.prirovio.thrift.Request;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.index.JSIndexCacher;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

/**
 * The index jobs through RPCHandler: a project indexed when it is opened, the core metadata, and
 * project libraries added and removed.
 */
public class JSIndexJobsTest {
	/**
	 * Temporary root; each test makes its own project folder under it.
	 */
	static File root;

	@BeforeClass
	public static void setUp() throws Exception {
		root = java.nio.file.Files.createTempDirectory("js-index").toFile();
		LanguageServer.appDataDir = new File(root, "appdata").getPath();
		System.setProperty("user.appdata", LanguageServer.appDataDir);
		LanguageServer.DEBUG = false;
		LanguageServer.installDir = new File("../install").getAbsolutePath();
		LanguageServer.enable = true;
		Map<String, ILanguage> languages = new HashMap<String, ILanguage>();
		languages.put("source.js", new JSLanguage());
		Field field = LanguageServer.class.getDeclaredField("languages");
		field.setAccessible(true);
		field.set(null, languages);
	}

	static String rpc(String method, String json) throws Exception {
		Request request = new Request();
		request.setServiceName(method);
		request.setJsonBody(json);
		return new RPCHandler().execute(request).jsonBody;
	}

	/**
	 * Anything that is not a TypeElement is cast to PropertyElement, so any other element kind
	 * throws ClassCastException.
	 */
	static List<String> names(Collection<? extends Object> elements) {
		List<String> names = new ArrayList<String>();
		for (Object e : elements) {
			names.add(e instanceof TypeElement ? ((TypeElement) e).getName() : ((PropertyElement) e).getName());
		}
		return names;
	}

	@Test
	public void openedProjectIsIndexedAndQueried() throws Exception {
		File dir = new File(root, "two");
		FileUtils.writeStringToFile(new File(dir, "a.js"), "var counter = 1;\nfunction add(a, b) {\n\treturn a + b;\n}\nnew Vue({ el: '#app' });\n", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(dir, "lib/b.js"), "class Shape {\n\tarea() {\n\t\treturn 0;\n\t}\n}\nmodule.exports = { Shape: Shape };\n", StandardCharsets.UTF_8);
		// Backslashes become forward slashes, which also keeps the hand-built JSON valid, since a
		// raw backslash would be an escape.
		rpc("workspace/openProjects", "[\"" + dir.getPath().replace("\\", "/") + "\"]");
		Project project = new Project(dir.getPath());
		Index index = IndexManager.instance().getIndex(project.getURI());
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(project, null);
		// Globals of the whole project are visible from a.js, including Shape, which is declared
		// in lib/b.js.
		List<String> globals = names(helper.getGlobals(index, project, new File(dir, "a.js").toURI().toString()));
		assertTrue(globals.toString(), globals.containsAll(Arrays.asList("counter", "add", "Shape")));
		assertTrue(names(helper.getTypes(index)).contains("Shape"));
		assertEquals("area", helper.getTypeMembers(index, "Shape", "area").iterator().next().getName());
		// The exports of lib/b.js are queried under the type name "lib/b.exports".
		assertEquals(1, helper.getTypeMembers(index, "lib/b.exports", "Shape").size());
		assertTrue(helper.getVueInstances(index, new File(dir, "a.js").toURI()).contains("#app"));
	}

	@Test
	public void coreMetadataAnswersTypeMembers() throws Exception {
		// The core metadata job takes an empty body.
		String json = rpc("javascript/metadata", "");
		assertTrue(json.contains("\"displayName\":\"Array\""));
		// With a null project and a null index, queries answer from core metadata only.
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(null, null);
		FunctionElement push = (FunctionElement) helper.getTypeMembers(null, "Array", "push").iterator().next();
		assertEquals(Arrays.asList("Number"), push.getReturnTypeNames());
		assertTrue(names(helper.getTypeMembers(null, "Array")).containsAll(Arrays.asList("push", "length", "toString")));
		// isArray is static, so it is found on "Class<Array>" and not among the members of Array
		// instances.
		assertFalse(names(helper.getTypeMembers(null, "Array")).contains("isArray"));
		assertEquals(1, helper.getTypeMembers(null, "Class<Array>", "isArray").size());
		assertEquals(1, helper.getTypeMembers(null, "HTMLDocument", "getElementById").size());
		assertTrue(names(helper.getCoreGlobals(null, null)).containsAll(Arrays.asList("Array", "document", "_pages_", "_schema_")));
	}

	@Test
	public void libraryAddedAndRemoved() throws Exception {
		File dir = new File(root, "vue");
		dir.mkdirs();
		// The same body is used both to add and to remove the library.
		String body = "{\"projectPath\":\"" + dir.getPath().replace("\\", "/") + "\",\"libraries\":[\"vue.2.x\"]}";
		rpc("project/addlibraries", body);
		Project project = new Project(dir.getPath());
		String lib = new File(LanguageServer.getPredefinedLibrariesPath(), "vue.2.x.sdocml").toURI().toString();
		// Polls at most 100 times, 100 ms apart; if the index never appears, the assertions below
		// fail.
		for (int i = 0; i < 100 && !JSIndexCacher.getInstance().hasFileIndex(project.getIndex(), lib); i++) {
			Thread.sleep(100);
		}
		// The setting file lives under projects/, in a folder named from the MD5 encoding of the
		// slash-normalized absolute path, so Windows and Unix paths map the same way.
		File setting = new File(LanguageServer.appDataDir, "projects/" + project.encoderByMd5(dir.getAbsolutePath().replace('\\', '/')) + "/setting.json");
		assertTrue(FileUtils.readFileToString(setting, StandardCharsets.UTF_8).contains("vue.2.x"));
		JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(project, null);
		assertEquals(1, helper.getTypeMembers(project.getIndex(), "Vue", "$emit").size());
		assertTrue(names(helper.getGlobals(project.getIndex(), project, "a.js", "Vue")).contains("Vue"));
		// A rebuild must keep the library's members in the index.
		rpc("workspace/rebuildproject", "[\"" + dir.getPath().replace("\\", "/") + "\"]");
		assertEquals(1, helper.getTypeMembers(project.getIndex(), "Vue", "$emit").size());

		rpc("project/removelibraries", body);
		assertFalse(project.hasLibrary("vue.2.x"));
		assertTrue(helper.getTypeMembers(project.getIndex(), "Vue", "$emit").isEmpty());
	}

	@Test
	public void libraryIsIndexedWhenTheSettingFileIsDamaged() throws Exception {
		File dir = new File(root, "damaged");
		dir.mkdirs();
		Project project = new Project(dir.getPath());
		File setting = new File(LanguageServer.appDataDir, "projects/" + project.encoderByMd5(dir.getAbsolutePath().replace('\\', '/')) + "/setting.json");
		// Writes a truncated, invalid JSON setting file before adding the library; the index must
		// still be built.
		FileUtils.writeStringToFile(setting, "{\"libraries\": [\"vue.2.x\"", StandardCharsets.UTF_8);
		rpc("project/addlibraries", "{\"projectPath\":\"" + dir.getPath().replace("\\", "/") + "\",\"libraries\":[\"vue.2.x\"]}");
		String lib = new File(LanguageServer.getPredefinedLibrariesPath(), "vue.2.x.sdocml").toURI().toString();
		for (int i = 0; i < 100 && !JSIndexCacher.getInstance().hasFileIndex(project.getIndex(), lib); i++) {
			Thread.sleep(100);
		}
		assertTrue(JSIndexCacher.getInstance().hasFileIndex(project.getIndex(), lib));
	}
}
