/*
 * Computes CSS completion proposals and property hovers from the lexemes of the active range.
 * computeCompletions creates the index query helper, classifies the caret with
 * getLocationTypeByLexeme and getCoarseLocationType, then hands off to the add methods for that
 * location. Those methods build Completion objects through addProposal, which reads the shared
 * _replaceRange. The replace range is set while the location is computed, so classification must
 * run before any proposal is built. locationType, _currentLexeme and _replaceRange keep the
 * results of the last request, and later calls read them back. hoverResult sets up the document
 * and helper itself before lexing.
 */
package com.prirovio.language.css;

import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.HoverResponse;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.css.contentassist.Location;
import io.dcloud.editor.css.contentassist.LocationType;
import io.dcloud.editor.css.contentassist.model.ElementElement;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.editor.css.contentassist.model.PseudoClassElement;
import io.dcloud.editor.css.contentassist.model.PseudoElementElement;
import io.dcloud.editor.css.contentassist.model.ValueElement;
import io.dcloud.editor.css.parsing.CSSTokenScanner;
import io.dcloud.editor.css.parsing.lexer.CSSLexemeProvider;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Point;

/**
 * Content assist of CSS: selectors outside rules, properties and values inside them. The place of
 * the caret is read from the lexemes of the active range (the document, or the style block or
 * attribute set with {@link #setActiveStyleRange(IRange)}).
 */
public class CSSContentProcessor extends CommonContentProcessor {
	/**
	 * Name and description pairs; getBuiltinFns turns each one into a "name()" entry.
	 */
	private static final String[][] FUNCTIONS = { { "rgb", "Color from red, green and blue." },
			{ "rgba", "Color from red, green, blue and alpha." }, { "url", "Reference to a file." },
			{ "calc", "Computed value." }, { "var", "Value of a custom property." } };

	/**
	 * Replaced on each completion and hover request; every add method that queries metadata or the
	 * index needs it set first.
	 */
	protected CSSIndexQueryHelper _queryHelper;
	/**
	 * Inclusive range of offsets to lex. Once set, it stays across requests, because
	 * computeCompletions only fills it in when it is null.
	 */
	protected IRange _activeRange;
	/**
	 * Span that an accepted proposal replaces. An empty span at the caret is stored as (offset,
	 * offset - 1).
	 */
	protected IRange _replaceRange;
	/**
	 * First holds the coarse location; addInsideRuleProposals then narrows it to INSIDE_PROPERTY
	 * or INSIDE_VALUE, and getSnippetType reads the final value.
	 */
	public LocationType locationType;
	public boolean showSnippetProposals;
	protected Lexeme<CSSTokenType> _currentLexeme;
	protected boolean autoActivated;
	protected Options fOptions;

	/**
	 * Order matters: the helper and options are set first, then proposals are computed, then the
	 * prefix and snippet type are read from the state that computation left behind.
	 */
	@Override
	public ICompletionProposal[] computeCompletions(Options option) {
		_queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		setOptions(option);
		autoActivated = option.autoActivated;
		if (_activeRange == null) {
			// Builds an inclusive range from the options; for example, start 10 and length 5 give
			// offsets 10..14.
			_activeRange = new Range(option.range_start, option.range_start + option.range_length - 1);
		}
		List<ICompletionProposal> result = doComputeCompletionProposalsWithLexeme(option.offset, option.activeChar, null);
		// The prefix is set only when the replace range starts at or before the caret and ends no
		// earlier than the character before it. A word at 20..23 with the caret at 24 gives
		// get(20, 4), the typed word; the empty range (24, 23) gives an empty prefix.
		if (_replaceRange != null && _replaceRange.getStartingOffset() <= option.offset && _replaceRange.getEndingOffset() >= option.offset - 1) {
			option.prefix = getDocument().get(_replaceRange.getStartingOffset(), option.offset - _replaceRange.getStartingOffset());
		}
		// Runs after computation because getSnippetType depends on the locationType that
		// computation set; it can be null.
		getDocument().addLocationType(getSnippetType());
		return result.toArray(new ICompletionProposal[result.size()]);
	}

	/** Keeps the options of the request. */
	public void setOptions(Options options) {
		this.fOptions = options;
	}

	/** Limits assist to a style block or attribute of a page. */
	public void setActiveStyleRange(IRange range) {
		_activeRange = range;
	}

