/*
 * Points LanguageServer's static paths at ../install and a temporary app-data folder, then sends
 * one FileOpen so the languages are registered before any test runs. Each job is driven through
 * RPCHandler.execute with a JSON body. Tests that need the node helper first poll
 * getNodeConnection, and waits on background servers loop until the expected answer appears,
 * bounded by each test's timeout. data and project are shared by all tests: projects are built
 * under data, and one test swaps appDataDir and then puts it back.
 */
package com.prirovio.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.IPrintlnable;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

/**
 * The server's own jobs through RPCHandler.execute, with the install folder that stubs/install.sh
 * fills: node, the node helper and the TypeScript server.
 */
public class ServerJobsTest {
	/**
	 * data is the temporary app-data folder; project sits under it and declares vue ^3.2.0 in its
	 * package.json.
	 */
	static File data, project;

	@BeforeClass
	public static void setUp() throws Exception {
		File install = new File("../install").getAbsoluteFile();
		LanguageServer.installDir = install.getPath();
		LanguageServer.applicationPath = install.getPath();
		CTranslate.m_TranslateFilePath = new File(install, "plugins/ls/i18n.ts.json").getPath();
		LanguageServer.DEBUG = false;
		LanguageServer.enable = true;
		// The same folder serves both as appDataDir and as the user.appdata system property.
		data = Files.createTempDirectory("server-jobs").toFile();
		LanguageServer.appDataDir = data.getPath();
		System.setProperty("user.appdata", data.getPath());
		project = new File(data, "project");
		FileUtils.writeStringToFile(new File(project, "package.json"), "{\"dependencies\":{\"vue\":\"^3.2.0\"}}", "UTF-8");
		// the only request that registers the languages, as the host sends it when a file opens
		assertEquals(200, execute("workbench/onevent", "{\"type\":\"FileOpen\",\"projectPath\":" + quote(project.getPath())
				+ ",\"filePath\":" + quote(project.getPath() + "/App.vue") + "}").status);
	}

	/**
	 * Each call uses a fresh RPCHandler; the Response carries status and jsonBody.
	 */
	static Response execute(String method, String body) throws Exception {
		Request req = new Request();
		req.serviceName = method;
		req.jsonBody = body;
		return new RPCHandler().execute(req);
	}

	/**
	 * Gson quotes and escapes the string, e.g. each backslash becomes two, so Windows paths stay
	 * valid JSON.
	 */
	static String quote(String s) {
		return new com.google.gson.Gson().toJson(s);
	}

	/**
	 * activeChar is sent as its char code, so '.' goes as 46 and '$' as 36; the prefix is always
	 * empty and the file lies under data.
	 */
	static String completion(String scope, String file, String contents, int offset, char activeChar) throws Exception {
		JsonObject req = new JsonObject();
		req.addProperty("contents", contents);
		req.addProperty("offset", offset);
		req.addProperty("activeChar", (int) activeChar);
		req.addProperty("prefix", "");
		req.addProperty("scope", scope);
		req.addProperty("filePath", new File(data, file).getPath());
		req.addProperty("px2remProportion", "16");
		req.addProperty("px2upxProportion", "1");
		return execute("textDocument/completion", req.toString()).jsonBody;
	}

	/** The names offered with the caret after caretAfter, in a file of the uni-app project. */
	static Set<String> offered(File uni, String file, String scope, String contents, String caretAfter) throws Exception {
		// The offset is placed just after the first occurrence of caretAfter, e.g. with "field=\""
		// the caret lands between the empty quotes; only displayNames are kept, in a set, so order
		// and duplicates are ignored.
		JsonObject req = new JsonObject();
		req.addProperty("contents", contents);
		req.addProperty("offset", contents.indexOf(caretAfter) + caretAfter.length());
		req.addProperty("prefix", "");
		req.addProperty("scope", scope);
		req.addProperty("projectPath", uni.getPath());
		req.addProperty("nature", "UniApp_Vue");
		req.addProperty("filePath", new File(uni, file).getPath());
		req.addProperty("px2remProportion", "16");
		req.addProperty("px2upxProportion", "1");
		Set<String> names = new HashSet<String>();
		for (JsonElement c : JsonParser.parseString(execute("textDocument/completion", req.toString()).jsonBody).getAsJsonObject()
				.getAsJsonArray("completions")) {
			names.add(c.getAsJsonObject().get("displayName").getAsString());
		}
		return names;
	}

