/*
 * Exercises the JavaScript parser and its helpers: error recovery, node type ids and shapes,
 * object members, import and export forms, doc-comment attachment, global and function scopes,
 * scanner token ids, regex, template and JSX lexing, the lexeme provider, the parser registry, and
 * tree utilities. parse() builds a JSParseState with a start offset, so node offsets are shifted
 * by that amount. text() subtracts the offset again to cut each node's source back out.
 */
package io.dcloud.editor.js.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beaver.Symbol;

import io.dcloud.core.IFilter;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSArrowParametersNode;
import io.dcloud.editor.js.parsing.ast.JSClassNode;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSErrorNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFromClauseNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportClauseNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierListNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNamedImportsNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSVarNode;
import io.dcloud.editor.js.parsing.lexer.JSTokenType;
import io.dcloud.editor.js.sdoc.model.ParamTag;
import io.dcloud.editor.js.sdoc.model.Tag;
import io.dcloud.editor.js.sdoc.model.TagType;
import io.dcloud.parsing.ParserPoolFactory;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;
import io.dcloud.parsing.util.ParseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.junit.Test;

public class JSParserTest {

	private static JSParseRootNode parse(String source, int offset) throws Exception {
		return (JSParseRootNode) new JSParser().parse(new JSParseState(source, offset, true, true)).getRootNode();
	}

	private static String text(String source, int offset, IParseNode node) {
		// Ending offsets are inclusive, hence the + 1 on the substring end.
		return source.substring(node.getStartingOffset() - offset, node.getEndingOffset() - offset + 1);
	}

	@Test
	public void brokenScriptKeepsValidPartsAndAnErrorNode() throws Exception {
		String source = "var a = 1;\nfunction show(x) {\n\tfoo.\n";
		// With offset 100, "foo." without a property name still yields a property access whose
		// right side is an error node, and the variable declaration before the broken function
		// survives.
		JSParseRootNode root = parse(source, 100);
		assertTrue(root.getChild(0) instanceof JSVarNode);
		JSFunctionNode function = (JSFunctionNode) root.getChild(1);
		assertEquals("show", text(source, 100, function.getName()));
		assertEquals(100 + source.indexOf("function"), function.getStartingOffset());
		JSGetPropertyNode access = (JSGetPropertyNode) function.getBody().getFirstChild();
		assertEquals("foo", text(source, 100, access.getLeftHandSide()));
		assertTrue(access.getRightHandSide() instanceof JSErrorNode);
		// An offset lookup at the dot returns the access node itself rather than one of its sides.
		assertSame(access, root.getNodeAtOffset(100 + source.indexOf('.')));
	}

	@Test
	public void nodeTypeIdsAndShapesCallersRelyOn() throws Exception {
		String source = "var o = {a: 1, 'b': f, m(p) { return; }};\nx = typeof (new C(1));\nclass K extends B { run() {} }\n"
				+ "export default (a, b) => a.b(c);\n";
		JSParseRootNode root = parse(source, 0);
		JSVarNode var = (JSVarNode) root.getChild(0);
		// These literal ids are compared directly with node types, so renumbering the node types
		// would break callers that match on them.
		assertEquals(64, var.getNodeType());
		JSObjectNode object = (JSObjectNode) var.getDeclarations()[0].getChild(1);
		assertEquals(77, object.getNodeType());
		// Property keys keep source order, and the quoted key 'b' is stored without its quotes.
		assertEquals(Arrays.asList("a", "b", "m"), new ArrayList<String>(object.getProperties().keySet()));
		JSMethodNode method = (JSMethodNode) object.getProperties().get("m");
		assertEquals(123, method.getNodeType());
		assertEquals(69, method.getParameters().getNodeType());
		// A bare "return;" gets an empty node as its expression rather than null.
		assertTrue(method.getReturnNodes().get(0).getExpression() instanceof JSEmptyNode);

		IParseNode assignment = root.getChild(1);
		assertEquals(1, assignment.getNodeType());
		// Child 1 of the assignment is its right-hand side.
		IParseNode typeOf = assignment.getChild(1);
		assertEquals(56, typeOf.getNodeType());
		assertEquals(58, typeOf.getFirstChild().getNodeType());
		assertEquals(75, typeOf.getFirstChild().getFirstChild().getNodeType());

		JSClassNode clazz = (JSClassNode) root.getChild(2);
		assertEquals("B", clazz.getExtendsNode().getExtends().getText());
		assertEquals("run", clazz.getMethods().iterator().next().getMethodName());

		JSExportDeclarationNode export = (JSExportDeclarationNode) root.getChild(3);
		assertEquals(106, export.getNodeType());
		assertTrue(export.isDefault());
		JSArrowFunctionNode arrow = (JSArrowFunctionNode) export.getFirstChild();
		assertTrue(arrow.getParameters() instanceof JSArrowParametersNode);
		assertEquals(2, arrow.getParameters().getChildCount());
		JSInvokeNode call = (JSInvokeNode) arrow.getLastChild();
		assertEquals(48, call.getExpression().getNodeType());
		// toString reprints a node in source form, both for the callee "a.b" and for the whole
		// arrow function.
		assertEquals("a.b", call.getExpression().toString());
		assertEquals("(a, b) => a.b(c)", arrow.toString());
	}

