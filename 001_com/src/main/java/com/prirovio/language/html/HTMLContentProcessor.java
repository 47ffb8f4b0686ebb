/*
 * Computes HTML completions and hovers for a document position. computeCompletions first checks
 * the partition at the offset (or just before it): inside a script or style body it hands the
 * joined block range to a fresh JS or CSS processor. Otherwise it asks each nested processor, and
 * only when none returns proposals does it lex the surrounding tag, classify the offset with
 * getLocation and gather element, attribute, event or value proposals from the index query helper.
 * Several helpers write options.prefix, and computeScript also writes the options range, so the
 * options object carries what the last branch set.
 */
package com.prirovio.language.html;

import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.HTMLCompletionInfo;
import com.prirovio.language.HoverResponse;
import com.prirovio.language.IDocumentProvider;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.js.JSContentProcessor;

import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.html.HTMLTagScanner;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.LocationType;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.contentassist.model.EventElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.HTMLUtils;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.lexer.HTMLLexemeProvider;
import io.dcloud.editor.html.parsing.lexer.HTMLTokenType;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Content assist of HTML pages: element names after '&lt;', attribute names and values in tags,
 * script and style blocks through the JS and CSS processors, and template expressions, directive
 * values and components through the nested Vue, uni-app and quick-app processors.
 */
public class HTMLContentProcessor extends CommonContentProcessor {
	public static String[] HTML_EXTENDTIONS = { "html", "htm", "xhtml", "shtml" };

	/** The lexemes of the tag around the offset. */
	public static HTMLLexemeProvider createLexemeProvider(IDocument document, int offset) {
		return new HTMLLexemeProvider(document, offset, new HTMLTagScanner(false));
	}