	/** A uni-app project with two collections, a cloud function and a database action. */
	static File uniCloudProject(String name) throws Exception {
		// users has a string name and an int age, orders has no fields; login is a cloud function,
		// and add-time sits in uni-clientDB-actions.
		File uni = new File(data, name);
		FileUtils.writeStringToFile(new File(uni, "uniCloud-aliyun/database/users.schema.json"),
				"{\"properties\": {\"name\": {\"bsonType\": \"string\"}, \"age\": {\"bsonType\": \"int\"}}}", "UTF-8");
		FileUtils.writeStringToFile(new File(uni, "uniCloud-aliyun/database/orders.schema.json"), "{\"properties\": {}}", "UTF-8");
		FileUtils.writeStringToFile(new File(uni, "uniCloud-aliyun/cloudfunctions/login/index.js"), "exports.main = async () => 1;", "UTF-8");
		FileUtils.writeStringToFile(new File(uni, "uniCloud-aliyun/cloudfunctions/uni-clientDB-actions/add-time.js"), "module.exports = {};", "UTF-8");
		return uni;
	}

	@Test(timeout = 60000)
	public void clientDBComponentOffersTheCollectionsFieldsOperatorsAndActionsOfTheProject() throws Exception {
		// The 60 s timeout bounds this wait for the node helper.
		while (LanguageServer.getNodeConnection() == null) {
			Thread.sleep(200);
		}
		File uni = uniCloudProject("udb");
		String page = "<template>\n\t<unicloud-db collection=\"users\" field=\"\" where=\"\" orderby=\"\" action=\"\"></unicloud-db>\n</template>";
		// col empties the collection attribute, so collections are asked for with nothing chosen,
		// while the other requests use page with users chosen.
		String col = page.replace("\"users\"", "\"\"");
		Set<String> collections = offered(uni, "pages/a.vue", "source.vue.html", col, "collection=\"");
		assertTrue(collections.contains("users") && collections.contains("orders"));
		Set<String> fields = offered(uni, "pages/a.vue", "source.vue.html", page, "field=\"");
		// The field list must hold age from the users schema together with add().
		assertTrue(fields.contains("age") && fields.contains("add()"));
		assertTrue(offered(uni, "pages/a.vue", "source.vue.html", page, "where=\"").contains("name"));
		assertTrue(offered(uni, "pages/a.vue", "source.vue.html", page, "orderby=\"").contains("desc"));
		assertTrue(offered(uni, "pages/a.vue", "source.vue.html", page, "action=\"").contains("add-time"));
	}

	@Test(timeout = 60000)
	public void uniCloudCallsOfferTheFunctionsCollectionsFieldsAndActionsOfTheProject() throws Exception {
		while (LanguageServer.getNodeConnection() == null) {
			Thread.sleep(200);
		}
		File uni = uniCloudProject("calls");
		// Each caret follows the first match of its text: collection(' first occurs in the action
		// chain with empty quotes, while field(' and where(' occur in the chain on users.
		String code = "uniCloud.callFunction({ name: '' });\nconst db = uniCloud.database();\ndb.action('').collection('');\n"
				+ "db.collection('users').field('').where('');\n";
		assertTrue(offered(uni, "main.js", "source.js", code, "name: '").contains("login"));
		assertTrue(offered(uni, "main.js", "source.js", code, "action('").contains("add-time"));
		assertTrue(offered(uni, "main.js", "source.js", code, "collection('").contains("orders"));
		assertTrue(offered(uni, "main.js", "source.js", code, "field('").contains("age"));
		assertTrue(offered(uni, "main.js", "source.js", code, "where('").contains("name"));
	}

