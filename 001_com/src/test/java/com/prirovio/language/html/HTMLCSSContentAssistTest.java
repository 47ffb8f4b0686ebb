/*
 * Drives the HTML, Vue, CSS and Stylus language features end to end through RPCHandler requests,
 * covering completion, hover, go-to-definition, outline, folding, comment toggling, DOM-node
 * location and references. setUp builds a temporary project with a few files, swaps the server's
 * static language map for its own, and waits for the HTML and CSS metadata indexes; tearDown puts
 * the old map back. Each test builds a request map with body, sends it through rpc under a service
 * name, and reads fields of the parsed JSON reply; complete and definitions wrap the frequent
 * completion and definition calls. All tests share the one project directory, so a file written by
 * one test stays visible to the tests that run after it.
 */
package com.prirovio.language.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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
import com.prirovio.language.css.CSSLanguage;
import com.prirovio.language.js.JSLanguage;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.thrift.Request;

import io.dcloud.index.core.IndexManager;

/**
 * The HTML, Vue and CSS jobs through RPCHandler, with the HTML, CSS and JS languages registered
 * under their scopes as the server registers them.
 */
public class HTMLCSSContentAssistTest {

	/**
	 * Root of the temporary project; every request's filePath and projectPath resolve under it, so
	 * setUp must run before any helper.
	 */
	static File project;
	/**
	 * The server's language map as it was before setUp replaced it. It is kept as Object because
	 * the field is read by reflection, and tearDown writes it back.
	 */
	static Object previousLanguages;

	@BeforeClass
	public static void setUp() throws Exception {
		File root = java.nio.file.Files.createTempDirectory("html-assist").toFile();
		// The user.appdata property is pointed at a folder inside the temporary root before any
		// language work starts, so anything the server places under that property stays in the
		// temporary tree.
		System.setProperty("user.appdata", new File(root, "appdata").getPath());
		project = new File(root, "project");
		// The commented-out ".old" rule lets classValuesComeFromTheProjectStyleSheets show that
		// selectors inside comments are not offered. ".box-x" starts at offset 14, just after the
		// 13-character comment and its newline, which classAndIdGoToTheirDefinitions checks.
		write("b.css", "/* .old {} */\n.box-x { color: red; }\n");
		// ids.html and other.html each hold one id, so idValuesOfThePageComeFirst can rank the
		// page's own id against an id from another file.
		write("ids.html", "<div id=\"mine\"></div><input list=\"\">");
		write("other.html", "<div id=\"other\"></div>");
		Map<String, ILanguage> languages = new HashMap<String, ILanguage>();
		ILanguage html = new HTMLLanguage();
		// One HTMLLanguage instance serves all four markup scopes, and one CSSLanguage serves both
		// CSS and Stylus.
		for (String scope : new String[] { "text.html.basic", "source.vue.html", "source.ux.html", "source.nml" }) {
			languages.put(scope, html);
		}
		ILanguage css = new CSSLanguage();
		languages.put("source.css", css);
		languages.put("source.stylus", css);
		languages.put("source.js", new JSLanguage());
		// languages is a static field of LanguageServer. It is read before being replaced so that
		// tearDown can restore the earlier map.
		Field field = LanguageServer.class.getDeclaredField("languages");
		field.setAccessible(true);
		previousLanguages = field.get(null);
		field.set(null, languages);
		LanguageServer.enable = true;
		// The path is relative, so it resolves against the process working directory, and the
		// tests expect ../install/plugins/ls to exist from there.
		CTranslate.m_TranslateFilePath = new File("../install/plugins/ls/i18n.ts.json").getPath();
		for (String uri : new String[] { "html.metadata:/html", "css.metadata:/css" }) {
			// Polls each metadata index up to 200 times at 50 ms, about 10 seconds per URI, until
			// it is non-empty. If it stays empty the loop simply ends, and the later assertions
			// fail instead.
			for (int i = 0; i < 200 && IndexManager.instance().getIndex(URI.create(uri)).isEmpty(); i++) {
				Thread.sleep(50);
			}
		}
	}

