/*
 * Checks the building blocks of JavaScript completion directly, without the server: partitioning a
 * document into code and comment kinds, classifying the caret position and its prefix range,
 * parsing type-name strings, resolving import paths, reading easycom rules from pages.json text,
 * and building client-db fields and slot defaults from collection schema files. Each test calls
 * one component with small inputs, and the import and client-db tests create their own temporary
 * directories.
 */
package com.prirovio.language.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import org.eclipse.jface.text.Document;
import org.junit.Test;

import com.prirovio.language.Project;

import io.dcloud.editor.js.contentassist.LocationType;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;

/**
 * The rules completion rests on: comment partitions, the kind of position at the caret and its
 * prefix, type-name parsing, and module and easycom lookups.
 */
public class JSAssistRulesTest {

	/**
	 * Connects a JSDocumentProvider to a new Document and returns the partition type at the first
	 * occurrence of at.
	 */
	static String partition(String src, String at) throws Exception {
		Document doc = new Document(src);
		new JSDocumentProvider().connect(doc);
		return doc.getPartition(src.indexOf(at)).getType();
	}

	@Test
	public void partitionsTellDocCommentsBlockCommentsLineCommentsAndCode() throws Exception {
		String src = "var s = \"// no\"; /**/ a; /** doc */ b; /* c */ d; // line\ne;";
		assertEquals("__js_default", partition(src, "no\""));
		assertEquals("__js_multiline_comment", partition(src, "/**/"));
		assertEquals("__js_default", partition(src, "a;"));
		assertEquals("__js_sdoc_comment", partition(src, "doc"));
		assertEquals("__js_multiline_comment", partition(src, " c "));
		assertEquals("__js_singleline_comment", partition(src, "line"));
		assertEquals("__js_default", partition(src, "e;"));
	}

	/**
	 * Parses src, puts the caret after caretAfter and asks getLocation about caret minus one, the
	 * last typed character. The prefix length is the caret minus the range start: for "a.b" in
	 * "a.bc" it is 1, and for "a." it is 0.
	 */
	static void assertLocation(LocationType type, int prefixLength, String src, String caretAfter) {
		JSParseRootNode ast = (JSParseRootNode) new JSLanguage().createAST(src);
		int caret = src.indexOf(caretAfter) + caretAfter.length();
		LocationInfo info = new JSContentProcessor().getLocation(ast, caret - 1);
		assertEquals(src, type, info.type);
		assertEquals(src, prefixLength, caret - info.range.getStartingOffset());
	}

	@Test
	public void locationsClassifyTheCaretAndCoverTheTypedPrefix() {
		assertLocation(LocationType.IN_CONSTRUCTOR, 2, "var d = new Da();", "new Da");
		assertLocation(LocationType.IN_ARGUS_VALUE, 2, "foo(ba);", "foo(ba");
		assertLocation(LocationType.IN_ASSIGN_VALUE, 2, "x = ya;", "x = ya");
		assertLocation(LocationType.IN_OBJECT_LITERAL_PROPERTY, 1, "var o = { ke: 1 };", "{ k");
		assertLocation(LocationType.IN_PROPERTY_NAME, 1, "a.bc;", "a.b");
		assertLocation(LocationType.IN_PROPERTY_NAME, 0, "a.bc;", "a.");
		assertLocation(LocationType.IN_THIS, 1, "function F() { this.xy = 1; }", "this.x");
		assertLocation(LocationType.IN_STRING_VALUE, 2, "f('abc');", "'ab");
		assertLocation(LocationType.IN_VARIABLE_NAME, 3, "alp;", "alp");
	}

	@Test
	public void typeNamesSplitAtTopLevelCommasAndKnowArraysAndTemplates() {
		// The comma inside Map<K,V> is nested, so only the top-level comma splits the names.
		assertEquals("[Map<K,V>, String]", JSTypeUtil.getFunctionSignatureReturnTypeNames("Function<Map<K,V>,String>").toString());
		assertEquals("Number", JSTypeUtil.getArrayElementType("Array<Number>"));
		// A bare Array yields Object, and a non-array type such as String yields null.
		assertEquals("Object", JSTypeUtil.getArrayElementType("Array"));
		assertEquals(null, JSTypeUtil.getArrayElementType("String"));
		assertEquals("Foo", JSTypeUtil.getClassType("Class<Foo>"));
		// VueRef<T> counts as a template type, while Array<String> does not.
		assertTrue(JSTypeUtil.isTemplateType("VueRef<T>"));
		assertTrue(!JSTypeUtil.isTemplateType("Array<String>"));
	}