	/** True when the location is computed from the lexemes here. */
	public boolean isNeedComputeLocationType() {
		return true;
	}

	/** The snippet scope of the last location: "CSS_OUTRULE" outside rules, "none" in values. */
	public String getSnippetType() {
		if (locationType == LocationType.OUTSIDE_RULE) {
			return "CSS_OUTRULE";
		}
		// Property names and other locations give null.
		return locationType == LocationType.INSIDE_VALUE ? "none" : null;
	}

	/** The proposals at the offset, with the AST node of {@link #getActiveASTNode(int)}. */
	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			ILexemeProvider<CSSTokenType> lexemeProvider) {
		// getActiveASTNode returns null here, so the node passed on is null.
		return doComputeCompletionProposalsWithLexeme(offset, activationChar, lexemeProvider, getActiveASTNode(offset));
	}

	/** The proposals of the location at the offset; lexes the active range when no provider is given. */
	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			ILexemeProvider<CSSTokenType> lexemeProvider, IParseNode bodyNode) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// Without a provider, the active range is lexed once per request.
		if (lexemeProvider == null) {
			lexemeProvider = createLexemeProvider(getJFaceDocument(), offset);
		}
		// isNeedComputeLocationType returns true here, so the lexemes decide the location.
		locationType = isNeedComputeLocationType() ? getLocationTypeByLexeme(offset, lexemeProvider) : getFallbackLocationType();
		// INSIDE_ARG and any other location reach the default case and produce no proposals.
		switch (locationType) {
		case OUTSIDE_RULE:
			addOutsideRuleProposals(result, lexemeProvider, offset);
			break;
		case INSIDE_RULE:
			addInsideRuleProposals(result, lexemeProvider, offset, activationChar, true);
			break;
		case IN_IMPORT_RULE:
			addImportCSSFiles(result, offset);
			break;
		case IN_MEDIA_RULE:
			addMediaKeyWords(result, offset);
			break;
		default:
			break;
		}
		return result;
	}

	/** The lexemes of the active range, or of the whole document. */
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document, int offset) {
		// The end offset is inclusive, so the whole document ends at length - 1; an empty document
		// gives 0..-1.
		IRange range = _activeRange != null ? _activeRange : new Range(0, document.getLength() - 1);
		return new CSSLexemeProvider(document, range, new CSSTokenScanner());
	}

	/**
	 * Sets the current lexeme and replace range from the text before the offset and classifies
	 * the offset: in the argument of a function, or the coarse location.
	 */
	public LocationType getLocationTypeByLexeme(int offset, ILexemeProvider<CSSTokenType> lexemeProvider) {
		// The caret sits between characters, so the lexeme that holds the character before it
		// (offset - 1) is the one being typed.
		_currentLexeme = lexemeProvider.getLexemeFromOffset(offset - 1);
		setWordReplaceRange(offset);
		// The caret is inside a function token when that token reaches the caret. A FUNCTION
		// lexeme at 10..15 with the caret at 12 qualifies; with the caret at 16 it does not, so
		// the coarse location is used instead.
		if (_currentLexeme != null && _currentLexeme.getType() == CSSTokenType.FUNCTION && offset <= _currentLexeme.getEndingOffset()) {
			return LocationType.INSIDE_ARG;
		}
		return getCoarseLocationType(lexemeProvider, offset);
	}

	/** Inside or outside a rule by the braces before the offset; in @import or @media statements. */
	public LocationType getCoarseLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset) {
		// Scans the lexemes before the caret, counting brace depth and remembering the first
		// lexeme of the current statement; braces and semicolons start a new statement.
		int depth = 0;
		boolean braces = false;
		Lexeme<CSSTokenType> statement = null;
		for (int i = 0; i < lexemeProvider.size(); i++) {
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexeme(i);
			if (lexeme.getStartingOffset() >= offset) {
				break;
			}
			CSSTokenType type = lexeme.getType();
			braces |= type == CSSTokenType.LCURLY || type == CSSTokenType.RCURLY;
			// A stray '}' cannot push the depth below zero: for "}} a{", depth goes 0, 0, 1, which
			// gives INSIDE_RULE.
			depth += type == CSSTokenType.LCURLY ? 1 : type == CSSTokenType.RCURLY && depth > 0 ? -1 : 0;
			if (type == CSSTokenType.LCURLY || type == CSSTokenType.RCURLY || type == CSSTokenType.SEMICOLON) {
				statement = null;
			} else if (statement == null) {
				statement = lexeme;
			}
		}
		if (depth > 0) {
			return LocationType.INSIDE_RULE;
		}
		// The statement checks come after the depth check, so "@import" or "@media" counts only at
		// top level. For example, "@media scr" with no open brace gives IN_MEDIA_RULE.
		if (statement != null && statement.getType() == CSSTokenType.IMPORT) {
			return LocationType.IN_IMPORT_RULE;
		}
		if (statement != null && "@media".equalsIgnoreCase(statement.getText())) {
			return LocationType.IN_MEDIA_RULE;
		}
		// OUTSIDE_RULE needs at least one brace before the caret; otherwise the overridable
		// fallback decides.
		return braces ? LocationType.OUTSIDE_RULE : getFallbackLocationType();
	}

	/** The location assumed when nothing before the offset tells it. */
	protected LocationType getFallbackLocationType() {
		return LocationType.OUTSIDE_RULE;
	}

	/** The lexeme before the offset of the last location request. */
	public Lexeme<CSSTokenType> getCurrentLexeme() {
		return _currentLexeme;
	}

	/**
	 * Replaces the word ending just before the caret when it is an identifier, class, hash, number
	 * or at-rule. For "colo" at 20..23 with the caret at 24, the range is 20..23; any other case
	 * gives an empty range at the caret.
	 */
	private void setWordReplaceRange(int offset) {
		Lexeme<CSSTokenType> lexeme = _currentLexeme;
		boolean word = lexeme != null && lexeme.getEndingOffset() == offset - 1
				&& (lexeme.getType() == CSSTokenType.IDENTIFIER || lexeme.getType() == CSSTokenType.CLASS
						|| lexeme.getType() == CSSTokenType.HASH || lexeme.getType() == CSSTokenType.NUMBER
						|| lexeme.getType() == CSSTokenType.AT_RULE);
		_replaceRange = word ? lexeme : new Range(offset, offset - 1);
	}

	/**
	 * Same as the three-argument form, and it also refreshes _currentLexeme and the replace range.
	 */
	protected Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset) {
		return getInsideLocationType(lexemeProvider, offset, true);
	}

	/** A property name or a value: a value follows a ':' of the current declaration. */
	public Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset, boolean needChangeReplaceRange) {
		Lexeme<CSSTokenType> current = lexemeProvider.getLexemeFromOffset(offset - 1);
		// Inside a function token, the location is a value marked as in a method, named by the
		// lexeme before the function. It returns before the replace range is touched.
		if (current != null && current.getType() == CSSTokenType.FUNCTION && offset <= current.getEndingOffset()) {
			Lexeme<CSSTokenType> name = lexemeProvider.getPreviousLexeme(current.getStartingOffset());
			return new Location(LocationType.INSIDE_VALUE, true, name == null ? null : name.getText());
		}
		if (needChangeReplaceRange) {
			_currentLexeme = current;
			setWordReplaceRange(offset);
		}
		return new Location(findColon(lexemeProvider, offset) != null ? LocationType.INSIDE_VALUE : LocationType.INSIDE_PROPERTY);
	}

	/** The ':' of the declaration before the offset, or null. */
	private Lexeme<CSSTokenType> findColon(ILexemeProvider<CSSTokenType> lexemeProvider, int offset) {
		// Walks backward from the lexeme at or before the character before the caret and stops at
		// '{', '}' or ';'. For "a{ color: re", it passes "re" and finds ':'; for "a{ col", it
		// reaches '{' and returns null. A negative floor index runs no iterations.
		for (int i = lexemeProvider.getLexemeFloorIndex(offset - 1); i >= 0; i--) {
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexeme(i);
			CSSTokenType type = lexeme.getType();
			if (type == CSSTokenType.LCURLY || type == CSSTokenType.RCURLY || type == CSSTokenType.SEMICOLON) {
				return null;
			}
			if (type == CSSTokenType.COLON && lexeme.getEndingOffset() < offset) {
				return lexeme;
			}
		}
		return null;
	}

	/** The name of the property whose value is at the offset. */
	protected String getPropertyName(ILexemeProvider<CSSTokenType> lexemeProvider, int offset) {
		Lexeme<CSSTokenType> colon = findColon(lexemeProvider, offset);
		// The property name is the lexeme just before the colon: for "color: re" it is "color".
		// There is no name when there is no colon.
		Lexeme<CSSTokenType> name = colon == null ? null : lexemeProvider.getPreviousLexeme(colon.getStartingOffset());
		return name == null ? null : name.getText();
	}

	/**
	 * No AST node is used here.
	 */
	protected IParseNode getActiveASTNode(int offset) {
		return null;
	}

	/** Classes after '.', ids after '#', pseudo-classes after ':', else element names. */
	public void addOutsideRuleProposals(List<ICompletionProposal> proposals, ILexemeProvider<CSSTokenType> lexemeProvider, int oriOffset) {
		Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexemeFromOffset(oriOffset - 1);
		CSSTokenType type = lexeme == null ? null : lexeme.getType();
		Lexeme<CSSTokenType> prev = lexeme == null ? null : lexemeProvider.getPreviousLexeme(lexeme.getStartingOffset());
		// The replace range is widened to the class lexeme or the lone '.', because the inserted
		// ".name" already includes the dot; '#' and ids work the same way.
		if (type == CSSTokenType.CLASS || (lexeme != null && ".".equals(lexeme.getText()))) {
			_replaceRange = lexeme;
			addClasses(proposals, oriOffset);
		} else if (type == CSSTokenType.HASH || (lexeme != null && "#".equals(lexeme.getText()))) {
			_replaceRange = lexeme;
			addIDs(proposals, oriOffset);
		} else if (type == CSSTokenType.COLON || (type == CSSTokenType.IDENTIFIER && prev != null && prev.getType() == CSSTokenType.COLON
				&& prev.getEndingOffset() == lexeme.getStartingOffset() - 1)) {
			addPseudoClassProposals(proposals, oriOffset);
		} else {
			addAllElementProposals(proposals, oriOffset);
		}
	}

	/** The classes indexed in the project. */
	public void addClasses(List<ICompletionProposal> proposals, int oriOffset) {
		// The keys of the indexed class map give the names; each one is shown and inserted with a
		// leading '.'.
		for (String name : _queryHelper.getClasses(getProject().getIndex()).keySet()) {
			add(proposals, addProposal(Completion.Type.CLASS, "." + name, "." + name, null, null, null, oriOffset, 0, -1, false), null);
		}
	}

	/** The ids indexed in the project. */
	protected void addIDs(List<ICompletionProposal> proposals, int offset) {
		for (String name : _queryHelper.getIDs(getProject().getIndex()).keySet()) {
			add(proposals, addProposal(Completion.Type.ID, "#" + name, "#" + name, null, null, null, offset, 0, -1, false), null);
		}
	}

	/** The element names of the metadata. */
	public void addAllElementProposals(List<ICompletionProposal> proposals, int oriOffset) {
		// Selectors that match no other case get element names, each with its metadata attached as
		// proposal info.
		for (ElementElement el : _queryHelper.getElements()) {
			add(proposals, addProposal(Completion.Type.ELEMENT, el.getName(), el.getName(), el.getDescription(), null, null, oriOffset, 0, -1, false),
					new CSSProposalInfo(el));
		}
	}

	/** The pseudo-classes and pseudo-elements of the metadata. */
	public void addPseudoClassProposals(List<ICompletionProposal> proposals, int oriOffset) {
		// Pseudo-classes and pseudo-elements are offered together, both as SELECTOR proposals.
		for (PseudoClassElement pseudo : _queryHelper.getPseudoClasses()) {
			add(proposals, addProposal(Completion.Type.SELECTOR, pseudo.getName(), pseudo.getName(), pseudo.getDescription(), null, null,
					oriOffset, 0, -1, false), new CSSProposalInfo(pseudo));
		}
		for (PseudoElementElement pseudo : _queryHelper.getPseudoElements()) {
			add(proposals, addProposal(Completion.Type.SELECTOR, pseudo.getName(), pseudo.getName(), pseudo.getDescription(), null, null,
					oriOffset, 0, -1, false), new CSSProposalInfo(pseudo));
		}
	}

	/** The style sheets of the project. */
	protected void addImportCSSFiles(List<ICompletionProposal> proposals, int offset) {
		Set<ICompletionProposal> set = new HashSet<ICompletionProposal>();
		// The helper returns the replace range to use, and it is stored for computeCompletions to
		// read. The set gathers the proposals before they are copied into the list.
		_replaceRange = computeSpecialProposals("CSSURIString", SpecialValueLocationType.IN_CSS, null, offset, _replaceRange, set, false);
		proposals.addAll(set);
	}

	/** Media types, operators and media features. */
	protected void addMediaKeyWords(List<ICompletionProposal> proposals, int offset) {
		// Fixed media types and operators come first, then the media features from the metadata.
		for (String word : new String[] { "all", "screen", "print", "and", "not", "only" }) {
			add(proposals, addProposal(Completion.Type.KEYWORD, word, word, null, null, null, offset, 0, -1, false), null);
		}
		for (PropertyElement prop : _queryHelper.getMediaQueryProperties()) {
			add(proposals, addProposal(Completion.Type.ATTRIBUTE, prop.getName(), prop.getName(), null, null, null, offset, 0, -1, false), null);
		}
	}

	/** Property names, or the values of the property, depending on the place in the declaration. */
	protected void addInsideRuleProposals(List<ICompletionProposal> proposals, ILexemeProvider<CSSTokenType> lexemeProvider, int offset,
			char activationChar, boolean autofix) {
		// Overwrites the coarse INSIDE_RULE with the narrower location so that getSnippetType sees
		// it.
		Location location = getInsideLocationType(lexemeProvider, offset, true);
		locationType = location.getLocationType();
		if (locationType == LocationType.INSIDE_PROPERTY) {
			addAllPropertyProposals(location, proposals, lexemeProvider, offset, activationChar, autofix);
		} else {
			// Values are gathered in a HashSet, so their order in the result is not kept.
			Set<ICompletionProposal> values = new HashSet<ICompletionProposal>();
			addPropertyValues(location, values, lexemeProvider, offset, activationChar);
			proposals.addAll(values);
		}
	}

	/** The properties of the metadata, ranked by use. */
	protected void addAllPropertyProposals(Location location, List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset, char activationChar, boolean autofix) {
		for (PropertyElement prop : _queryHelper.getProperties()) {
			// The caret is placed after the postfix, and the last argument reopens assist for the
			// value. For "color: " (7 characters) with the range starting at 20, the selection
			// offset is 27.
			String replace = prop.getName() + overridePostfix(": ");
			Completion c = addProposal(Completion.Type.ATTRIBUTE, prop.getName(), replace, prop.getDescription(), null, null, offset,
					replace.length(), -1, true);
			if (c != null) {
				// A null proposal gets no rank; add then drops it.
				c.priority = _queryHelper.getRank(prop.getName());
			}
			add(proposals, c, new CSSProposalInfo(prop));
		}
	}

	/** The postfix put after an inserted property name. */
	protected String overridePostfix(String postfix) {
		return postfix;
	}

	/** The values of the property (with those of its value types), the functions and variables. */
	protected void addPropertyValues(Location location, Set<ICompletionProposal> proposals, ILexemeProvider<CSSTokenType> lexemeProvider,
			int offset, char activationChar) {
		List<ICompletionProposal> list = new ArrayList<ICompletionProposal>();
		// Inside a function argument, no values, functions or variables are offered.
		if (!location.isInMethod()) {
			PropertyElement prop = _queryHelper.getProperty(getPropertyName(lexemeProvider, offset));
			if (prop != null) {
				for (ValueElement value : prop.getValues()) {
					add(list, addProposal(Completion.Type.DEFALUT, value.getName(), value.getName(), value.getDescription(), null, null, offset, 0,
							-1, false), new CSSProposalInfo(value));
				}
				for (String type : prop.getTypes()) {
					// Value-type proposals go straight into the set and use the current replace
					// range; the range returned here is not stored.
					computeSpecialProposals(type, SpecialValueLocationType.IN_CSS, null, offset, _replaceRange, proposals, false);
				}
			}
			for (Map.Entry<String, ValueElement> fn : getBuiltinFns(lexemeProvider).entrySet()) {
				// Relative position length - 1 puts the caret between the parentheses: "rgb()"
				// with the range starting at 30 gives 34.
				add(list, addProposal(Completion.Type.FUNCTION, fn.getKey(), fn.getKey(), fn.getValue().getDescription(), null, null, offset,
						fn.getKey().length() - 1, -1, false), new CSSProposalInfo(fn.getValue()));
			}
			// Empty here, so no variable proposals are added.
			for (Map.Entry<String, String> var : getLocalVariables(lexemeProvider).entrySet()) {
				add(list, addProposal(Completion.Type.DEFALUT, var.getKey(), var.getKey(), var.getValue(), null, null, offset, 0, -1, false), null);
			}
		}
		proposals.addAll(list);
	}

	/** Function name with "()" to the function. */
	protected Map<String, ValueElement> getBuiltinFns(ILexemeProvider<CSSTokenType> lexemeProvider) {
		// LinkedHashMap keeps the FUNCTIONS order, and new ValueElements are built on every call.
		Map<String, ValueElement> result = new LinkedHashMap<String, ValueElement>();
		for (String[] fn : FUNCTIONS) {
			ValueElement value = new ValueElement();
			value.setName(fn[0]);
			value.setDescription(fn[1]);
			result.put(fn[0] + "()", value);
		}
		return result;
	}

	/** Variables of the document, name to value; plain CSS has none. */
	protected Map<String, String> getLocalVariables(ILexemeProvider<CSSTokenType> lexemeProvider) {
		return new HashMap<String, String>();
	}

	/**
	 * A proposal replacing the replace range; the caret goes relativeCursorPosition characters
	 * after the range start when it is positive.
	 */
	protected Completion addProposal(Completion.Type type, String displayName, String replaceString, String description, String fileLocation,
			Point selectPoint, int offset, int relativeCursorPosition, int linkedCursorPosition, boolean isApplyNeedReContentAssist) {
		// A proposal with no display name becomes null, and add skips it.
		if (displayName == null || displayName.isEmpty()) {
			return null;
		}
		Completion c = Completion.create(type, displayName, description, fileLocation, -1, -1, _replaceRange);
		c.replaceString = replaceString;
		// Offsets are measured from the replace range start, or from the caret when there is no
		// range. A position of zero or less gives -1, meaning no selection offset.
		int start = _replaceRange != null ? _replaceRange.getStartingOffset() : offset;
		c.selectionOffset = relativeCursorPosition > 0 ? start + relativeCursorPosition : -1;
		// A select point overrides the computed offset and also sets the length.
		if (selectPoint != null) {
			c.selectionOffset = selectPoint.x;
			c.selectionLength = selectPoint.y;
		}
		c.linkedOffset = linkedCursorPosition;
		c.triggerAssist = isApplyNeedReContentAssist;
		return c;
	}

	/**
	 * Attaches the proposal info and drops null proposals.
	 */
	private static void add(List<ICompletionProposal> proposals, Completion c, CSSProposalInfo info) {
		if (c != null) {
			c.info = info;
			proposals.add(c);
		}
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(Options options) {
		return null;
	}

	@Override
	public String evaluateName(TextDocument doc, int offset) {
		return null;
	}

	/** The description of the property name at the offset. */
	@Override
	public HoverResponse hoverResult(TextDocument doc, int offset, Project project) {
		// init must come before getJFaceDocument. Unlike completion, this reads the lexeme at the
		// offset itself, since hovering points at a character.
		init(doc, project);
		_queryHelper = CSSIndexQueryHelper.createIndexHelper(project, doc);
		ILexemeProvider<CSSTokenType> lexemeProvider = createLexemeProvider(getJFaceDocument(), offset);
		Lexeme<CSSTokenType> lexeme = lexemeProvider.getLexemeFromOffset(offset);
		Lexeme<CSSTokenType> next = lexeme == null ? null : lexemeProvider.getNextLexeme(lexeme.getEndingOffset());
		// Only an identifier whose next lexeme is ':' counts as a property name; anything else
		// gets no hover.
		PropertyElement prop = next != null && next.getType() == CSSTokenType.COLON && lexeme.getType() == CSSTokenType.IDENTIFIER
				? _queryHelper.getProperty(lexeme.getText()) : null;
		if (prop == null) {
			return null;
		}
		HoverResponse response = new HoverResponse();
		response.html = new CSSProposalInfo(prop).getProposalInfo();
		return response;
	}
}