	@Test
	public void objectMembersWithModifierNamesAndMissingCommas() throws Exception {
		// "get", "set" and "async" parse as ordinary member names or modifiers, and the missing
		// commas still split "a c" and "d e" into separate members.
		JSParseRootNode root = parse("o = { get: 1, set(v) {}, async load() {}, a c: 2, d\n e };", 0);
		JSObjectNode object = (JSObjectNode) root.getFirstChild().getChild(1);
		assertEquals(Arrays.asList("get", "set", "load", "a", "c", "d", "e"), new ArrayList<String>(object.getProperties().keySet()));
		assertTrue(object.getProperties().get("load") instanceof JSMethodNode);
		// Child 3 is the member "a", which has no colon, so getColon returns null.
		assertNull(((io.dcloud.editor.js.parsing.ast.JSNameValuePairNode) object.getChild(3)).getColon());
	}

	@Test
	public void importShapesAndStatementOfAString() throws Exception {
		JSParseRootNode root = parse("import d, { x as y, z } from './m';\n'http://u' + v;", 0);
		JSImportDeclarationNode declaration = (JSImportDeclarationNode) root.getChild(0);
		IParseNode clause = declaration.getChild(0);
		assertTrue(clause instanceof JSImportClauseNode);
		// The default import "d" is clause child 0; child 1 wraps the specifier list, where "z" is
		// the second specifier.
		assertEquals("d", clause.getChild(0).getText());
		IParseNode list = clause.getChild(1).getChild(0);
		assertTrue(clause.getChild(1) instanceof JSNamedImportsNode && list instanceof JSImportSpecifierListNode);
		assertTrue(list.getChild(1) instanceof JSImportSpecifierNode);
		assertEquals("z", list.getChild(1).getChild(0).getText());
		assertTrue(declaration.getFromNode() instanceof JSFromClauseNode);
		// getString returns the module path without its quotes.
		assertEquals("./m", ((JSStringNode) declaration.getFromNode().getFirstChild()).getString());
		JSStringNode string = (JSStringNode) root.getChild(1).getFirstChild();
		// A string statement's containing statement is the statement node that holds it, here root
		// child 1.
		assertSame(root.getChild(1), string.getContainingStatementNode());
	}

	@Test
	public void exportListsAndStarReExportsKeepTheFollowingStatements() throws Exception {
		JSParseRootNode root = parse("export { a as default, b };\nexport * from './m';\nvar c = 1;", 0);
		// Three children: the star re-export does not swallow the "var" statement that follows it.
		assertEquals(3, root.getChildCount());
		IParseNode specifier = root.getChild(0).getFirstChild().getChild(0);
		// In "a as default", child 1 of the specifier is the exported name.
		assertEquals("default", specifier.getChild(1).getText());
		assertEquals("b", root.getChild(0).getFirstChild().getChild(1).getChild(0).getText());
		assertEquals("./m", ((JSStringNode) ((JSExportDeclarationNode) root.getChild(1)).getLastChild().getFirstChild()).getString());
		assertTrue(root.getChild(2) instanceof JSVarNode);
	}