	@Test(timeout = 60000)
	public void vueEventOffersTheEventsOfTheRegisteredComponents() throws Exception {
		// The component file emits 'picked', and main.js registers the component under the name
		// my-comp.
		File uni = new File(data, "events");
		FileUtils.writeStringToFile(new File(uni, "components/my-comp/my-comp.vue"),
				"<script>\nexport default { methods: { tap() { this.$emit('picked'); } } }\n</script>", "UTF-8");
		String code = "Vue.component('my-comp', {});\nvar vm = new Vue({});\nvm.$on('');\n";
		FileUtils.writeStringToFile(new File(uni, "main.js"), code, "UTF-8");
		// Opens the events project; the loop below ends once picked is offered, and the timeout
		// fails the test otherwise.
		execute("workbench/onevent", "{\"type\":\"FileOpen\",\"projectPath\":" + quote(uni.getPath()) + ",\"filePath\":"
				+ quote(uni.getPath() + "/App.vue") + "}");
		Set<String> events = offered(uni, "main.js", "source.js", code, "$on('");
		while (!events.contains("picked")) {
			Thread.sleep(200);
			events = offered(uni, "main.js", "source.js", code, "$on('");
		}
	}

	@Test
	public void serverEnvTakesOnlyAnExistingAppDataFolder() throws Exception {
		File other = Files.createTempDirectory("server-env").toFile();
		// A folder that does not exist still gets status 200, but appDataDir stays data; an
		// existing folder is taken, and data is restored afterwards for the later tests.
		assertEquals(200, execute("server/env", "{\"appData\":" + quote(other.getPath() + "/missing") + "}").status);
		assertEquals(data.getPath(), LanguageServer.appDataDir);
		assertEquals(200, execute("server/env", "{\"appData\":" + quote(other.getPath()) + "}").status);
		assertEquals(other.getPath(), LanguageServer.appDataDir);
		LanguageServer.appDataDir = data.getPath();
	}

	@Test
	public void supportAnswersFollowTheRegisteredLanguages() throws Exception {
		// Each answer is given per scope: the scss outline is supported, the cobol language is
		// not.
		assertEquals("{\"support\":true}", execute("textDocument/supportOutline", "{\"scope\":\"source.css.scss\"}").jsonBody);
		assertEquals("{\"support\":false}", execute("textDocument/supportLanguage", "{\"scope\":\"source.cobol\"}").jsonBody);
		// supportFeatures is true only when every listed feature is supported: Outline with
		// Completion gives true, Outline with Spell gives false, and a missing list gives false.
		assertEquals("{\"support\":true}", execute("textDocument/supportFeatures",
				"{\"features\":[\"OutlineFeature\",\"CompletionFeature\"],\"scope\":\"source.js\"}").jsonBody);
		assertEquals("{\"support\":false}", execute("textDocument/supportFeatures",
				"{\"features\":[\"OutlineFeature\",\"SpellFeature\"],\"scope\":\"source.js\"}").jsonBody);
		assertEquals("{\"support\":false}", execute("textDocument/supportFeatures", "{\"scope\":\"source.js\"}").jsonBody);
	}

