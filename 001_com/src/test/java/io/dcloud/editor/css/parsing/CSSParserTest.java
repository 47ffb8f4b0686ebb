/*
 * Parses CSS, nested SCSS and indented brace-less text, and checks the resulting node tree: counts
 * of node kinds, selector and declaration text, and start and end offsets. Whole documents go
 * through CSSLanguage.createAST, while parse() calls CSSParser directly with a start offset so
 * that shifted offsets can be checked. foldable walks the entire tree with ParseUtil.treeApply and
 * tallies four node categories into one comparable string.
 */
package io.dcloud.editor.css.parsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirovio.language.css.CSSLanguage;

import io.dcloud.core.IFilter;
import io.dcloud.editor.css.parsing.ast.CSSCommentNode;
import io.dcloud.editor.css.parsing.ast.CSSDeclarationNode;
import io.dcloud.editor.css.parsing.ast.CSSFontFaceNode;
import io.dcloud.editor.css.parsing.ast.CSSKeyFramesNode;
import io.dcloud.editor.css.parsing.ast.CSSMediaNode;
import io.dcloud.editor.css.parsing.ast.CSSRuleNode;
import io.dcloud.editor.css.parsing.ast.CSSSelectorNode;
import io.dcloud.parsing.ParseState;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.util.ParseUtil;

import org.junit.Test;

public class CSSParserTest {

	private static IParseNode parse(String source, int start) throws Exception {
		return new CSSParser().parse(new ParseState(source, start)).getRootNode();
	}

	/** Counts the node kinds the fold job folds, as "rules media comments other-at-rules". */
	private static String foldable(IParseNode root) {
		// A final array so the anonymous filter can update the tallies: index 0 holds rules, 1
		// media, 2 comments, and 3 font-face plus keyframes.
		final int[] counts = new int[4];
		ParseUtil.treeApply(root, new IFilter<IParseNode>() {
			public boolean include(IParseNode node) {
				counts[0] += node instanceof CSSRuleNode ? 1 : 0;
				counts[1] += node instanceof CSSMediaNode ? 1 : 0;
				counts[2] += node instanceof CSSCommentNode ? 1 : 0;
				counts[3] += node instanceof CSSFontFaceNode || node instanceof CSSKeyFramesNode ? 1 : 0;
				// Returning true lets the walk continue into children, so rules nested inside
				// media and keyframes blocks are counted too.
				return true;
			}
		}, false);
		return counts[0] + " " + counts[1] + " " + counts[2] + " " + counts[3];
	}

	@Test
	public void cssRulesMediaAndComments() throws Exception {
		String css = "/* head */\na, b > c {\n  color: red;\n  background: url(data:x;base64,AA) }\n"
				+ "@media screen and (max-width: 10px) {\n  .x { margin: 0 }\n  /* in */\n}\n"
				+ "@font-face { font-family: f; }\n@keyframes k { from { top: 0 } to { top: 1px } }\n";
		IParseNode root = new CSSLanguage().createAST(css);
		// "4 1 2 2" traces as: rules "a, b > c", ".x", "from" and "to"; one media block; comments
		// "head" and "in"; one font-face and one keyframes.
		assertEquals("4 1 2 2", foldable(root));
		// Child 1, because child 0 is the leading comment node.
		CSSRuleNode rule = (CSSRuleNode) root.getChild(1);
		CSSSelectorNode[] selectors = rule.getSelectors();
		assertEquals("b > c", selectors[1].getText());
		// Ending offsets are inclusive: the one-character selector "c" ends at its own index, and
		// the rule ends at the "}" four characters after "AA) }".
		assertEquals(css.indexOf("c {"), selectors[1].getEndingOffset());
		assertEquals(css.indexOf("a, b"), rule.getStartingOffset());
		assertEquals(css.indexOf("AA) }") + 4, rule.getEndingOffset());
		CSSDeclarationNode[] declarations = rule.getDeclarations();
		// The ";" inside the data URL does not end the declaration: its text runs to the closing
		// parenthesis.
		assertEquals("background: url(data:x;base64,AA)", declarations[1].getText());
		CSSMediaNode media = (CSSMediaNode) root.getChild(2);
		assertEquals("@media screen and (max-width: 10px)", media.getText());
		// The media node's last child holds the block contents: the ".x" rule followed by the
		// inner comment.
		IParseNode[] inMedia = media.getLastChild().getChildren();
		assertEquals(".x", ((CSSRuleNode) inMedia[0]).getSelectors()[0].getText());
		assertTrue(inMedia[1] instanceof CSSCommentNode);
	}

	@Test
	public void scssNestingParsesWithoutThrow() throws Exception {
		String scss = "$c: red; // note\n.a-#{$n} {\n  @include m;\n  &:hover { color: $c; }\n  .b { x: \"}\" }\n}\n@mixin m { top: 0 }\n";
		IParseNode root = new CSSLanguage().createAST(scss);
		// "3 0 1 0" counts the rules ".a-#{$n}", "&:hover" and ".b" plus the one "//" comment; the
		// @mixin block adds to none of the four tallies.
		assertEquals("3 0 1 0", foldable(root));
		assertEquals("$c: red", root.getChild(0).getText());
		CSSRuleNode rule = (CSSRuleNode) root.getChild(2);
		assertEquals(".a-#{$n}", rule.getSelectors()[0].getText());
		// "@include m;" is not counted as a declaration, and the nested blocks sit at children 2
		// and 3 of the rule.
		assertEquals(0, rule.getDeclarations().length);
		assertEquals("&:hover", ((CSSRuleNode) rule.getChild(2)).getSelectors()[0].getText());
		// The "}" inside the quoted string does not close the ".b" block, and the outer rule still
		// ends at the "}" just before "@mixin".
		assertEquals("x: \"}\"", ((CSSRuleNode) rule.getChild(3)).getDeclarations()[0].getText());
		assertEquals(scss.indexOf("}\n@mixin"), rule.getEndingOffset());
	}

	@Test
	public void offsetsUnclosedBlocksAndIndentedInput() throws Exception {
		// The start offset is 50 and the input is 12 characters long, so the unclosed outer rule
		// ends at 61, its last character, while the inner unclosed block still yields "c: d".
		IParseNode root = parse("a { b { c: d", 50);
		CSSRuleNode a = (CSSRuleNode) root.getChild(0);
		assertEquals(50, a.getStartingOffset());
		assertEquals(61, a.getEndingOffset());
		assertEquals("c: d", ((CSSRuleNode) a.getChild(1)).getDeclarations()[0].getText());
		// Indented input without braces becomes a single child whose text stops before the
		// trailing newline.
		root = parse("body\n  color red\n  .x\n    top 0\n", 0);
		assertEquals("body\n  color red\n  .x\n    top 0", root.getChild(0).getText());
		assertEquals(1, root.getChildCount());
	}
}