	@Test
	public void documentationIsAttachedToTheDocumentedFunction() throws Exception {
		JSParseRootNode root = parse("/** @param {String|Number} a first\n * @param b */\nfunction f(a, b) {}\n"
				+ "/* @param {Object} c */ function g(c) {}\n/** @param {Array} d */\nvar h = function (d) {};", 0);
		List<Tag> tags = ((JSNode) root.getChild(0)).getDocumentation().getTags(TagType.PARAM);
		assertEquals("a", ((ParamTag) tags.get(0)).getName());
		assertEquals("String", ((ParamTag) tags.get(0)).getTypes().get(0).getName());
		assertEquals("Number", ((ParamTag) tags.get(0)).getTypes().get(1).getName());
		assertEquals("b", ((ParamTag) tags.get(1)).getName());
		assertNull(((JSNode) root.getChild(1)).getDocumentation());
		// For "var h = function", the documentation sits on the function expression, child 1 of
		// the declaration, not on the var statement.
		JSNode h = (JSNode) root.getChild(2).getFirstChild().getChild(1);
		assertEquals("d", ((ParamTag) h.getDocumentation().getTags(TagType.PARAM).get(0)).getName());
	}

	@Test
	public void globalsAndFunctionScopes() throws Exception {
		String source = "var a = {k: 1};\nfunction f(p) { var l = 2; this.t = p; }\nwindow.w = 3;\na.b = 4;\ng = 5;\n";
		JSParseRootNode root = parse(source, 0);
		JSScope globals = root.getGlobals();
		// Globals list "a", "f", "window" and "g" in order of first appearance: "g = 5" creates an
		// implicit global, and "a.b = 4" adds property b to a instead of adding a new symbol.
		assertEquals(Arrays.asList("a", "f", "window", "g"), globals.getLocalSymbolNames());
		assertEquals(Arrays.asList("k", "b"), globals.getLocalSymbol("a").getPropertyNames());
		assertTrue(globals.getLocalSymbol("a").getValues().get(0).getParent() instanceof io.dcloud.editor.js.parsing.ast.JSDeclarationNode);
		assertTrue(globals.getLocalSymbol("window").hasProperty("w"));
		JSFunctionNode f = (JSFunctionNode) root.getChild(1);
		// The scope found at the function body's start has the globals as its parent, and it holds
		// the parameter, the local var and "this", which picks up "t" from "this.t = p".
		JSScope local = globals.getScopeAtOffset(f.getBody().getStartingOffset());
		assertSame(globals, local.getParentScope());
		assertEquals(Arrays.asList("p", "l", "this"), local.getLocalSymbolNames());
		assertTrue(local.getLocalSymbol("p").getValues().get(0).getParent() instanceof io.dcloud.editor.js.parsing.ast.JSParametersNode);
		assertTrue(local.getLocalSymbol("this").hasProperty("t"));
		// Lookup with hasSymbol climbs to parent scopes but never down into children.
		assertTrue(local.hasSymbol("a") && !globals.hasSymbol("l"));
		JSPropertyCollection k = globals.getSymbol("a").getProperty("k");
		k.setVisited(true);
		// reset clears the visited flag on property collections reachable from the scope.
		globals.reset();
		assertFalse(k.isVisited());
	}

	@Test
	public void scannerIdsRegexTemplatesAndJsx() throws Exception {
		JSFlexScanner scanner = new JSFlexScanner();
		scanner.setSource("(item, i) in list.x");
		List<Short> ids = new ArrayList<Short>();
		// Collects token ids up to and including the first id 0, where the loop stops.
		for (Symbol token = scanner.nextToken(); ; token = scanner.nextToken()) {
			ids.add(token.getId());
			if (token.getId() == 0) {
				break;
			}
		}
		assertEquals(Arrays.asList((short) 3, (short) 1, (short) 36, (short) 1, (short) 37, (short) 59, (short) 1, (short) 56, (short) 1, (short) 0), ids);
		assertEquals(JSTokenType.EQUAL_EQUAL_EQUAL, JSTokenType.get("==="));

		// "b / c / d" is lexed as division, while the escaped slash and the "/" inside brackets
		// keep the regex literal whole.
		JSParseRootNode root = parse("a = b / c / d;\nr = /x\\/[/]y/g.test(`t ${n + 1} `);", 0);
		assertEquals(44, root.getChild(0).getChild(1).getNodeType());
		JSInvokeNode test = (JSInvokeNode) root.getChild(1).getChild(1);
		assertEquals("/x\\/[/]y/g", ((JSGetPropertyNode) test.getExpression()).getLeftHandSide().getText());
		JSStringNode template = (JSStringNode) test.getArguments().getFirstChild();
		// The template keeps its "${...}" text in getString, and its first child is the embedded
		// expression "n + 1".
		assertEquals("t ${n + 1} ", template.getString());
		assertEquals("n + 1", template.getFirstChild().toString());

		JSParseState state = new JSParseState("const v = <div onClick={() => go(1)}>{a > b}</div>;\nnext();");
		// With JSX on, the ">" inside braces does not end the element, and "next();" still parses
		// as a second statement.
		state.setEnableJsx(true);
		JSParseRootNode jsx = (JSParseRootNode) new JSParser().parse(state).getRootNode();
		assertEquals(2, jsx.getChildCount());
		assertTrue(jsx.getChild(1) instanceof JSInvokeNode);
	}