	@Test
	public void openingAVueFileAddsTheLibrariesOfItsVueVersion() throws Exception {
		// After setUp opened project with vue ^3.2.0, vue.3.x and vuex.3.x are set and vue.2.x is
		// not.
		JsonObject libs = JsonParser.parseString(execute("project/libraries", "{\"projectPath\":" + quote(project.getPath()) + "}").jsonBody)
				.getAsJsonObject();
		assertTrue(libs.get("vue.3.x").getAsBoolean());
		assertTrue(libs.get("vuex.3.x").getAsBoolean());
		assertFalse(libs.get("vue.2.x").getAsBoolean());
		// dependencies without vue: the open still succeeds and adds the libraries
		File other = new File(data, "novue");
		// A project whose dependencies lack vue still opens with status 200 and still gets
		// vuex.3.x.
		FileUtils.writeStringToFile(new File(other, "package.json"), "{\"dependencies\":{\"lodash\":\"^4.0.0\"}}", "UTF-8");
		assertEquals(200, execute("workbench/onevent", "{\"type\":\"FileOpen\",\"projectPath\":" + quote(other.getPath())
				+ ",\"filePath\":" + quote(other.getPath() + "/App.vue") + "}").status);
		libs = JsonParser.parseString(execute("project/libraries", "{\"projectPath\":" + quote(other.getPath()) + "}").jsonBody).getAsJsonObject();
		assertTrue(libs.get("vuex.3.x").getAsBoolean());
	}

	@Test(timeout = 120000)
	public void pluginAndLanguageEventsHandTypeScriptToItsServer() throws Exception {
		// Completion after "zoo." should list the member zebraCount once the TypeScript server
		// answers, and the loop waits for that.
		String ts = "interface Zoo { zebraCount: number }\nlet zoo: Zoo;\nzoo.";
		execute("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.ts\"}");
		while (!completion("source.ts", "a.ts", ts, ts.length(), '.').contains("zebraCount")) {
			Thread.sleep(500);
		}
		// With operator -1 the very next completion must lack zebraCount; with operator 1 it must
		// come back, which is polled for on b.ts.
		execute("workbench/onevent", "{\"type\":\"Plugin\",\"plugin\":\"typescript-server\",\"operator\":-1}");
		assertFalse(completion("source.ts", "a.ts", ts, ts.length(), '.').contains("zebraCount"));
		execute("workbench/onevent", "{\"type\":\"Plugin\",\"plugin\":\"typescript-server\",\"operator\":1}");
		while (!completion("source.ts", "b.ts", ts, ts.length(), '.').contains("zebraCount")) {
			Thread.sleep(500);
		}
	}

	@Test(timeout = 120000)
	public void funcDetailInATypeScriptCallComesFromItsServer() throws Exception {
		String ts = "function add(a: number, b: string): number {\n\treturn a;\n}\nadd(1, );\n";
		execute("workbench/onevent", "{\"type\":\"Language\",\"language\":\"source.ts\"}");
		JsonObject req = new JsonObject();
		req.addProperty("contents", ts);
		// "add(1, " is 7 chars long, so the offset points just after the space, at the empty
		// second argument.
		req.addProperty("offset", ts.indexOf("add(1, ") + 7);
		req.addProperty("scope", "source.ts");
		req.addProperty("filePath", new File(data, "c.ts").getPath());
		String detail;
		// Polls until the detail is marked as not custom; parameters come back as
		// name~~~[type]~~~null.
		while (!(detail = execute("textDocument/jsfuncdetail", req.toString()).jsonBody).contains("\"isCustom\":false")) {
			Thread.sleep(500);
		}
		assertTrue(detail, detail.contains("\"parametersInfo\":[\"a~~~[number]~~~null\",\"b~~~[string]~~~null\"]"));
	}