	@Test
	public void importsResolveFromTheFileTheProjectRootAndNodeModules() throws Exception {
		// Only lib/util/index.js exists; the other expected targets need not exist on disk.
		File root = java.nio.file.Files.createTempDirectory("js-import").toFile();
		new File(root, "lib/util").mkdirs();
		new File(root, "lib/util/index.js").createNewFile();
		URI project = root.toURI();
		URI file = new File(root, "pages/a.js").toURI();
		// "./b" resolves beside the file with ".js" added, "@/" resolves from the project root,
		// "../lib/util" is a directory and so gives its index.js, and a bare "m/x.css" goes under
		// node_modules and keeps its own extension.
		assertEquals(new File(root, "pages/b.js").toURI(), importOf(project, file, "./b"));
		assertEquals(new File(root, "lib/c.js").toURI(), importOf(project, file, "@/lib/c"));
		assertEquals(new File(root, "lib/util/index.js").toURI(), importOf(project, file, "../lib/util"));
		assertEquals(new File(root, "node_modules/m/x.css").toURI(), importOf(project, file, "m/x.css"));
	}

	static URI importOf(URI project, URI file, String module) {
		// Wraps the module in an import statement and takes the first top-level node as the
		// declaration.
		JSParseRootNode ast = ParseUtil.toAst("import x from '" + module + "';");
		return ParseUtil.getImportModule(project, file, (JSImportDeclarationNode) ast.getFirstChild(), ".js");
	}

	@Test
	public void easycomRulesAreReadFromPagesJsonWithComments() {
		// The text holds a // comment, so it is not strict JSON. Only the entry in the custom map
		// becomes a rule, and text without an easycom key gives an empty map.
		Map<String, String> rules = ParseUtil.getEasycomRules("{\n// rules\n\"easycom\": {\"autoscan\": true, \"custom\": {\"^u-(.*)\": \"@/u/$1.vue\"}}}");
		assertEquals(1, rules.size());
		assertEquals("@/u/$1.vue", rules.get("^u-(.*)"));
		assertTrue(ParseUtil.getEasycomRules("{\"pages\": []}").isEmpty());
	}

	@Test
	public void clientDbFieldsAndSlotDefaultsComeFromTheCollectionSchemas() throws Exception {
		File root = java.nio.file.Files.createTempDirectory("js-clientdb").toFile();
		File db = new File(root, "uniCloud-aliyun/database");
		db.mkdirs();
		// The author field of book has foreignKey user._id, which links it to the user schema.
		FileUtils.writeStringToFile(new File(db, "book.schema.json"), "{\"properties\": {\"title\": {\"bsonType\": \"string\", \"description\": \"Title\"}, \"author\": {\"bsonType\": \"string\", \"foreignKey\": \"user._id\"}}}", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(db, "user.schema.json"), "{\"properties\": {\"name\": {\"bsonType\": \"string\"}, \"age\": {\"bsonType\": \"int\"}}}", StandardCharsets.UTF_8);
		JSClientDbNode node = new JSClientDbNode(new Project(root.getPath()));
		node.setCollections(Arrays.asList("book"));
		// The slot props "{data, loading: busy}" rename loading to busy.
		node.setVslots("{data, loading: busy}");
		// The keys follow the order of the schema's properties.
		assertEquals("[title, author]", node.computeFields().keySet().toString());
		assertEquals("user", node.computeFields().get("author").refCollection.getName());
		// The fields under author come from the referenced user collection, the first being name.
		assertEquals("name", node.getFields("author").get(0).getName());
		Map<String, JSNode> slots = node.computeVSlotDefaults();
		assertTrue(slots.get("data") instanceof JSArrayNode);
		// The default for data is an array whose first element is an object with a title property.
		assertTrue(((JSObjectNode) slots.get("data").getFirstChild()).getProperties().containsKey("title"));
		// The renamed busy slot prop defaults to false.
		assertEquals("false", slots.get("busy").getText());
	}
}