	@Test
	public void lexemesUpToTheCaretLineWithDocumentOffsets() throws Exception {
		Document document = new Document("x = 1;\nvar a = b.\nnext();");
		// Offset 16 is the "." after "b"; lexing stops at the end of that line, giving the nine
		// lexemes x, =, 1, ;, var, a, =, b and the dot.
		JSFlexLexemeProvider lexemes = new JSFlexLexemeProvider(document, 16, new JSFlexScanner());
		assertEquals(9, lexemes.size());
		// Offset 17 is the newline, so the floor lookup falls back to the dot at 16; lexeme
		// offsets are document offsets.
		Lexeme<JSTokenType> dot = lexemes.getLexeme(lexemes.getLexemeFloorIndex(17));
		assertEquals(JSTokenType.DOT, dot.getType());
		assertEquals(16, dot.getStartingOffset());
		// Range 11 to 17 covers "a = b." and yields four lexemes, the first being "a" at its
		// document offset 11.
		lexemes = new JSFlexLexemeProvider(document, new Range(11, 17), new JSFlexScanner());
		assertEquals(JSTokenType.IDENTIFIER, lexemes.getFirstLexeme().getType());
		assertEquals(11, lexemes.getFirstLexeme().getStartingOffset());
		assertEquals(4, lexemes.size());
	}

	@Test
	public void treeUtilitiesAndParserRegistry() throws Exception {
		// The registry picks the parser by content-type id; with offset 10, "b" sits at 14, and
		// offset 9 is before the root, so the lookup there returns null.
		JSParseRootNode root = (JSParseRootNode) ParserPoolFactory.parse("com.aptana.contenttype.js", "f(a.b);", 10).getRootNode();
		assertEquals(10, root.getStartingOffset());
		IParseNode name = root.getNodeAtOffset(14);
		assertTrue(name instanceof JSIdentifierNode && "b".equals(name.getText()));
		assertNull(root.getNodeAtOffset(9));
		// An unknown content type yields null rather than an exception.
		assertNull(ParserPoolFactory.parse("unknown", "x"));

		final List<String> seen = new ArrayList<String>();
		ParseUtil.treeApply(root, new IFilter<IParseNode>() {
			public boolean include(IParseNode node) {
				seen.add(node.getClass().getSimpleName());
				// Returning false for the arguments node records it but stops descent, so "a.b"
				// inside it is never visited; the invoke is a direct child of the root.
				return !(node instanceof io.dcloud.editor.js.parsing.ast.JSArgumentsNode);
			}
		}, false);
		assertEquals(Arrays.asList("JSParseRootNode", "JSInvokeNode", "JSIdentifierNode", "JSArgumentsNode"), seen);

		final StringBuilder order = new StringBuilder();
		// The first child of the invoke is the identifier "f", which has no children, so the
		// visitor only enters and exits it.
		ParseUtil.treeApply(root.getFirstChild().getFirstChild(), new ParseUtil.IASTVisitor() {
			public boolean enterNode(IParseNode node) {
				order.append('+').append(node.getText());
				return true;
			}

			public boolean exitNode(IParseNode node) {
				order.append('-').append(node.getText());
				return true;
			}
		});
		assertEquals("+f-f", order.toString());
		// addOffset shifts nodes in place: the "name" reference taken earlier now reports 4, which
		// is 14 minus 10.
		ParseUtil.addOffset(root, -10, false);
		assertEquals(4, name.getStartingOffset());
		assertEquals("b", name.toString());
	}
}