	@Test
	public void printlogGoesOnceToTheConsoleOfItsRequest() throws Exception {
		final List<String> lines = new ArrayList<String>();
		ITransportProtocol saved = LanguageServer.transport;
		// This transport is in place only while addRequestLogTask runs: it answers 200 to
		// unicloud/logrequest and 0 to anything else, and the saved transport is restored in
		// finally.
		LanguageServer.transport = new ITransportProtocol() {
			public void read(RPCHandler handler) {
			}

			public Response write(Request request) {
				Response resp = new Response();
				resp.status = "unicloud/logrequest".equals(request.serviceName) ? 200 : 0;
				return resp;
			}
		};
		try {
			Workbench.addRequestLogTask("local", "req-1", "login", "space", new IPrintlnable() {
				public void printlnToConsole(String line) {
					lines.add(line);
				}

				public void printlnToConsole(String line, OperateException exception) {
					lines.add(line);
				}
			});
		} finally {
			LanguageServer.transport = saved;
		}
		// The log carries two lines for request req-1 and function login.
		String log = "{\"requestId\":\"req-1\",\"functionName\":\"login\",\"log\":\"first\\nsecond\"}";
		// printlog answers "{}"; sending the same log twice yields three lines in all, the first
		// naming login and the last "\tsecond", so the repeat prints nothing.
		assertEquals("{}", execute("unicloud/printlog", log).jsonBody);
		execute("unicloud/printlog", log);
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).contains("login"));
		assertEquals("\tsecond", lines.get(2));
	}

	@Test(timeout = 60000)
	public void lessAndScssOutlineAndCompletionComeFromTheNodeHelper() throws Exception {
		while (LanguageServer.getNodeConnection() == null) {
			Thread.sleep(200);
		}
		// "@width: 10px;\n" is 14 chars, so .box starts at offset 14; outline element 1 must be
		// .box, with .inner as its first child.
		String less = "@width: 10px;\n.box {\n  width: @width;\n  .inner { color: red; }\n}\n";
		String outline = execute("textDocument/outline", "{\"contents\":" + quote(less) + ",\"scope\":\"source.css.less\",\"filePath\":"
				+ quote(new File(data, "a.less").getPath()) + "}").jsonBody;
		assertNotNull(outline);
		JsonObject box = JsonParser.parseString(outline).getAsJsonArray().get(1).getAsJsonObject();
		assertEquals(".box", box.get("name").getAsString());
		assertEquals(less.indexOf(".box"), box.get("startoffset").getAsInt());
		assertEquals(".inner", box.getAsJsonArray("children").get(0).getAsJsonObject().get("name").getAsString());
		String scss = "$main: red;\n.box {\n  color: $\n}\n";
		// The caret sits just after "$" in "color: $".
		assertTrue(completion("source.css.scss", "a.scss", scss, scss.indexOf("$\n") + 1, '$').contains("\"$main\""));
		String use = "$main: red;\n.box { color: $main; }\n";
		// "$main: red;\n" is 12 chars and ".box { color: " is 14, so the last $main starts at 26
		// and offset 28 lies inside it; the definition is expected from 0 to 5, the first $main.
		JsonObject def = JsonParser.parseString(execute("textDocument/gotoDefinition", "{\"contents\":" + quote(use) + ",\"offset\":"
				+ (use.lastIndexOf("$main") + 2) + ",\"scope\":\"source.css.scss\",\"filePath\":" + quote(new File(data, "a.scss").getPath()) + "}").jsonBody)
				.getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(0, def.get("targetStartOffset").getAsInt());
		assertEquals("$main".length(), def.get("targetEndOffset").getAsInt());
	}

	@Test(timeout = 60000)
	public void vueStyleBlocksTakeTheProcessorOfTheirLang() throws Exception {
		while (LanguageServer.getNodeConnection() == null) {
			Thread.sleep(200);
		}
		// The page holds two style blocks with different lang attributes, so each completion below
		// must come from the processor of its own block.
		String vue = "<template><view></view></template>\n<style lang=\"scss\">\n$main: red;\n.a { color: $ }\n</style>\n"
				+ "<style lang=\"stylus\">\n.b\n\tcol\n</style>\n";
		assertTrue(completion("source.vue.html", "App.vue", vue, vue.indexOf("$ }") + 1, '$').contains("\"$main\""));
		// indexOf("\tcol") + 4 puts the caret just after col in the stylus block.
		assertTrue(completion("source.vue.html", "App.vue", vue, vue.indexOf("\tcol") + 4, 'l').contains("\"color\""));
	}
}
