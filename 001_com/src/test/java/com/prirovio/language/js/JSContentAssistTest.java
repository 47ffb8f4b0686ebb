/*
 * Runs the JavaScript and JSON language jobs end to end through RPCHandler and checks the parsed
 * replies. setUp writes a temporary project of three files and swaps LanguageServer's static
 * languages map, by reflection, for one that maps both scopes to a single JSLanguage; tearDown
 * puts the saved map and enable flag back. Each test builds a request body with call or complete,
 * sends it through rpc, and looks up entries by displayName with find. All tests share one project
 * folder, and some write extra files into it, so those files stay there for later tests.
 */
package com.prirovio.language.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.RPCHandler;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.thrift.Request;

/**
 * The JavaScript and JSON jobs through RPCHandler, with the JS language registered as the server
 * registers it and a project on disk indexed on first use.
 */
public class JSContentAssistTest {

	/**
	 * Root of the shared temporary project; write and call resolve every relative file name
	 * against it.
	 */
	static File project;
	/**
	 * Holds the static map and flag found before setUp, so tearDown can restore what other test
	 * classes see.
	 */
	static Object savedLanguages;
	static boolean savedEnable;

	@BeforeClass
	public static void setUp() throws Exception {
		// Points user.appdata under the temporary root, so anything that reads that property
		// writes there and not into the real user profile.
		File root = java.nio.file.Files.createTempDirectory("js-assist").toFile();
		System.setProperty("user.appdata", new File(root, "appdata").getPath());
		// This path is relative, so it resolves against the working directory, and ../install must
		// exist beside it.
		CTranslate.m_TranslateFilePath = new File("../install/plugins/ls/i18n.ts.json").getPath();
		project = new File(root, "project");
		// a.js is the target of the require-based gotoDefinition test, pages.json is read back by
		// the pages.json completion test, and sum.js gives addUp with a doc comment that hover
		// must find through the project index.
		write("a.js", "module.exports = {\n\tfoo: function (x) {\n\t\treturn x;\n\t}\n};\n");
		write("pages.json", "{\"pages\": [], \"gl\": \"\"}");
		write("sum.js", "/**\n * Adds two numbers.\n * @param {Number} a the first\n * @returns {Number} the sum\n */\nfunction addUp(a, b) {\n\treturn combine(a, b);\n}\n");
		// The same JSLanguage instance answers both the source.js and the source.json scopes.
		Map<String, ILanguage> languages = new HashMap<String, ILanguage>();
		JSLanguage js = new JSLanguage();
		languages.put("source.js", js);
		languages.put("source.json", js);
		// The field is static, so get and set take null; the old value is read before it is
		// replaced.
		Field field = LanguageServer.class.getDeclaredField("languages");
		field.setAccessible(true);
		savedLanguages = field.get(null);
		savedEnable = LanguageServer.enable;
		field.set(null, languages);
		LanguageServer.enable = true;
		// Loads the core completion metadata once, before any test runs.
		JSLanguage.loadMetadataCompletions("source.js");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Field field = LanguageServer.class.getDeclaredField("languages");
		field.setAccessible(true);
		field.set(null, savedLanguages);
		LanguageServer.enable = savedEnable;
	}