	/**
	 * The range of the script or style content at the offset (or just before it): its partition
	 * joined with the neighbouring partitions of the same language.
	 */
	public static IRange getActiveScriptRange(IDocument document, int offset) {
		try {
			ITypedRegion region = document.getPartition(offset);
			// Falls back to the partition before the offset, so a caret right after the last
			// character of a script or style body, where the next partition begins, still counts
			// as inside it.
			if (language(region.getType()) == null && offset > 0) {
				region = document.getPartition(offset - 1);
			}
			String language = language(region.getType());
			int start = region.getOffset();
			int end = start + region.getLength();
			// Grows backwards over adjacent partitions of the same family; the null check keeps
			// any other partition from growing, so it is returned as it is.
			while (language != null && start > 0 && language.equals(language(document.getPartition(start - 1).getType()))) {
				start = document.getPartition(start - 1).getOffset();
			}
			while (language != null && end < document.getLength() && language.equals(language(document.getPartition(end).getType()))) {
				ITypedRegion next = document.getPartition(end);
				end = next.getOffset() + next.getLength();
			}
			// Range ends are inclusive, hence end - 1: partitions at 10 (length 10) and 20 (length
			// 10) give end 30 and Range(10, 29).
			return new Range(start, end - 1);
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Maps "__js_default" to "__js_" and "__css_default" to "__css_"; every other type, including
	 * "__html_script" and the "" from typeAt, gives null.
	 */
	private static String language(String type) {
		return type.startsWith("__js_") ? "__js_" : type.startsWith("__css_") ? "__css_" : null;
	}

	@Override
	protected IDocumentProvider getDocumentProvider() {
		return new HTMLDocumentProvider();
	}

	/** The metadata query helper of the document. */
	public HTMLIndexQueryHelper createQueryHelper() {
		return HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
	}

	protected JSContentProcessor getJSContentProcessor() {
		return new JSContentProcessor();
	}

	protected CSSContentProcessor getCSSContentProcessor() {
		return new CSSContentProcessor();
	}

	/** True for the event handler attributes, whose values are scripts. */
	protected boolean isJSAttribute(String elementName, String attributeName) {
		return attributeName != null && attributeName.toLowerCase().startsWith("on");
	}

	/** True for Vue directives (v-*, :x, @x), whose values are expressions. */
	protected boolean isVueDirectives(String elementName, String attributeName) {
		return attributeName != null && (attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@"));
	}

	/** True when the project uses Vue. */
	protected boolean isEnableVuejs() {
		return getProject().hasLibrary("vue.2.x") || getProject().hasLibrary("vue.3.x");
	}

	/** The proposals at the offset of the options. */
	@Override
	public ICompletionProposal[] computeCompletions(Options options) {
		IDocument document = getJFaceDocument();
		String text = document.get();
		int offset = options.offset;
		// getContentType is only asked before the document end; at the end, or outside a script
		// type, the character before decides, so a caret after the last typed script character
		// stays in script mode.
		String language = offset < document.getLength() ? language(typeAt(document, offset)) : null;
		language = language == null && offset > 0 ? language(typeAt(document, offset - 1)) : language;
		if (language != null) {
			IRange range = getActiveScriptRange(document, offset);
			// Script and style bodies get only JS or CSS proposals; neither HTML nor the nested
			// processors run there.
			return "__js_".equals(language) ? computeScript(options, range) : computeStyle(options, range, false);
		}
		List<INestedContentProcessor> nested = createNestedProcessors();
		// LinkedHashSet keeps the processors' order and drops proposals that equal ones already
		// added.
		Set<ICompletionProposal> result = new LinkedHashSet<ICompletionProposal>();
		for (INestedContentProcessor p : nested) {
			ITypedRegion region = p.matches(getProject(), document, options);
			if (region != null) {
				result.addAll(Arrays.asList(p.computeCompletions(getProject(), document, region, options)));
			}
		}
		// Any nested proposals replace the HTML ones entirely.
		if (!result.isEmpty()) {
			return result.toArray(new ICompletionProposal[result.size()]);
		}
		// Lexing starts one character back, never below 0, so the token just typed before the
		// caret is covered.
		HTMLLexemeProvider lexemes = createLexemeProvider(document, Math.max(0, offset - 1));
		LocationInfo location = getLocation(text, lexemes, offset);
		// The second lexeme is the element name when it is a TAG_NAME; otherwise element stays ""
		// and the lookups below receive that.
		Lexeme<HTMLTokenType> tag = lexemes.size() > 1 && lexemes.getLexeme(1).getType() == HTMLTokenType.TAG_NAME ? lexemes.getLexeme(1) : null;
		String element = tag == null ? "" : tag.getText();
		HTMLIndexQueryHelper helper = createQueryHelper();
		IRange replace = location.range;
		// IN_TEXT and ERROR match no branch and return the empty result.
		if (location.type == LocationType.IN_ELEMENT_NAME) {
			// The replaced span runs from the start of the typed name to the caret; after a bare
			// '<' it starts at the caret, so the prefix is empty.
			replace = replace(options, replace.getStartingOffset(), offset);
			for (ElementElement el : helper.getElements()) {
				if (!"!DOCTYPE".equals(el.getName())) {
					add(result, Completion.Type.ELEMENT, el.getName(), el.getDescription(), replace, new HTMLCompletionInfo(el));
				}
			}
			for (INestedContentProcessor p : nested) {
				// Components of nested processors that support them are offered as elements with
				// no description or info.
				for (String component : p.supportComponents() ? p.getComponents() : new LinkedHashSet<String>()) {
					add(result, Completion.Type.ELEMENT, component, null, replace, null);
				}
			}
		} else if (location.type == LocationType.IN_ATTRIBUTE_NAME) {
			replace = replace(options, replace.getStartingOffset(), offset);
			for (AttributeElement a : helper.getAttributes(helper.getElement(element))) {
				if (!a.getName().startsWith("_DC_")) {
					add(result, Completion.Type.ATTRIBUTE, a.getName(), a.getDescription(), replace, new HTMLCompletionInfo(a));
				}
			}
			for (EventElement e : helper.getEvents()) {
				// Events with an empty element apply to every tag, the others only to the element
				// they name.
				if (e.getElement().isEmpty() || e.getElement().equals(element)) {
					add(result, Completion.Type.EVENT, e.getName(), e.getDescription(), replace, new HTMLCompletionInfo(e));
				}
			}
		} else if (location.type == LocationType.IN_ATTRIBUTE_VALUE) {
			// location.lexeme is the attribute name that getLocation found before the '='.
			computeAttributeValues(options, element, location.lexeme.getText(), replace, helper, nested, result);
		}
		return result.toArray(new ICompletionProposal[result.size()]);
	}

	/**
	 * The place of the offset in the tag the lexemes cover: the name being typed after '&lt;', an
	 * attribute name (the range is the part typed), an attribute value (the range is the value
	 * without quotes, the lexeme the attribute name), or text outside tags.
	 */
	private static LocationInfo getLocation(String text, HTMLLexemeProvider lexemes, int offset) {
		LocationInfo info = new LocationInfo();
		int lt = text.lastIndexOf('<', offset - 1);
		// Outside an open tag the place is text; inside one it starts as an attribute name with an
		// empty range at the caret, refined below by the lexeme before the caret.
		info.type = lt < 0 || isTagClosed(text, lt, offset) ? LocationType.IN_TEXT : LocationType.IN_ATTRIBUTE_NAME;
		info.range = new Range(offset, offset - 1);
		Lexeme<HTMLTokenType> lexeme = info.type == LocationType.IN_TEXT ? null : lexemes.getLexemeFromOffset(offset - 1);
		HTMLTokenType type = lexeme == null ? null : lexeme.getType();
		// A quoted lexeme is closed when its last character equals its first: a value with both
		// quotes is closed, one missing its closing quote is not, and a lone quote never is.
		boolean closed = lexeme != null && lexeme.getLength() > 1 && text.charAt(lexeme.getEndingOffset()) == text.charAt(lexeme.getStartingOffset());
		if (type == HTMLTokenType.TAG_START || type == HTMLTokenType.TAG_NAME) {
			info.type = LocationType.IN_ELEMENT_NAME;
			// A bare '<' keeps the empty range at the caret; a partial name replaces the whole
			// TAG_NAME lexeme.
			info.range = type == HTMLTokenType.TAG_NAME ? lexeme : info.range;
		} else if (type == HTMLTokenType.ATTRIBUTE) {
			info.range = lexeme;
		} else if (type == HTMLTokenType.EQUAL || type == HTMLTokenType.VALUE
				|| ((type == HTMLTokenType.DOUBLE_QUOTED_STRING || type == HTMLTokenType.SINGLE_QUOTED_STRING) && !(closed && offset > lexeme.getEndingOffset()))) {
			// Quoted strings reach this branch only with the caret inside them: for a closed
			// string at 10..13 a caret at 13 is in the value, while a caret at 14 keeps the
			// attribute-name place set above. The name is sought back through the '=' before the
			// value.
			Lexeme<HTMLTokenType> equal = type == HTMLTokenType.EQUAL ? lexeme : lexemes.getPreviousLexeme(lexeme.getStartingOffset());
			info.lexeme = equal == null ? null : lexemes.getPreviousLexeme(equal.getStartingOffset());
			// Without an ATTRIBUTE before the '=' the place is ERROR and nothing is proposed.
			info.type = info.lexeme != null && info.lexeme.getType() == HTMLTokenType.ATTRIBUTE ? LocationType.IN_ATTRIBUTE_VALUE : LocationType.ERROR;
			// An unquoted VALUE is replaced whole, a bare '=' gives the empty range, and a quoted
			// string gives its inside: a closed string at 10..13 gives 11..12, and an unclosed one
			// at 10..12 also gives 11..12.
			info.range = type == HTMLTokenType.VALUE ? lexeme : type == HTMLTokenType.EQUAL ? info.range
					: new Range(lexeme.getStartingOffset() + 1, lexeme.getEndingOffset() - (closed ? 1 : 0));
		} else if (type == HTMLTokenType.TAG_END) {
			info.type = LocationType.ERROR;
		}
		return info;
	}

	/** True when a '&gt;' outside quoted values closes the tag started at lt before the offset. */
	private static boolean isTagClosed(String text, int lt, int offset) {
		char quote = 0;
		// Quoted spans are skipped, so the '>' inside a quoted title value does not close the tag.
		for (int i = lt + 1; i < offset && i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return true;
			}
		}
		return false;
	}

	private static String typeAt(IDocument document, int offset) {
		try {
			return document.getContentType(offset);
		} catch (BadLocationException e) {
			// A bad offset gives "", which language() maps to null.
			return "";
		}
	}

	/**
	 * The nested processors: uni-app, quick app, then Vue in pages of Vue projects or Vue documents
	 * (an attribute value goes to the first that takes it).
	 */
	private List<INestedContentProcessor> createNestedProcessors() {
		List<INestedContentProcessor> nested = new ArrayList<INestedContentProcessor>();
		// Order matters: computeAttributeValues stops at the first processor that claims an
		// attribute.
		nested.add(new UniAppPageContentProcessor());
		nested.add(new QuickAppPageContentProcessor());
		// HTML documents get the HTML-page Vue processor; other documents get the Vue page one
		// only in projects with a Vue 2 or 3 library.
		if (getDocument().isHTML()) {
			nested.add(new HTMLVueContentProcessor());
		} else if (isEnableVuejs()) {
			nested.add(new VuePageContentProcessor());
		}
		for (INestedContentProcessor p : nested) {
			p.init(getProject(), getDocument());
		}
		return nested;
	}

	private void computeAttributeValues(Options options, String element, String attr, IRange value, HTMLIndexQueryHelper helper,
			List<INestedContentProcessor> nested, Set<ICompletionProposal> result) {
		IDocument document = getJFaceDocument();
		// The first nested processor that claims the attribute supplies every value and ends the
		// search.
		for (INestedContentProcessor p : nested) {
			if (p.hasAttrubute(element, attr, value)) {
				result.addAll(Arrays.asList(p.computeAttrubuteValues(getProject(), document, value, element, attr, options)));
				return;
			}
		}
		// In Vue projects a directive no nested processor claimed gets no proposals instead of
		// reaching the CSS, script or metadata lookups.
		if (isEnableVuejs() && isVueDirectives(element, attr)) {
			return;
		}
		if (HTMLUtils.isCSSAttribute(attr)) {
			result.addAll(Arrays.asList(computeStyle(options, value, true)));
			return;
		}
		if (isJSAttribute(element, attr)) {
			result.addAll(Arrays.asList(computeScript(options, value)));
			return;
		}
		String text = getDocument().get();
		int start = options.offset;
		// The replaced word starts after the last whitespace in the value, so in class="a b|" only
		// "b" is replaced.
		while (start > value.getStartingOffset() && !Character.isWhitespace(text.charAt(start - 1))) {
			start--;
		}
		// Sets options.prefix even when the attribute proves unknown just below.
		IRange replace = replace(options, start, options.offset);
		AttributeElement a = helper.getAttribute(element, attr);
		if (a == null) {
			return;
		}
		for (ValueElement v : a.getValues()) {
			add(result, Completion.Type.DEFALUT, v.getName(), v.getDescription(), replace, new HTMLCompletionInfo(v));
		}
		for (String type : a.getTypes()) {
			// When computeSpecialProposals returns a range other than replace (compared by
			// identity) starting at or before the caret, the prefix is reset to the text from that
			// start; a later type may overwrite it.
			IRange narrowed = computeSpecialProposals(type, SpecialValueLocationType.IN_HTML, attr, options.offset, replace, result, true);
			if (narrowed != replace && narrowed.getStartingOffset() <= options.offset) {
				options.prefix = text.substring(narrowed.getStartingOffset(), options.offset);
			}
		}
	}

	/** Script completion over the range; an empty array when there is none. */
	private ICompletionProposal[] computeScript(Options options, IRange range) {
		JSContentProcessor js = getJSContentProcessor();
		js.init(getDocument(), getProject());
		// The JS processor works only on this range; the shared options object is changed in
		// place.
		options.range_start = range.getStartingOffset();
		options.range_length = range.getLength();
		ICompletionProposal[] proposals = js.computeCompletions(options);
		// A null result becomes an empty array, which the callers' Arrays.asList needs.
		return proposals == null ? new ICompletionProposal[0] : proposals;
	}

	/**
	 * CSS completion over a style block, by the processor of its lang (scss, less, stylus), or over
	 * a style attribute (a declaration list).
	 */
	private ICompletionProposal[] computeStyle(Options options, IRange range, boolean attribute) {
		String scope = attribute ? null : getStyleScope(getJFaceDocument(), range);
		// A style attribute value is bare declarations with no selector or braces, so the fallback
		// location is INSIDE_RULE.
		CSSContentProcessor css = attribute ? new CSSContentProcessor() {
			@Override
			protected io.dcloud.editor.css.contentassist.LocationType getFallbackLocationType() {
				return io.dcloud.editor.css.contentassist.LocationType.INSIDE_RULE;
			}
		} : scope == null ? getCSSContentProcessor() : (CSSContentProcessor) LanguageServer.getLanguage(scope).getContentProcessor(scope);
		if (scope != null) {
			getDocument().setLocationType(scope);
		}
		css.init(getDocument(), getProject());
		css.setActiveStyleRange(range);
		return css.computeCompletions(options);
	}

	/** The scope named by the lang of the style block's start tag, or null for plain CSS. */
	private static String getStyleScope(IDocument document, IRange range) {
		try {
			// The partition just before the block must be the style start tag; a block starting at
			// 0 makes getPartition(-1) throw, which the catch turns into null.
			ITypedRegion tag = document.getPartition(range.getStartingOffset() - 1);
			if (!"__html_style".equals(tag.getType())) {
				return null;
			}
			// "</style>" is appended so the parser yields one element whose lang attribute can be
			// read.
			String text = document.get(tag.getOffset(), tag.getLength()) + "</style>";
			HTMLParseRootNode root = (HTMLParseRootNode) new HTMLParser().parse(new HTMLParseState(text)).getRootNode();
			String lang = ((HTMLElementNode) root.getChild(0)).getAttributeValue("lang");
			// lang "stylus" gives "source.stylus", "scss" or "less" give "source.css.scss" or
			// "source.css.less"; any other or missing lang means plain CSS.
			return "stylus".equals(lang) ? "source.stylus" : "scss".equals(lang) || "less".equals(lang) ? "source.css." + lang : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The range from start to the offset, whose text becomes the prefix. */
	private IRange replace(Options options, int start, int offset) {
		// Start 5 and offset 8 give a three-character prefix and Range(5, 7); start equal to
		// offset gives an empty prefix and an empty range.
		options.prefix = getDocument().get(start, offset - start);
		return new Range(start, offset - 1);
	}

	private static void add(Set<ICompletionProposal> result, Completion.Type type, String name, String description, IRange replace,
			HTMLCompletionInfo info) {
		Completion c = Completion.create(type, name, description, "", -1, -1, replace);
		c.info = info;
		result.add(c);
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(Options options) {
		return null;
	}

	@Override
	public String evaluateName(TextDocument doc, int offset) {
		return null;
	}

	/**
	 * The description of the element or attribute whose name holds the offset; in a style block,
	 * that of the CSS processor.
	 */
	@Override
	public HoverResponse hoverResult(TextDocument doc, int offset, Project project) {
		// Binds this processor to doc and project before its document and query helper are used.
		init(doc, project);
		IDocument document = getJFaceDocument();
		if ("__css_".equals(language(typeAt(document, offset)))) {
			CSSContentProcessor css = getCSSContentProcessor();
			css.setActiveStyleRange(getActiveScriptRange(document, offset));
			return css.hoverResult(doc, offset, project);
		}
		String text = doc.get();
		int start = Math.min(offset, text.length());
		int end = start;
		// The word under the caret spans letters, digits and '-', so a caret inside my-tag gives
		// "my-tag".
		while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '-')) {
			start--;
		}
		while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '-')) {
			end++;
		}
		// The word is a tag name only when '<' or '</' directly precedes it.
		boolean tagName = start > 0 && (text.charAt(start - 1) == '<' || (start > 1 && text.startsWith("</", start - 2)));
		ElementElement el = tagName && end > start ? HTMLIndexQueryHelper.createIndexHelper(project, doc).getElement(text.substring(start, end)) : null;
		HTMLLexemeProvider lexemes = createLexemeProvider(document, offset);
		Lexeme<HTMLTokenType> attr = el == null ? lexemes.getLexemeFromOffset(offset) : null;
		// The attribute is looked up only when no element was found, the lexeme at the offset is
		// an ATTRIBUTE and the tag's second lexeme is its name.
		AttributeElement a = attr != null && attr.getType() == HTMLTokenType.ATTRIBUTE && lexemes.getLexeme(1).getType() == HTMLTokenType.TAG_NAME
				? createQueryHelper().getAttribute(lexemes.getLexeme(1).getText(), attr.getText()) : null;
		if (el == null && a == null) {
			return null;
		}
		HoverResponse response = new HoverResponse();
		response.html = (el != null ? new HTMLCompletionInfo(el) : new HTMLCompletionInfo(a)).getProposalInfo();
		return response;
	}
}