	/** Gives the server back the languages it had, so later classes can register theirs. */
	@AfterClass
	public static void tearDown() throws Exception {
		Field field = LanguageServer.class.getDeclaredField("languages");
		field.setAccessible(true);
		field.set(null, previousLanguages);
	}

	/**
	 * Writes the file under project as UTF-8; FileUtils creates missing parent folders, such as
	 * media/ in pageAttributesOfferCharsetsMediaFilesAndPages.
	 */
	static File write(String name, String contents) throws Exception {
		File file = new File(project, name);
		FileUtils.writeStringToFile(file, contents, StandardCharsets.UTF_8);
		return file;
	}

	/**
	 * Builds the fields that every editor request carries, with an empty prefix and both
	 * proportions set to "1". The map is mutable, so callers add offset or selection keys
	 * afterwards.
	 */
	static Map<String, Object> body(String file, String scope, String contents) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("filePath", new File(project, file).getPath());
		body.put("scope", scope);
		body.put("projectPath", project.getPath());
		body.put("nature", "");
		body.put("contents", contents);
		body.put("prefix", "");
		body.put("px2remProportion", "1");
		body.put("px2upxProportion", "1");
		return body;
	}

	/**
	 * Serializes the body with Gson into a Request named after the service, runs it on a new
	 * RPCHandler and parses the reply's jsonBody.
	 */
	static JsonElement rpc(String method, Map<String, Object> body) throws Exception {
		Request request = new Request();
		request.setServiceName(method);
		request.setJsonBody(new Gson().toJson(body));
		return JsonParser.parseString(new RPCHandler().execute(request).jsonBody);
	}

	/** The names offered with the caret after the first occurrence of caretAfter. */
	static Set<String> complete(String file, String scope, String contents, String caretAfter) throws Exception {
		Map<String, Object> body = body(file, scope, contents);
		// If caretAfter is absent, indexOf returns -1 and the offset becomes length minus one, so
		// every test passes a marker that occurs in the text.
		body.put("offset", contents.indexOf(caretAfter) + caretAfter.length());
		Set<String> names = new HashSet<String>();
		// Only displayName is kept, so entries that share a name collapse into one element of the
		// set.
		for (JsonElement c : rpc("textDocument/completion", body).getAsJsonObject().getAsJsonArray("completions")) {
			names.add(c.getAsJsonObject().get("displayName").getAsString());
		}
		return names;
	}

	@Test
	public void completionOffersTagsAttributesAndValues() throws Exception {
		String page = "<html><body>\n<a target=\"\" ></a><\n</body></html>";
		// The first "\n<" is the one after <body>, so the caret sits right after the "<" of "<a",
		// in a tag-name position, and not after the lone "<" further on.
		Set<String> tags = complete("a.html", "text.html.basic", page, "\n<");
		assertTrue(tags.contains("div") && tags.contains("img"));
		assertFalse(tags.contains("!DOCTYPE"));
		// The marker matches the empty target value and the blank after it, so the caret is in an
		// attribute-name position inside the <a> tag.
		Set<String> attributes = complete("a.html", "text.html.basic", page, "\"\" ");
		assertTrue(attributes.contains("href") && attributes.contains("class") && attributes.contains("onclick"));
		assertFalse(attributes.contains("_DC_EventStringValue"));
		Set<String> values = complete("a.html", "text.html.basic", page, "target=\"");
		assertTrue(values.contains("_blank") && values.contains("_self"));
		assertFalse(values.contains("href"));
	}

	@Test
	public void classValuesComeFromTheProjectStyleSheets() throws Exception {
		// No sheet is linked here; box-x comes from b.css on disk, while old appears only inside a
		// comment there.
		Set<String> classes = complete("a.html", "text.html.basic", "<div class=\"\"></div>", "class=\"");
		assertTrue(classes.contains("box-x"));
		assertFalse(classes.contains("old"));
	}

	@Test
	public void attributeNamesFollowAValueHoldingAGreaterThanSign() throws Exception {
		// The quoted "a > b" must not end the tag, so the caret after the closing quote and blank
		// is still in an attribute-name position.
		assertTrue(complete("a.html", "text.html.basic", "<a title=\"a > b\" ></a>", "b\" ").contains("href"));
	}

	@Test
	public void vueTemplateOffersDirectivesOnlyInVueDocuments() throws Exception {
		String page = "<template>\n\t<div v></div>\n</template>";
		assertTrue(complete("a.vue", "source.vue.html", page, "<div v").contains("v-for"));
		// The same markup under the plain HTML scope must not offer Vue directives.
		assertFalse(complete("a.html", "text.html.basic", page, "<div v").contains("v-for"));
	}

	@Test
	public void vueEventValueOffersTheMethods() throws Exception {
		String page = "<template>\n\t<button @click=\"\"></button>\n</template>\n<script>\n\texport default { methods: { doSave() {} } }\n</script>";
		// The method declared in the script block is offered with its parentheses as the event
		// value.
		assertTrue(complete("a.vue", "source.vue.html", page, "@click=\"").contains("doSave()"));
	}

	@Test
	public void vueTemplateOffersSetupVariablesBesideAPlainScript() throws Exception {
		// The page has both a script setup block and a plain script block, and count, declared in
		// the setup block, must still reach the template with the prefix "cou".
		String page = "<template>\n\t<div>{{ cou }}</div>\n</template>\n<script setup>\nconst count = 1\n</script>\n<script>\nexport default {}\n</script>";
		assertTrue(complete("a.vue", "source.vue.html", page, "{{ cou").contains("count"));
	}

	@Test
	public void cssCompletionInStyleBlockAndFile() throws Exception {
		String page = "<style>\n.a { col }\n.b { display:  }\n</style><div></div>";
		assertTrue(complete("a.html", "text.html.basic", page, "col").contains("color"));
		Set<String> values = complete("a.html", "text.html.basic", page, "display: ");
		assertTrue(values.contains("block") && values.contains("flex"));
		assertFalse(values.contains("color"));
		// The sheet holds three positions: a value after "color: ", a property prefix "fo", and a
		// bare "d" after the rule has closed.
		String sheet = ".a {\n\tcolor: ;\n\tfo\n}\nd";
		Set<String> colors = complete("a.css", "source.css", sheet, "color: ");
		assertTrue(colors.contains("inherit") && colors.contains("red"));
		assertTrue(complete("a.css", "source.css", sheet, "\tfo").contains("font-size"));
		// "}\nd" lies outside any rule, so tag names are offered as selectors and property names
		// are not.
		Set<String> selectors = complete("a.css", "source.css", sheet, "}\nd");
		assertTrue(selectors.contains("div"));
		assertFalse(selectors.contains("color"));
	}

	@Test
	public void stylusValuesFollowAColonOrABlank() throws Exception {
		// Stylus blocks are set by indentation; under .a the value follows a colon, and under .b
		// only a blank.
		String sheet = ".a\n\tdisplay: \n.b\n\tdisplay \n";
		assertTrue(complete("a.styl", "source.stylus", sheet, "display: ").contains("flex"));
		assertTrue(complete("a.styl", "source.stylus", sheet, ".b\n\tdisplay ").contains("flex"));
	}

	@Test
	public void metadataCoversTheElementsAndPropertiesOfTheLanguages() throws Exception {
		String page = "<html><body>\n<sec\n<video con></video>\n</body></html>";
		assertTrue(complete("a.html", "text.html.basic", page, "<sec").contains("section"));
		assertTrue(complete("a.html", "text.html.basic", page, "<video con").contains("controls"));
		String sheet = ".a {\n\tjustify-content: ;\n\tgrid-template-col\n}";
		assertTrue(complete("a.css", "source.css", sheet, "justify-content: ").contains("center"));
		assertTrue(complete("a.css", "source.css", sheet, "grid-template-col").contains("grid-template-columns"));
	}

	@Test
	public void styleAttributeIsADeclarationList() throws Exception {
		String page = "<div style=\"display: \"></div>";
		assertTrue(complete("a.html", "text.html.basic", page, "display: ").contains("block"));
		assertTrue(complete("a.html", "text.html.basic", "<div style=\"\"></div>", "style=\"").contains("color"));
	}

	@Test
	public void hoverGivesTagDescription() throws Exception {
		Map<String, Object> body = body("a.html", "text.html.basic", "<div></div>");
		body.put("offset", 2);
		String html = rpc("textDocument/hover", body).getAsJsonObject().get("html").getAsString();
		// Offset 2 is inside "div" in the start tag; the assertion message prints the whole hover
		// text.
		assertTrue(html, html.contains("Generic block container.") && html.contains("HTMLDivElement"));
		body.put("offset", 6);
		// Offset 6 is the "/" of "</div>", where the reply still carries an html field, but it is
		// empty.
		assertEquals("", rpc("textDocument/hover", body).getAsJsonObject().get("html").getAsString());
		// a property in a style sheet: its description, and a type in its header
		body = body("a.css", "source.css", "p { color: red; }");
		// Offset 5 falls inside "color" in the declaration.
		body.put("offset", 5);
		html = rpc("textDocument/hover", body).getAsJsonObject().get("html").getAsString();
		// The check on "null" makes sure no null value is rendered into the hover text.
		assertTrue(html, html.contains("Color of the text.") && !html.contains("null"));
	}

	@Test
	public void hoverGivesAttributeAndStylePropertyDescriptions() throws Exception {
		String page = "<style>\n\tp { color: red; }\n</style>\n<div class=\"x\"></div>";
		Map<String, Object> body = body("a.html", "text.html.basic", page);
		// Adding 2 lands inside the attribute name "class"; the second request lands inside
		// "color" in the style block.
		body.put("offset", page.indexOf("class") + 2);
		String html = rpc("textDocument/hover", body).getAsJsonObject().get("html").getAsString();
		assertTrue(html, html.contains("<b>class"));
		body.put("offset", page.indexOf("color") + 2);
		html = rpc("textDocument/hover", body).getAsJsonObject().get("html").getAsString();
		assertTrue(html, html.contains("<b>color"));
	}

	/**
	 * Shorthand for a request on a.html in the plain HTML scope.
	 */
	static JsonArray definitions(String page, int offset) throws Exception {
		return definitions("a.html", "text.html.basic", page, offset);
	}

	static JsonArray definitions(String file, String scope, String page, int offset) throws Exception {
		Map<String, Object> body = body(file, scope, page);
		body.put("offset", offset);
		// The reply is a JSON array of targets, each giving filePath and targetStartOffset.
		return rpc("textDocument/gotoDefinition", body).getAsJsonArray();
	}

	@Test
	public void classAndIdGoToTheirDefinitions() throws Exception {
		String page = "<style>\n.box-a { color: red; }\n.box { color: blue; }\n</style>\n<div class=\"x box\"></div>";
		// The offset lands on the "o" of "box" in class="x box". Only the word under the caret
		// resolves, and ".box-a" must not match, so there is exactly one target.
		JsonArray defs = definitions(page, page.indexOf("x box") + 3);
		assertEquals(1, defs.size());
		assertEquals(page.indexOf(".box {"), defs.get(0).getAsJsonObject().get("targetStartOffset").getAsInt());
		String linked = "<link rel=\"stylesheet\" href=\"b.css\"><div class=\"box-x\"></div>";
		// The class comes from the sheet linked by <link href>, so the target is in b.css.
		JsonObject def = definitions(linked, linked.indexOf("box-x") + 1).get(0).getAsJsonObject();
		assertEquals(new File(project, "b.css").getPath(), def.get("filePath").getAsString());
		assertEquals(14, def.get("targetStartOffset").getAsInt());
		String ids = "<style>\n#main { }\n</style>\n<div id=\"main\"></div>";
		def = definitions(ids, ids.indexOf("#main") + 2).get(0).getAsJsonObject();
		// Going from the #main selector leads to the id="main" attribute value in the same page,
		// the reverse of the class case.
		assertEquals(ids.indexOf("main\""), def.get("targetStartOffset").getAsInt());
	}

	@Test
	public void vueDefinitionsOfUnquotedValuesAndTagsAcrossLines() throws Exception {
		String page = "<template>\n\t<my-comp\n\t\t@click=go></my-comp>\n\t<a @click=g></a>\n\t< \n</template>\n<script>\n"
				+ "\timport MyComp from './my-comp.vue'\n\texport default { components: { MyComp }, methods: { go() {} } }\n</script>";
		// The offset lands on the "o" of the unquoted value go, and the target is go() in methods.
		JsonArray defs = definitions("a.vue", "source.vue.html", page, page.indexOf("=go") + 2);
		assertEquals(page.indexOf("go()"), defs.get(0).getAsJsonObject().get("targetStartOffset").getAsInt());
		// The first "my-comp" is the opening tag that continues onto the next line, and it
		// resolves to MyComp in the components object.
		defs = definitions("a.vue", "source.vue.html", page, page.indexOf("my-comp") + 2);
		assertEquals(page.indexOf("MyComp },"), defs.get(0).getAsJsonObject().get("targetStartOffset").getAsInt());
		// The value g names no method, and the blank after a lone "<" names no tag, so both
		// replies are empty arrays.
		assertEquals(0, definitions("a.vue", "source.vue.html", page, page.indexOf("=g>") + 1).size());
		assertEquals(0, definitions("a.vue", "source.vue.html", page, page.indexOf("< ") + 1).size());
		String db = "<template>\n\t<unicloud-db collection=\"users\"\n\t\tfield=\"name\"></unicloud-db>\n</template>";
		// A field value on a unicloud-db tag resolves to nothing.
		assertEquals(0, definitions("a.vue", "source.vue.html", db, db.indexOf("name") + 1).size());
	}

	@Test
	public void idValuesOfThePageComeFirst() throws Exception {
		// The contents are read back from disk, so the request text matches the file that was
		// written.
		String page = FileUtils.readFileToString(new File(project, "ids.html"), StandardCharsets.UTF_8);
		Map<String, Object> body = body("ids.html", "text.html.basic", page);
		// Adding 6 places the caret inside the empty list value.
		body.put("offset", page.indexOf("list=\"") + 6);
		Map<String, Integer> priorities = new HashMap<String, Integer>();
		for (JsonElement c : rpc("textDocument/completion", body).getAsJsonObject().getAsJsonArray("completions")) {
			priorities.put(c.getAsJsonObject().get("displayName").getAsString(), c.getAsJsonObject().get("priority").getAsInt());
		}
		// The page's own id "mine" must rank above "other" from other.html; on failure the message
		// shows every priority.
		assertTrue(priorities.toString(), priorities.get("mine") > priorities.get("other"));
	}

	@Test
	public void outlineAndFoldingOfPageAndSheet() throws Exception {
		String page = "<html>\n<body>\n<div id=\"main\">\n<p>a</p>\n</div>\n</body>\n</html>";
		JsonArray items = rpc("textDocument/outline", body("a.html", "text.html.basic", page)).getAsJsonArray();
		// The outline's root is html and its first child is body. The local named body does not
		// hide the static method, since Java resolves body(...) on the next line as a method call.
		JsonObject body = items.get(0).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("div#main", body.getAsJsonArray("children").get(0).getAsJsonObject().get("name").getAsString());
		JsonArray folds = rpc("textDocument/foldStruct", body("a.html", "text.html.basic", page)).getAsJsonArray();
		assertEquals(0, folds.get(0).getAsJsonObject().get("startline").getAsInt());
		assertEquals(6, folds.get(0).getAsJsonObject().get("endline").getAsInt());
		String sheet = ".a,\n.b {\n\tcolor: red;\n}\n";
		JsonArray rules = rpc("textDocument/outline", body("a.css", "source.css", sheet)).getAsJsonArray();
		// ".a,\n.b" is one rule with a selector list, so it yields one outline item.
		assertEquals(1, rules.size());
		assertEquals(2, rpc("textDocument/foldStruct", body("a.css", "source.css", sheet)).getAsJsonArray().get(0).getAsJsonObject()
				.get("endline").getAsInt() - 1);
	}

	@Test
	public void stylusOutlineKeepsEachTopLevelBlock() throws Exception {
		String sheet = ".a\n\tcolor red\n.b\n\tcolor blue\n";
		JsonArray items = rpc("textDocument/outline", body("a.styl", "source.stylus", sheet)).getAsJsonArray();
		// Each unindented Stylus block is one outline item, and the second is named ".b".
		assertEquals(2, items.size());
		assertEquals(".b", items.get(1).getAsJsonObject().get("name").getAsString());
	}

	/**
	 * Applies the reply as an edit: it keeps the text before startOffset, inserts replaceContent
	 * and skips replaceLength characters. Equal start and end mean a bare caret.
	 */
	static String comment(String file, String scope, String contents, int start, int end) throws Exception {
		Map<String, Object> body = body(file, scope, contents);
		body.put("selectionStart", start);
		body.put("selectionEnd", end);
		JsonObject result = rpc("textDocument/didComment", body).getAsJsonObject();
		int offset = result.get("startOffset").getAsInt();
		return contents.substring(0, offset) + result.get("replaceContent").getAsString()
				+ contents.substring(offset + result.get("replaceLength").getAsInt());
	}

	@Test
	public void didCommentTogglesInTheLanguageOfTheLine() throws Exception {
		String page = "<div></div>\n<script>\n\tvar a = 1;\n</script>\n<style>\n\t.a {}\n</style>";
		// Offset 3 is inside the 11-character first line "<div></div>", so the whole line is
		// wrapped in <!-- -->, and the rest, from substring(11), is unchanged.
		assertEquals("<!-- <div></div> -->" + page.substring(11), comment("a.html", "text.html.basic", page, 3, 3));
		int js = page.indexOf("var");
		assertEquals(page.replace("\tvar", "\t//var"), comment("a.html", "text.html.basic", page, js, js));
		int css = page.indexOf(".a");
		assertEquals(page.replace(".a {}", "/* .a {} */"), comment("a.html", "text.html.basic", page, css, css));
		// Offset 8 is the "c" of "color" inside an existing block comment in a .css file, so the
		// toggle removes the markers.
		assertEquals("a {\n\tcolor: red;\n}", comment("a.css", "source.css", "a {\n\t/* color: red; */\n}", 8, 8));
		// Selection 2 to 10 runs from the first line into the second, so both lines get "//"; the
		// next call removes the marker from both lines and keeps the tab.
		assertEquals("//var a;\n//var b;", comment("a.js", "source.js", "var a;\nvar b;", 2, 10));
		assertEquals("var a;\n\tvar b;", comment("a.js", "source.js", "//var a;\n\t//var b;", 0, 12));
	}

	@Test
	public void locateDomNodeMapsPathAndOffset() throws Exception {
		String page = "<html>\n<head></head>\n<body>\n<p>a</p>\n<div>b</div>\n</body>\n</html>";
		// The page is written to disk as well as sent as contents.
		File file = write("locate.html", page);
		Map<String, Object> body = body("locate.html", "text.html.basic", page);
		body.put("filePath", file.getPath());
		body.put("startOffset", page.indexOf("b</div>"));
		String path = rpc("textDocument/locateDOMNodeToPath", body).getAsJsonObject().get("nodePath").getAsString();
		// The path alternates child index and tag name from the root: html at 0, body at 1 under
		// html (head is 0), and div at 1 under body (p is 0).
		assertEquals("0,html,1,body,1,div", path);
		// The indexes alone, without tag names, select the same div.
		body.put("nodeIndexs", new int[] { 0, 1, 1 });
		JsonObject def = rpc("textDocument/locateDOMNodeInFile", body).getAsJsonObject();
		assertEquals(page.indexOf("<div>"), def.get("startOffset").getAsInt());
		// indexOf("</body>") - 2 is the ">" of "</div>", because a newline sits between the two,
		// so endOffset is the element's last character, inclusive.
		assertEquals(page.indexOf("</body>") - 2, def.get("endOffset").getAsInt());
		body.put("nodeIndexs", new int[] { 0, 5 });
		// html has only two child elements, so index 5 selects nothing and the reply is an empty
		// object.
		assertEquals(0, rpc("textDocument/locateDOMNodeInFile", body).getAsJsonObject().size());
	}

	@Test
	public void referencesOfQuickAppPageListThePagesUsingIt() throws Exception {
		File app = new File(project, "quick");
		File comp = new File(app, "common/comp.ux");
		FileUtils.writeStringToFile(comp, "<template><text>c</text></template>", StandardCharsets.UTF_8);
		File list = new File(app, "common/list.ux");
		FileUtils.writeStringToFile(list, "<import name=\"comp\" src=\"./comp\"></import><template><comp></comp></template>", StandardCharsets.UTF_8);
		File page = new File(app, "pages/index.ux");
		FileUtils.writeStringToFile(page, "<import name=\"list\" src=\"../common/list.ux\"></import><template><list></list></template>",
				StandardCharsets.UTF_8);
		IndexManager.instance().getIndex(app.toURI());
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("projectPath", app.getPath());
		// This service takes a nature id and a list of files, not the editor fields that body
		// fills in.
		body.put("projectNatureId", "QuickApp");
		body.put("files", new String[] { comp.getPath() });
		JsonArray paths = rpc("file/getReferences", body).getAsJsonArray();
		// The first entry is comp itself, as a path relative to the app with a leading slash. Then
		// come list.ux, which imports it directly, and index.ux, which imports list, both as
		// absolute paths.
		assertEquals("/common/comp.ux", paths.get(0).getAsString());
		assertEquals(list.getPath(), paths.get(1).getAsString());
		assertEquals(page.getPath(), paths.get(2).getAsString());
	}

	@Test
	public void pageAttributesOfferCharsetsMediaFilesAndPages() throws Exception {
		write("media/intro.mp4", "x");
		String page = "<form accept-charset=\"\"></form><video src=\"\"></video><iframe src=\"\"></iframe>";
		assertTrue(complete("a.html", "text.html.basic", page, "charset=\"").contains("UTF-8"));
		Set<String> media = complete("a.html", "text.html.basic", page, "<video src=\"");
		// The video src offers the media file but not a style sheet, and the iframe src offers the
		// folder "media/".
		assertTrue(media.contains("media/intro.mp4"));
		assertFalse(media.contains("b.css"));
		assertTrue(complete("a.html", "text.html.basic", page, "<iframe src=\"").contains("media/"));
	}

	@Test
	public void scriptsAndSheetsOfferStyleNamesStyleValuesAndAttributeValues() throws Exception {
		// Loads the JavaScript metadata completions for the source.js scope before completing
		// inside <script>.
		JSLanguage.loadMetadataCompletions("source.js");
		String page = "<input id=\"box\"><script>\nvar box = document.getElementById(\"box\");\nbox.style.setProperty(\"\", \"\");\n"
				+ "box.style.setProperty(\"display\", \"\");\nbox.style.display = \"\";\nbox.setAttribute(\"type\", \"\");\n</script>";
		// An empty first argument to setProperty is a position for a CSS property name.
		assertTrue(complete("a.html", "text.html.basic", page, "setProperty(\"").contains("z-index"));
		// Once the name is "display", the second argument offers display values only, not values
		// such as bold.
		Set<String> display = complete("a.html", "text.html.basic", page, "\"display\", \"");
		assertTrue(display.contains("flex"));
		assertFalse(display.contains("bold"));
		assertTrue(complete("a.html", "text.html.basic", page, "display = \"").contains("flex"));
		// The element comes from getElementById("box"), which is an <input>, so setAttribute
		// "type" offers input types.
		assertTrue(complete("a.html", "text.html.basic", page, "\"type\", \"").contains("checkbox"));
		// transition-property takes property names as its values.
		assertTrue(complete("a.css", "source.css", ".a { transition-property: ; }", "property: ").contains("opacity"));
	}
}