	/**
	 * FileUtils creates any missing parent folders and replaces an existing file, so tests can add
	 * nested files such as lib/b.js.
	 */
	static File write(String name, String contents) throws Exception {
		File file = new File(project, name);
		FileUtils.writeStringToFile(file, contents, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Sends an empty nature, which is the plain case with no project nature.
	 */
	static JsonElement call(String method, String file, String scope, String contents, int offset) throws Exception {
		return call(method, file, scope, "", contents, offset);
	}

	/**
	 * filePath need not exist on disk; main.js, b.js and vm.js are never written, so only contents
	 * is the document text. offset is a character index into contents, and prefix is always empty,
	 * so the server must find the typed word from contents and offset.
	 */
	static JsonElement call(String method, String file, String scope, String nature, String contents, int offset) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("filePath", new File(project, file).getPath());
		body.put("scope", scope);
		body.put("projectPath", project.getPath());
		body.put("nature", nature);
		body.put("contents", contents);
		body.put("offset", offset);
		body.put("prefix", "");
		return rpc(method, new Gson().toJson(body));
	}

	/**
	 * The method name becomes the thrift service name and the body is its JSON. The reply's
	 * jsonBody is parsed, so a reply that is not JSON fails the test.
	 */
	static JsonElement rpc(String method, String json) throws Exception {
		Request request = new Request();
		request.setServiceName(method);
		request.setJsonBody(json);
		return JsonParser.parseString(new RPCHandler().execute(request).jsonBody);
	}

	/**
	 * Puts the caret just after the first occurrence of caretAfter. For "var arr = [1,
	 * 2];\narr.length;\n" and "arr.", indexOf gives 18 and the offset is 22, right after the dot.
	 * If caretAfter is absent, indexOf is -1 and the caret lands one character short of
	 * caretAfter's length.
	 */
	static JsonObject complete(String file, String scope, String contents, String caretAfter) throws Exception {
		return call("textDocument/completion", file, scope, contents, contents.indexOf(caretAfter) + caretAfter.length()).getAsJsonObject();
	}

	/** Completion in a project of the nature, with the caret after the first caretAfter. */
	static JsonObject complete(String nature, String file, String scope, String contents, String caretAfter) throws Exception {
		return call("textDocument/completion", file, scope, nature, contents, contents.indexOf(caretAfter) + caretAfter.length()).getAsJsonObject();
	}

	/**
	 * Matches displayName exactly; functions appear with a "()" suffix, as in "push()". Returns
	 * null when nothing matches, and tests use that null to assert absence.
	 */
	static JsonObject find(JsonObject completions, String name) {
		for (JsonElement c : completions.getAsJsonArray("completions")) {
			if (name.equals(c.getAsJsonObject().get("displayName").getAsString())) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void completionAfterArrayOffersArrayMembers() throws Exception {
		JsonObject result = complete("main.js", "source.js", "var arr = [1, 2];\narr.length;\n", "arr.");
		assertTrue(find(result, "push()") != null);
		assertTrue(find(result, "length") != null);
	}

	@Test
	public void completionAfterANegationOffersBooleanMembers() throws Exception {
		// A negation yields a boolean, so Number members such as toFixed must not be offered.
		JsonObject result = complete("main.js", "source.js", "var x = 1;\nvar done = !x;\ndone.\n", "done.");
		assertTrue(find(result, "valueOf()") != null);
		assertTrue(find(result, "toFixed()") == null);
	}

	@Test
	public void completionAfterThisInVueComponentOffersDataAndMethods() throws Exception {
		// this inside a method must resolve to the component, whose members come from the object
		// returned by data and from the methods block.
		String code = "new Vue({\n\tdata: function () {\n\t\treturn { count: 0 };\n\t},\n\tmethods: {\n\t\tinc: function () {\n\t\t\tthis.count = 1;\n\t\t}\n\t}\n});\n";
		JsonObject result = complete("vm.js", "source.js", code, "this.");
		assertTrue(find(result, "count") != null);
		assertTrue(find(result, "inc()") != null);
	}

	@Test
	public void proposalInfoGivesTheDocumentationOfACompletion() throws Exception {
		JsonObject push = find(complete("main.js", "source.js", "var arr = [];\narr.length;\n", "arr."), "push()");
		// The id from the completion reply is sent back as a JSON number, for example 3.0, and
		// must be accepted as the same proposal.
		JsonObject info = rpc("textDocument/getProposalInfo", "{\"id\": " + push.get("id").getAsDouble() + "}").getAsJsonObject();
		assertTrue(info.get("content").getAsString().contains("Appends elements and returns the new length."));
	}

	@Test
	public void hoverOnCoreOrProjectFunctionGivesItsSignatureAndDescription() throws Exception {
		// Offset 3 falls inside parseInt, between "par" and "seInt".
		JsonObject hover = call("textDocument/hover", "main.js", "source.js", "parseInt('1');\n", 3).getAsJsonObject();
		assertTrue(hover.get("html").getAsString().contains("The integer that the text begins with."));
		assertTrue(hover.get("url").getAsString(), hover.get("url").getAsString().endsWith("/parseInt"));
		// addUp is defined only in sum.js on disk and not in contents, so this hover must come
		// from the project index, with the @returns type and the description taken from the doc
		// comment.
		String html = call("textDocument/hover", "main.js", "source.js", "addUp(1, 2);\n", 2).getAsJsonObject().get("html").getAsString();
		assertTrue(html, html.contains("<b>addUp(a, b)</b>") && html.contains("Number</div>") && html.contains("Adds two numbers."));
	}

	@Test
	public void openHelpGivesTheReferenceLinkOfACoreMember() throws Exception {
		String code = "var x = Math.floor(1.5);\nsetTimeout(null, 1);\n";
		// Adding 2 puts the caret inside the word, not at its first character.
		JsonObject help = call("textDocument/openHelp", "main.js", "source.js", code, code.indexOf("floor") + 2).getAsJsonObject();
		assertEquals("https://developer.mozilla.org/en-US/docs/Web/JavaScript/Reference/Global_Objects/Math/floor", help.get("url").getAsString());
		help = call("textDocument/openHelp", "main.js", "source.js", code, code.indexOf("setTimeout") + 2).getAsJsonObject();
		assertEquals("https://developer.mozilla.org/en-US/docs/Web/API/Window/setTimeout", help.get("url").getAsString());
	}

	@Test
	public void completionAfterADefaultImportOffersTheVariablesInScope() throws Exception {
		// The word "cou" before the caret is found from contents, since the body prefix is empty;
		// the import line must not stop the function's variables from being offered.
		String code = "import Vue from 'vue';\nfunction f() {\n\tvar counter = 1;\n\tcou\n}\n";
		assertTrue(find(complete("main.js", "source.js", code, "\tcou"), "counter") != null);
	}

	@Test
	public void completionAfterAnAssignmentOffersTheVariablesInScope() throws Exception {
		String code = "function f() {\n\tvar total = 1;\n\tvar x;\n\tx = \n}\n";
		assertTrue(find(complete("main.js", "source.js", code, "x = "), "total") != null);
	}

	@Test
	public void newOffersTheStandardConstructors() throws Exception {
		JsonObject result = complete("main.js", "source.js", "var m = new Ma\n", "new Ma");
		// Either display form of the Map constructor passes.
		assertTrue(find(result, "Map()") != null || find(result, "Map") != null);
	}

	@Test
	public void evaluateNameInACommentIsEmpty() throws Exception {
		String code = "var x = 1; // sum of x\nx;\n";
		// The offset points at "sum" inside a line comment, so no name is evaluated.
		assertEquals("", call("textDocument/evaluateName", "main.js", "source.js", code, code.indexOf("sum")).getAsJsonObject().get("result").getAsString());
	}

	@Test
	public void gotoDefinitionOnCallJumpsToFunctionOfRequiredFile() throws Exception {
		String code = "var a = require('./a');\na.foo(1);\n";
		// The caret sits one character into foo. startOffset must be where foo starts in b.js, and
		// targetStartOffset where "function" starts in a.js, which is the value of foo in
		// module.exports.
		JsonArray defs = call("textDocument/gotoDefinition", "b.js", "source.js", code, code.indexOf("foo") + 1).getAsJsonArray();
		assertEquals(1, defs.size());
		JsonObject def = defs.get(0).getAsJsonObject();
		assertEquals(new File(project, "a.js").getAbsolutePath(), def.get("filePath").getAsString());
		String target = FileUtils.readFileToString(new File(project, "a.js"), StandardCharsets.UTF_8);
		assertEquals(target.indexOf("function"), def.get("targetStartOffset").getAsInt());
		assertEquals(code.indexOf("foo"), def.get("startOffset").getAsInt());
	}

	@Test
	public void gotoDefinitionOnImportedNameJumpsToItsExport() throws Exception {
		// Written during the test, so the index must pick up a file added after the project was
		// first used.
		write("u.js", "export function greet(name) {\n\treturn name;\n}\n");
		String code = "import { greet } from './u.js';\ngreet('x');\n";
		// lastIndexOf picks the call on the second line and not the name inside the import braces.
		JsonArray defs = call("textDocument/gotoDefinition", "b.js", "source.js", code, code.lastIndexOf("greet") + 1).getAsJsonArray();
		assertEquals(1, defs.size());
		assertEquals(new File(project, "u.js").getAbsolutePath(), defs.get(0).getAsJsonObject().get("filePath").getAsString());
		// 7 is the length of "export ", so the target is the function keyword.
		assertEquals(7, defs.get(0).getAsJsonObject().get("targetStartOffset").getAsInt());
	}

	@Test
	public void outlineAndFoldingListFunctionsAndObjects() throws Exception {
		String code = "function add(a, b) {\n\treturn a + b;\n}\nvar config = {\n\tname: 'x',\n\tsize: 2\n};\n";
		JsonArray outline = call("textDocument/outline", "main.js", "source.js", code, 0).getAsJsonArray();
		// The outline name drops the space from the source "a, b".
		assertEquals("add(a,b)", outline.get(0).getAsJsonObject().get("name").getAsString());
		JsonObject config = outline.get(1).getAsJsonObject();
		assertEquals("config", config.get("name").getAsString());
		// The two children are the name and size properties of the object literal.
		assertEquals(2, config.getAsJsonArray("children").size());
		JsonArray folds = call("textDocument/foldStruct", "main.js", "source.js", code, 0).getAsJsonArray();
		assertEquals(2, folds.size());
		assertEquals(0, folds.get(0).getAsJsonObject().get("startline").getAsInt());
		assertEquals(2, folds.get(0).getAsJsonObject().get("endline").getAsInt());
		assertEquals(3, folds.get(1).getAsJsonObject().get("startline").getAsInt());
		// block comments fold too, nested in the function they stand in
		code = "/*\n * top\n */\nfunction f() {\n\t/* a\n\t b */\n\treturn 1;\n}\n";
		folds = call("textDocument/foldStruct", "main.js", "source.js", code, 0).getAsJsonArray();
		assertEquals(2, folds.size());
		assertEquals(2, folds.get(0).getAsJsonObject().get("endline").getAsInt());
		JsonArray inner = folds.get(1).getAsJsonObject().getAsJsonArray("children");
		assertEquals(4, inner.get(0).getAsJsonObject().get("startline").getAsInt());
		assertEquals(5, inner.get(0).getAsJsonObject().get("endline").getAsInt());
	}

	@Test
	public void funcDetailGivesTheParametersOfTheCalledFunction() throws Exception {
		String code = "/**\n * @param {Number} a\n * @param {String} b\n */\nfunction add(a, b) {\n\treturn a;\n}\nadd(1, 'x');\n";
		// Adding 4 puts the caret just after "add(1", inside the argument list. Each
		// parametersInfo entry is a string that begins with the name, a bar, and the bracketed
		// type.
		JsonObject result = call("textDocument/jsfuncdetail", "main.js", "source.js", code, code.indexOf("add(1") + 4).getAsJsonObject();
		JsonObject detail = result.getAsJsonArray("funcdetail").get(0).getAsJsonObject();
		assertEquals("add", detail.get("methodName").getAsString());
		List<?> params = new Gson().fromJson(detail.get("parametersInfo"), List.class);
		assertEquals(2, params.size());
		assertTrue(params.get(0).toString().startsWith("a|[Number]"));
		assertTrue(params.get(1).toString().startsWith("b|[String]"));
		code = "Math.max(1, 2);\n";
		// The caret is on the second argument of the core Math.max, and exactly one parameter
		// entry is expected.
		detail = call("textDocument/jsfuncdetail", "main.js", "source.js", code, code.indexOf("2")).getAsJsonObject().getAsJsonArray("funcdetail").get(0).getAsJsonObject();
		assertEquals("max", detail.get("methodName").getAsString());
		assertEquals(1, detail.getAsJsonArray("parametersInfo").size());
	}

	@Test
	public void completionAfterWindowOffersTheGlobals() throws Exception {
		JsonObject result = complete("main.js", "source.js", "window.\n", "window.");
		// Names with "()" are functions and the others are properties of window.
		for (String name : new String[] { "fetch()", "document", "setTimeout()", "localStorage" }) {
			assertTrue(name, find(result, name) != null);
		}
	}

	@Test
	public void completionOnANodeOfAWebProjectOffersTheElementMembers() throws Exception {
		// With the nature "Web", firstChild of document.body must resolve to a type that has
		// element members such as innerText.
		assertTrue(find(complete("Web", "main.js", "source.js", "document.body.firstChild.\n", "firstChild."), "innerText") != null);
	}

	@Test
	public void membersOfGenericTypesGiveHoverHelpAndParameters() throws Exception {
		String code = "var nums = [3, 1];\nnums.sort();\nnums.map();\n";
		// nums is an array of numbers, yet its sort member must still give hover text and a help
		// link ending in /Array/sort.
		String html = call("textDocument/hover", "main.js", "source.js", code, code.indexOf("sort") + 2).getAsJsonObject().get("html").getAsString();
		assertTrue(html, html.contains("sort"));
		JsonObject help = call("textDocument/openHelp", "main.js", "source.js", code, code.indexOf("sort") + 2).getAsJsonObject();
		assertTrue(help.toString(), help.get("url").getAsString().endsWith("/Array/sort"));
		JsonObject detail = call("textDocument/jsfuncdetail", "main.js", "source.js", code, code.indexOf("map(") + 4).getAsJsonObject().getAsJsonArray("funcdetail").get(0).getAsJsonObject();
		assertEquals("map", detail.get("methodName").getAsString());
	}

	@Test
	public void funcDetailOfAnUnclosedCallGivesItsParameters() throws Exception {
		// Two unclosed calls, one at the very end of the text and one followed by a later
		// statement; the caret sits just after ", " in both. The reply must be a JSON object
		// naming max.
		for (String code : new String[] { "var x = 1;\nMath.max(x, ", "var x = 1;\nMath.max(x, \nvar y = 2;\n" }) {
			JsonElement result = call("textDocument/jsfuncdetail", "main.js", "source.js", code, code.indexOf(", ") + 2);
			assertTrue(result.toString(), result.isJsonObject());
			assertEquals("max", result.getAsJsonObject().getAsJsonArray("funcdetail").get(0).getAsJsonObject().get("methodName").getAsString());
		}
	}

	@Test
	public void completionInPagesJsonOffersItsKeys() throws Exception {
		String code = FileUtils.readFileToString(new File(project, "pages.json"), StandardCharsets.UTF_8);
		// The caret sits after "gl" inside a key, so only keys starting with gl, such as
		// globalStyle, are offered and tabBar is not.
		JsonObject result = complete("pages.json", "source.json", code, "\"gl");
		assertTrue(find(result, "globalStyle") != null);
		assertTrue(find(result, "tabBar") == null);
	}

	@Test
	public void completionFollowsConstructorsReturnsDocumentedParametersAndObjectLiterals() throws Exception {
		// Covers a constructor result, a function's return value, a @param type from a doc
		// comment, an object literal's keys, and static members of Object.
		assertTrue(find(complete("main.js", "source.js", "var d = new Date();\nd.x;\n", "d."), "getTime()") != null);
		assertTrue(find(complete("main.js", "source.js", "function f() {\n\treturn 'a';\n}\nf().x;\n", "f()."), "charAt()") != null);
		String doc = "/**\n * @param {Number} n\n */\nfunction g(n) {\n\tn.x;\n}\n";
		assertTrue(find(complete("main.js", "source.js", doc, "n."), "toFixed()") != null);
		assertTrue(find(complete("main.js", "source.js", "var o = { size: 1 };\no.x;\n", "o."), "size") != null);
		assertTrue(find(complete("main.js", "source.js", "Object.x;\n", "Object."), "keys()") != null);
	}

	@Test
	public void pagesJsonKeysAndValuesFollowNestedObjectsAndArrays() throws Exception {
		String nested = "{\"globalStyle\": {\"nav\": \"\"}}";
		// Keys are offered by nesting: nav inside globalStyle, and st inside an object in the
		// pages array.
		assertTrue(find(complete("pages.json", "source.json", nested, "\"nav"), "navigationBarTitleText") != null);
		String inArray = "{\"pages\": [{\"st\": \"\"}]}";
		assertTrue(find(complete("pages.json", "source.json", inArray, "\"st"), "style") != null);
		String value = "{\"globalStyle\": {\"navigationBarTextStyle\": \"\"}}";
		// The caret sits inside the empty value string of navigationBarTextStyle, so the allowed
		// values are offered rather than keys.
		JsonObject values = complete("pages.json", "source.json", value, "TextStyle\": \"");
		assertTrue(find(values, "black") != null);
		assertTrue(find(values, "white") != null);
	}

	@Test
	public void completionInJqlFileGivesThePrefixOfTheEditorText() throws Exception {
		// updatedPrefix is the word before the caret, taken from contents because the body prefix
		// is empty.
		JsonObject result = complete("q.jql", "source.js", "db.co", "db.co");
		assertEquals("co", result.get("updatedPrefix").getAsString());
	}

	@Test
	public void funcDetailInJqlFileGivesTheCallAtTheCaret() throws Exception {
		String code = "function add(a, b) {\n\treturn a;\n}\nadd(1, 2);\n";
		// A .jql file still gets the call under the caret, here just after "add(1".
		JsonObject result = call("textDocument/jsfuncdetail", "q.jql", "source.js", code, code.indexOf("add(1") + 4).getAsJsonObject();
		assertEquals("add", result.getAsJsonArray("funcdetail").get(0).getAsJsonObject().get("methodName").getAsString());
	}

	@Test
	public void schemaAndPagesJsonValuesComeFromTheProject() throws Exception {
		// Validate functions are offered under their file name without .js, and the .nvue page is
		// offered as a path without its extension.
		write("uniCloud-aliyun/database/validateFunction/checkPhone.js", "module.exports = function (v) {\n\treturn true;\n};\n");
		write("pages/index/panel.nvue", "<template><text>a</text></template>");
		String schema = "{\"required\": [\"\"], \"properties\": {\"_id\": {}, \"name\": {\"validateFunction\": \"\"}, \"boss\": {\"parentKey\": \"\"}}}";
		String file = "uniCloud-aliyun/database/users.schema.json";
		// The caret is in the required array, which offers property names but leaves out _id.
		JsonObject required = complete("UniApp_Vue", file, "source.json", schema, "[\"");
		assertTrue(find(required, "name") != null && find(required, "_id") == null);
		assertTrue(find(complete("UniApp_Vue", file, "source.json", schema, "Function\": \""), "checkPhone") != null);
		// parentKey offers the schema's own property names, including _id.
		assertTrue(find(complete("UniApp_Vue", file, "source.json", schema, "parentKey\": \""), "_id") != null);
		String pages = "{\"pages\": [{\"path\": \"a\", \"style\": {\"app-plus\": {\"subNVues\": [{\"path\": \"\"}]}}}]}";
		assertTrue(find(complete("UniApp_Vue", "pages.json", "source.json", pages, "subNVues\": [{\"path\": \""), "pages/index/panel") != null);
	}

	@Test
	public void importOffersTheProjectModulesAndTheSystemModulesOfAQuickApp() throws Exception {
		// lib/b.js is written empty; from lib, a.js at the project root is reached as "../a.js".
		write("lib/b.js", "");
		assertTrue(find(complete("", "lib/b.js", "source.js", "import a from '';\n", "from '"), "../a.js") != null);
		// The same empty import string offers system module names when the request carries the
		// "QuickApp" nature.
		assertTrue(find(complete("QuickApp", "lib/b.js", "source.js", "import router from '';\n", "from '"), "@system.router") != null);
	}
}
