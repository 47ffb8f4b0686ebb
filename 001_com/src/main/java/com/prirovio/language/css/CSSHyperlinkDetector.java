/*
 * Resolves go-to-definition for a class or id name by running regular expressions over raw text.
 * In a page, a class or id attribute value leads to matching selectors in the page's style blocks
 * and in the style sheets its link tags name. A name right after '#' leads to id attributes in the
 * page itself or, for a style sheet, in the pages the project index lists as referencing it. Other
 * files are read from disk as UTF-8, and a file that cannot be read adds nothing.
 */
package com.prirovio.language.css;

import com.prirovio.core.utils.FileUtil;
import com.prirovio.language.Definition;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Goes from a class or id to its definitions: from a class or id attribute value of a page to the
 * rules of the page's style blocks and linked style sheets, from a '#id' of a style sheet to the
 * elements with that id.
 */
public class CSSHyperlinkDetector implements IHyperlinkDetector {
	/**
	 * Group 1 is the attribute name, in any case; group 2 runs from the opening quote to just
	 * before the closing one.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("(?<![\\w-])(?i:(class|id))\\s*=\\s*(\"[^\"]*|'[^']*)");
	/**
	 * Group 1 is the content of each style element, matched across lines and in any case.
	 */
	private static final Pattern STYLE = Pattern.compile("(?is)<style[^>]*>(.*?)</style>");
	/**
	 * Group 1 is an href ending in ".css" inside a link tag.
	 */
	private static final Pattern LINK = Pattern.compile("(?i)<link[^>]*?href\\s*=\\s*[\"']([^\"']+\\.css)[\"']");

	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
		String text = doc.get();
		int[] word = word(text, offset);
		if (word == null) {
			return null;
		}
		// A name after '.' returns null; a name after '#' goes to the id lookup.
		char before = word[0] > 0 ? text.charAt(word[0] - 1) : ' ';
		if (before == '#' || before == '.') {
			return before == '#' ? gotoIdDefinitions(doc, offset, project) : null;
		}
		for (Matcher m = ATTRIBUTE.matcher(text); m.find();) {
			// The word must lie after the quote and within the value: in class="a btn", "btn"
			// qualifies.
			if (m.start(2) < word[0] && word[1] <= m.end(2)) {
				String selector = ("class".equalsIgnoreCase(m.group(1)) ? "." : "#") + text.substring(word[0], word[1]);
				// The lookahead keeps ".btn" from matching ".btn-primary".
				Pattern rule = Pattern.compile(Pattern.quote(selector) + "(?![\\w-])");
				Map<String, String> sheets = new LinkedHashMap<String, String>();
				// The page comes first and linked sheets follow in link order; each href is
				// resolved against the page URI.
				sheets.put(doc.getURI().toString(), text);
				for (Matcher link = LINK.matcher(text); link.find();) {
					read(sheets, doc.getURI().resolve(link.group(1)));
				}
				List<Definition> defs = new ArrayList<Definition>();
				for (Map.Entry<String, String> sheet : sheets.entrySet()) {
					if (sheet.getKey().equals(doc.getURI().toString())) {
						// Within the page itself only style blocks are searched, and match offsets
						// are shifted by the block start so they are page offsets.
						for (Matcher style = STYLE.matcher(text); style.find();) {
							addRules(defs, rule, style.group(1), style.start(1), doc, word, sheet.getKey());
						}
					} else {
						addRules(defs, rule, sheet.getValue(), 0, doc, word, sheet.getKey());
					}
				}
				return defs.isEmpty() ? null : defs.toArray(new Definition[defs.size()]);
			}
		}
		return null;
	}

	/**
	 * From the '#id' at the offset to the elements with the id: in the page itself, else in the
	 * pages that link the style sheet.
	 */
	public Definition[] gotoIdDefinitions(TextDocument textdoc, int offset, Project project) {
		String text = textdoc.get();
		int[] word = word(text, offset);
		if (word == null || word[0] == 0 || text.charAt(word[0] - 1) != '#') {
			return null;
		}
		Map<String, String> pages = new LinkedHashMap<String, String>();
		if (!textdoc.isCSS()) {
			pages.put(textdoc.getURI().toString(), text);
		} else if (project != null) {
			// A sheet that no page references gives null, which is treated as an empty list.
			Set<String> refs = HTMLIndexQueryHelper.createIndexHelper(project, textdoc).getCSSReferences(project.getIndex())
					.get(textdoc.getURI().toString());
			for (String ref : refs == null ? new ArrayList<String>() : refs) {
				read(pages, project.getURI().resolve(ref));
			}
		}
		// Matches only an id attribute whose quoted value equals the name exactly; group 1 is the
		// value.
		Pattern id = Pattern.compile("(?<![\\w-])(?i:id)\\s*=\\s*[\"'](" + Pattern.quote(text.substring(word[0], word[1])) + ")[\"']");
		List<Definition> defs = new ArrayList<Definition>();
		for (Map.Entry<String, String> page : pages.entrySet()) {
			for (Matcher m = id.matcher(page.getValue()); m.find();) {
				defs.add(definition(textdoc, word, page.getKey(), m.start(1), m.end(1)));
			}
		}
		return defs.isEmpty() ? null : defs.toArray(new Definition[defs.size()]);
	}

	private static void addRules(List<Definition> defs, Pattern rule, String css, int base, TextDocument doc, int[] word, String target) {
		for (Matcher m = rule.matcher(css); m.find();) {
			defs.add(definition(doc, word, target, base + m.start(), base + m.end()));
		}
	}

	/** Start and end (exclusive) of the class or id name at the offset, or null. */
	private static int[] word(String text, int offset) {
		// Clamps the offset to the text length and extends in both directions over letters,
		// digits, '-' and '_'. For ".btn-x" with the offset at 3, the result is 1..6.
		int start = Math.min(offset, text.length());
		int end = start;
		while (start > 0 && isNamePart(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && isNamePart(text.charAt(end))) {
			end++;
		}
		return start < end ? new int[] { start, end } : null;
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	/**
	 * Keys are URI strings, so a file linked twice is stored once.
	 */
	private static void read(Map<String, String> files, URI uri) {
		try {
			files.put(uri.toString(), FileUtils.readFileToString(new File(uri), "UTF-8"));
		} catch (Exception e) {
			// a file that is missing or unreadable has no definitions
		}
	}

	/**
	 * The source range is the word at the caret; the target offsets are positions in the target
	 * file.
	 */
	private static Definition definition(TextDocument doc, int[] word, String target, int start, int end) {
		Definition d = new Definition();
		d.startOffset = word[0];
		d.endOffset = word[1];
		d.filePath = FileUtil.ajust(target);
		d.targetStartOffset = start;
		d.targetEndOffset = end;
		return d;
	}
}
