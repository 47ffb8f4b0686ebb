/*
 * Covers the HTML parser and the language-server calls built on it. These tests locate a DOM node
 * path from an offset and resolve a path back to offsets, parse a Vue single-file component into
 * its blocks, and check script and style bodies, which are read as plain text or as a nested
 * language. They also cover recovery from unclosed, stray and void tags. parse() builds an
 * HTMLParseState with a start offset and a flag that decides whether script and style bodies are
 * parsed as nested languages.
 */
package io.dcloud.editor.html.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prirovio.language.Definition;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LocateDOMNodeRequest;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.VuePage;

import io.dcloud.editor.css.parsing.ast.CSSParseRootNode;
import io.dcloud.editor.html.ext.inferrer.HTMLElementIDInferrer;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class HTMLParserTest {

	private static IParseNode parse(String source, int start, boolean nested) throws Exception {
		HTMLParseState state = new HTMLParseState(source, start);
		state.setParseNestedLanguage(nested);
		return new HTMLParser().parse(state).getRootNode();
	}

	/** Node types select the HTMLNodeInferrer overloads: elements (2) and special nodes (3). */
	private static Set<String> idTags(IParseNode root, String id) {
		HTMLElementIDInferrer inferrer = new HTMLElementIDInferrer(id);
		inferrer.visit(root);
		return inferrer.getTags();
	}

	@Test
	public void pageNodePathFromOffsetAndBack() throws Exception {
		String page = "<!DOCTYPE html>\n<html>\n<head></head>\n<body>\n<!-- nav -->\n<p>a <b>b</b></p>\n</body>\n</html>\n";
		// The page is pure ASCII, so the ISO-8859-1 file bytes line up one to one with the string
		// offsets used below.
		File file = File.createTempFile("page", ".html");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, page, StandardCharsets.ISO_8859_1);
		Gson gson = new Gson();
		// The request JSON is left open here and completed twice, once with startOffset and once
		// with nodeIndexs.
		String request = "{\"scope\":\"text.html.basic\",\"filePath\":" + gson.toJson(file.getPath());
		LocateDOMNodeRequest req = gson.fromJson(request + ",\"startOffset\":" + page.indexOf("b</b>") + "}", LocateDOMNodeRequest.class);
		// The path interleaves each step's index with its element name, from html down to b; the
		// nodeIndexs [0,1,1,0] below are the same path without names, and they lead back to the b
		// element.
		assertEquals("0,html,1,body,1,p,0,b", LanguageServer.locateDOMNodeToPath(req));
		req = gson.fromJson(request + ",\"nodeIndexs\":[0,1,1,0]}", LocateDOMNodeRequest.class);
		Definition def = LanguageServer.locateDOMNodeInFile(req);
		assertEquals(page.indexOf("<b>"), def.startOffset);
		// The end offset is inclusive: one before "</p>" is the ">" that closes "</b>".
		assertEquals(page.indexOf("</p>") - 1, def.endOffset);
	}

	@Test
	public void vueSingleFileComponentKeepsBlocksAtTopLevel() throws Exception {
		String sfc = "<template>\n\t<view v-for=\"item in list\" :key=\"item\"><image :src=\"item\"/></view>\n</template>\n"
				+ "<script setup>\nconst list = [1]\n</script>\n<style lang=\"scss\">\n.a { .b { color: red } }\n</style>\n";
		TextDocument doc = new TextDocument(sfc);
		// This scope selects Vue page parsing; setup() reports the "<script setup>" block, and
		// "list", declared in that script, shows up among the variants.
		doc.setScope("source.vue.html");
		VuePage page = VuePage.parse(null, doc);
		assertTrue(page.setup());
		assertEquals(1, page.getScriptRootNodes().size());
		assertTrue(page.getVariants().containsKey("list"));
		int image = sfc.indexOf("image");
		assertEquals("image", ((HTMLElementNode) page.getActiveHTMLNode(image)).getElementName());
		// From the image offset, the enclosing v-for block's first node starts at the attribute
		// value "item in list", not at the view tag.
		assertEquals(sfc.indexOf("item in"), page.getForBlockNodes("v-for", image).get(0).getStartingOffset());
	}

	@Test
	public void specialNodesAndOffsets() throws Exception {
		String src = "<script id=\"s\">if (a < b) x = \"</div>\";</script><style>{{</style><script></script>";
		// With start offset 100, every offset below is shifted by 100 from its index in src.
		IParseNode root = parse(src, 100, false);
		HTMLSpecialNode script = (HTMLSpecialNode) root.getChild(0);
		assertEquals(new HashSet<String>(Arrays.asList("script")), idTags(root, "s"));
		assertEquals(100, script.getStartingOffset());
		// The script node ends at the ">" of "</script>", one before "<style>".
		assertEquals(100 + src.indexOf("<style>") - 1, script.getEndingOffset());
		assertEquals(101, script.getNameNode().getNameRange().getStartingOffset());
		// Index 11 of src is the opening quote after 'id=', so the value range includes the quote.
		assertEquals(111, script.getAttribute("id").getValueRange().getStartingOffset());
		IParseNode body = script.getFirstChild();
		// Neither "a < b" nor the quoted "</div>" ends the script body, which runs to "</script>".
		assertEquals("if (a < b) x = \"</div>\";", body.getText());
		assertEquals(100 + src.indexOf("if"), body.getStartingOffset());
		assertEquals("{{", root.getChild(1).getFirstChild().getText());
		// With nested parsing off, the style body "{{" is plain text and the empty script has no
		// child; with it on, the style body becomes a CSS parse root.
		assertNull(root.getChild(2).getFirstChild());
		assertEquals(3, root.getChildCount());
		assertTrue(parse(src, 0, true).getChild(1).getFirstChild() instanceof CSSParseRootNode);
	}

	@Test
	public void unclosedStrayAndVoidTags() throws Exception {
		String src = "<div a=\"x>y\"><span>t</div></p><br><Input>z</Input><li>1<li>2<p>{{ a<b }}<div>d";
		IParseNode root = parse(src, 0, true);
		HTMLElementNode div = (HTMLElementNode) root.getChild(0);
		// The ">" inside the quoted attribute value does not end the tag.
		assertEquals("x>y", div.getAttributeValue("a"));
		// The div ends at the last character of its "</div>", while the unclosed span ends at the
		// "t" just before that tag.
		assertEquals(src.indexOf("</div>") + 5, div.getEndingOffset());
		assertEquals(src.indexOf("t</div>"), div.getChild(0).getEndingOffset());
		// The stray "</p>" produces no node, so br follows the div directly at child 1.
		assertEquals("br", ((HTMLElementNode) root.getChild(1)).getName());
		// "<Input>" is closed by its own "</Input>" and keeps "z" as its child, even though it has
		// the name of a void element.
		assertEquals("z", root.getChild(2).getFirstChild().getText());
		assertEquals("li li", ((HTMLElementNode) root.getChild(3)).getName() + " " + ((HTMLElementNode) root.getChild(4)).getName());
		// The second "<li>" closes the first; inside the second li, the p keeps "{{ a<b }}" as one
		// text node, and the following "<div>" closes the p, becoming the li's third child.
		IParseNode p = root.getChild(4).getChild(1);
		assertEquals("{{ a<b }}", p.getFirstChild().getText());
		assertEquals("div", ((HTMLElementNode) root.getChild(4).getChild(2)).getName());
		// The unclosed li and its div run to the last character of the input, leaving five
		// top-level children.
		assertEquals(src.length() - 1, root.getChild(4).getEndingOffset());
		assertEquals(5, root.getChildCount());
	}
}
