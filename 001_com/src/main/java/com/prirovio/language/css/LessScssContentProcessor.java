/*
 * Produces completion proposals and outline items for LESS and SCSS documents by asking a node
 * language-server connection what lies at the caret, then building proposals from local tables and
 * inherited helpers. computeCompletions sets up the index helper, options and the active range,
 * and goes through doComputeCompletionProposalsWithLexeme into getLocationType. getLocationType
 * sends the text, caret offset, line and column to "textDocument/getLocationType", reads back a
 * type and an optional replaceRange, and dispatches on the type to the add* builders. During a
 * call it sets the shared fields _replaceRange, locationType and _currentLexeme, which
 * computeCompletions and getSnippetType read afterwards, so these must run after getLocationType.
 * Outlines take a separate path: getOutLineItems requests "textDocument/outline" and pre_order
 * converts the returned symbol tree recursively into nested OutlineItems.
 */
package com.prirovio.language.css;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.ResponseMessageFuture;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.css.contentassist.Location;
import io.dcloud.editor.css.contentassist.LocationType;
import io.dcloud.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import io.dcloud.editor.css.parsing.CSSTokenScanner;
import io.dcloud.editor.css.parsing.lexer.CSSLexemeProvider;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

public class LessScssContentProcessor extends CSSContentProcessor {

	/**
	 * Set by createLexemeProvider to the first lexeme of the provider it most recently built.
	 */
	private Lexeme<CSSTokenType> fFirstLexeme;
	private static String[] scssAtDirectives = {
			"{label: \"@extend\",  documentation: \"Inherits the styles of another selector.\", insertText: \"@extend $0\"}",
			"{label: \"@at-root\", documentation: \"Causes one or more rules to be emitted at the root of the document.\", insertText: \"@at-root $0\"}",
			"{label: \"@debug\", documentation: \"Prints the value of an expression to the standard error output stream. Useful for debugging complicated Sass files.\", insertText: \"@debug $0\"}",
			"{label: \"@warn\", documentation: \"Prints the value of an expression to the standard error output stream. Useful for libraries that need to warn users of deprecations or recovering from minor mixin usage mistakes. Warnings can be turned off with the `--quiet` command-line option or the `:quiet` Sass option.\", insertText: \"@warn \\\"$0\\\"\"}",
			"{label: \"@error\", documentation: \"Throws the value of an expression as a fatal error with stack trace. Useful for validating arguments to mixins and functions.\", insertText: \"@error \\\"$0\\\"\"}",
			"{label: \"@include\", documentation: \"Includes the styles defined by another mixin into the current rule.\", insertText: \"@include $0\"}",
			"{label: \"@import\",  documentation: \"\", insertText: \"@import $0\"}",
			"{label: \"@media\",  documentation: \"\", insertText: \"@media ${1:screen} {\n\t$0\n}\"}"};
	/**
	 * Used by addAtDirectives for every document whose location type is not "source.css.scss", so
	 * the two lists never mix in one call.
	 */
	private static String[] lessAtDirectives = {"{label: \"@import\",  documentation: \"\", insertText: \"@import $0\"}",
			"{label: \"@plugin\",  documentation: \"\", insertText: \"@plugin $0\"}",
			"{label: \"@media\",  documentation: \"\", insertText: \"@media ${1:screen} {\n\t$0\n}\"}"};
	/**
	 * Keys are func, desc and insertText, and addScssFunctionInfos skips any entry missing one of
	 * them. In the Java source a parameter reads "\\\\$", which becomes "\\$" in the string and
	 * "\$" after JSON parsing, so the snippet inserts a literal dollar sign rather than a tab
	 * stop. The extra "type" key on percentage is not read by addScssFunctionInfos.
	 */
	private static String[] scssFunctionInfos = {
			"{func: \"red($color)\", desc: \"Gets the red component of a color.\", insertText: \"red(\\\\$color: ${1:#000000})\"}",
			"{func: \"green($color)\", desc: \"Gets the green component of a color.\", insertText: \"green(\\\\$color: ${1:#000000})\"}",
			"{func: \"blue($color)\", desc: \"Gets the blue component of a color.\", insertText: \"blue(\\\\$color: ${1:#000000})\"}",
			"{func: \"mix($color, $color, [$weight])\", desc: \"Mixes two colors together.\", insertText: \"mix(\\\\$color: ${1:#000000}, \\\\$color: ${2:#000000}, \\\\$weight: ${3:0.5})\"}",
			"{func: \"hue($color)\", desc: \"Gets the hue component of a color.\", insertText: \"hue(\\\\$color: ${1:#000000})\"}",
			"{func: \"saturation($color)\", desc: \"Gets the saturation component of a color.\", insertText: \"saturation(\\\\$color: ${1:#000000})\"}",
			"{func: \"lightness($color)\", desc: \"Gets the lightness component of a color.\", insertText: \"lightness(\\\\$color: ${1:#000000})\"}",
			"{func: \"adjust-hue($color, $degrees)\", desc: \"Changes the hue of a color.\", insertText: \"adjust-hue(\\\\$color: ${1:#000000}, \\\\$degrees: ${2:0})\"}",
			"{func: \"lighten($color, $amount)\", desc: \"Makes a color lighter.\", insertText: \"lighten(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"darken($color, $amount)\", desc: \"Makes a color darker.\", insertText: \"darken(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"saturate($color, $amount)\", desc: \"Makes a color more saturated.\", insertText: \"saturate(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"desaturate($color, $amount)\", desc: \"Makes a color less saturated.\", insertText: \"desaturate(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"grayscale($color)\", desc: \"Converts a color to grayscale.\", insertText: \"grayscale(\\\\$color: ${1:#000000})\"}",
			"{func: \"complement($color)\", desc: \"Returns the complement of a color.\", insertText: \"complement(\\\\$color: ${1:#000000})\"}",
			"{func: \"invert($color)\", desc: \"Returns the inverse of a color.\", insertText: \"invert(\\\\$color: ${1:#000000})\"}",
			"{func: \"alpha($color)\", desc: \"Gets the opacity component of a color.\", insertText: \"alpha(\\\\$color: ${1:#000000})\"}",
			"{func: \"opacity($color)\", desc: \"Gets the alpha component (opacity) of a color.\", insertText: \"opacity(\\\\$color: ${1:#000000})\"}",
			"{func: \"rgba($color, $alpha)\", desc: \"Changes the alpha component for a color.\", insertText: \"rgba(\\\\$color: ${1:#000000}, \\\\$alpha: ${2:1.0})\"}",
			"{func: \"opacify($color, $amount)\", desc: \"Makes a color more opaque.\", insertText: \"opacify(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"fade-in($color, $amount)\", desc: \"Makes a color more opaque.\", insertText: \"fade-in(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"transparentize($color, $amount)\", desc: \"Makes a color more transparent.\", insertText: \"transparentize(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"fade-out($color, $amount)\", desc: \"Makes a color more transparent.\", insertText: \"fade-out(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"adjust-color($color, [$red], [$green], [$blue], [$hue], [$saturation], [$lightness], [$alpha])\", desc: \"Increases or decreases one or more components of a color.\", insertText: \"adjust-color(\\\\$color: ${1:#000000}, \\\\$red: ${2:1}, \\\\$green: ${3:2}, \\\\$blue: ${4:3}, \\\\$hue: ${5:0}, \\\\$saturation: ${6: 0%}, \\\\$lightness: ${7: 0%}, \\\\$alpha: ${8:1.0})\"}",
			"{func: \"scale-color($color, [$red], [$green], [$blue], [$saturation], [$lightness], [$alpha])\", desc: \"Fluidly scales one or more properties of a color.\", insertText: \"scale-color(\\\\$color: ${1:#000000}, \\\\$red: ${2:1}, \\\\$green: ${3:2}, \\\\$blue: ${4:3}, \\\\$saturation: ${5:0%}, \\\\$lightness: ${6:0%}, \\\\$alpha: ${7:1.0})\"}",
			"{func: \"change-color($color, [$red], [$green], [$blue], [$hue], [$saturation], [$lightness], [$alpha])\", desc: \"Changes one or more properties of a color.\", insertText: \"change-color(\\\\$color: ${1:#000000}, \\\\$red: ${2:1}, \\\\$green: ${3:2}, \\\\$blue: ${4:3}, \\\\$hue: ${5:0}, \\\\$saturation: ${6:0%}, \\\\$lightness: ${7:0%}, \\\\$alpha: ${8:1.0})\"}",
			"{func: \"ie-hex-str($color)\", desc: \"Converts a color into the format understood by IE filters.\", insertText: \"ie-hex-str(\\\\$color: ${1:#000000})\"}",
			"{func: \"selector-nest($selectors…)\", desc: \"Nests selector beneath one another like they would be nested in the stylesheet.\", insertText: \"selector-nest(\\\\$selectors: $1…)\"}",
			"{func: \"selector-append($selectors…)\", desc: \"Appends selectors to one another without spaces in between.\", insertText: \"selector-append(\\\\$selectors: $1…)\"}",
			"{func: \"selector-extend($selector, $extendee, $extender)\", desc: \"Extends $extendee with $extender within $selector.\", insertText: \"selector-extend(\\\\$selector: $1, \\\\$extendee: $2, \\\\$extender: $3)\"}",
			"{func: \"selector-replace($selector, $original, $replacement)\", desc: \"Replaces $original with $replacement within $selector.\", insertText: \"selector-replace(\\\\$selector: $1, \\\\$original: $2, \\\\$replacement: $3)\"}",
			"{func: \"selector-unify($selector1, $selector2)\", desc: \"Unifies two selectors to produce a selector that matches elements matched by both.\", insertText: \"selector-unify(\\\\$selector1: $1, \\\\$selector2: $2)\"}",
			"{func: \"is-superselector($super, $sub)\", desc: \"Returns whether $super matches all the elements $sub does, and possibly more.\", insertText: \"is-superselector(\\\\$super: $1, \\\\$sub: $2)\"}",
			"{func: \"simple-selectors($selector)\", desc: \"Returns the simple selectors that comprise a compound selector.\", insertText: \"simple-selectors(\\\\$selector: $1)\"}",
			"{func: \"selector-parse($selector)\", desc: \"Parses a selector into the format returned by &.\", insertText: \"selector-parse(\\\\$selector: $1)\"}",
			"{func: \"unquote($string)\", desc: \"Removes quotes from a string.\", insertText: \"unquote(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"quote($string)\", desc: \"Adds quotes to a string.\", insertText: \"quote(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"str-length($string)\", desc: \"Returns the number of characters in a string.\", insertText: \"str-length(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"str-insert($string, $insert, $index)\", desc: \"Inserts $insert into $string at $index.\", insertText: \"str-insert(\\\\$string: ${1:\\\"\\\"}, \\\\$insert: $2, \\\\$index: $3)\"}",
			"{func: \"str-index($string, $substring)\", desc: \"Returns the index of the first occurance of $substring in $string.\", insertText: \"str-index(\\\\$string: ${1:\\\"\\\"}, \\\\$substring: ${2: \\\"s\\\"})\"}",
			"{func: \"str-slice($string, $start-at, [$end-at])\", desc: \"Extracts a substring from $string.\", insertText: \"str-slice(\\\\$string: ${1:\\\"\\\"}, \\\\$start-at: $2, \\\\$end-at: $3)\"}",
			"{func: \"to-upper-case($string)\", desc: \"Converts a string to upper case.\", insertText: \"to-upper-case(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"to-lower-case($string)\", desc: \"Converts a string to lower case.\", insertText: \"to-lower-case(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"percentage($number)\", desc: \"Converts a unitless number to a percentage.\", type: \"percentage\", insertText: \"percentage(\\\\$number: ${1:0})\"}",
			"{func: \"round($number)\", desc: \"Rounds a number to the nearest whole number.\", insertText: \"round(\\\\$number: ${1:0})\"}",
			"{func: \"ceil($number)\", desc: \"Rounds a number up to the next whole number.\", insertText: \"ceil(\\\\$number: ${1:0})\"}",
			"{func: \"floor($number)\", desc: \"Rounds a number down to the previous whole number.\", insertText: \"floor(\\\\$number: ${1:0})\"}",
			"{func: \"abs($number)\", desc: \"Returns the absolute value of a number.\", insertText: \"abs(\\\\$number: ${1:0})\"}",
			"{func: \"min($numbers)\", desc: \"Finds the minimum of several numbers.\", insertText: \"min(\\\\$number: ${1:0})\"}",
			"{func: \"max($numbers)\", desc: \"Finds the maximum of several numbers.\", insertText: \"max(\\\\$number: ${1:0})\"}",
			"{func: \"random([$limit])\", desc: \"Returns a random number.\", insertText: \"random(\\\\$limit: ${1:1})\"}",
			"{func: \"length($list)\", desc: \"Returns the length of a list.\", insertText: \"length(\\\\$list: $1)\"}",
			"{func: \"nth($list, $n)\", desc: \"Returns a specific item in a list.\", insertText: \"nth(\\\\$list: $1, \\\\$n: $2)\"}",
			"{func: \"set-nth($list, $n, $value)\", desc: \"Replaces the nth item in a list.\", insertText: \"set-nth(\\\\$list: $1, \\\\$n: $2, \\\\$value: $3)\"}",
			"{func: \"join($list1, $list2, [$separator])\", desc: \"Joins together two lists into one.\", insertText: \"join(\\\\$list1: $1, \\\\$list2: $2, \\\\$separator: $3)\"}",
			"{func: \"append($list1, $val, [$separator])\", desc: \"Appends a single value onto the end of a list.\", insertText: \"append(\\\\$list1: $1, \\\\$val: $2, \\\\$separator: $3)\"}",
			"{func: \"zip($lists)\", desc: \"Combines several lists into a single multidimensional list.\", insertText: \"zip(\\\\$lists: $1)\"}",
			"{func: \"index($list, $value)\", desc: \"Returns the position of a value within a list.\", insertText: \"index(\\\\$list: $1, \\\\$value: $2)\"}",
			"{func: \"list-separator(#list)\", desc: \"Returns the separator of a list.\", insertText: \"list-separator(\\\\$list: $1)\"}",
			"{func: \"map-get($map, $key)\", desc: \"Returns the value in a map associated with a given key.\", insertText: \"map-get(\\\\$map: $1, \\\\$key: $2)\"}",
			"{func: \"map-merge($map1, $map2)\", desc: \"Merges two maps together into a new map.\", insertText: \"map-merge(\\\\$map1: $1, \\\\$map2: $2)\"}",
			"{func: \"map-remove($map, $keys)\", desc: \"Returns a new map with keys removed.\", insertText: \"map-remove(\\\\$map: $1, \\\\$keys: $2)\"}",
			"{func: \"map-keys($map)\", desc: \"Returns a list of all keys in a map.\", insertText: \"map-keys(\\\\$map: $1)\"}",
			"{func: \"map-values($map)\", desc: \"Returns a list of all values in a map.\", insertText: \"map-values(\\\\$map: $1)\"}",
			"{func: \"map-has-key($map, $key)\", desc: \"Returns whether a map has a value associated with a given key.\", insertText: \"map-has-key(\\\\$map: $1, \\\\$key: $2)\"}",
			"{func: \"keywords($args)\", desc: \"Returns the keywords passed to a function that takes variable arguments.\", insertText: \"keywords(\\\\$args: $1)\"}",
			"{func: \"feature-exists($feature)\", desc: \"Returns whether a feature exists in the current Sass runtime.\", insertText: \"feature-exists(\\\\$feature: $1)\"}",
			"{func: \"variable-exists($name)\", desc: \"Returns whether a variable with the given name exists in the current scope.\", insertText: \"variable-exists(\\\\$name: $1)\"}",
			"{func: \"global-variable-exists($name)\", desc: \"Returns whether a variable with the given name exists in the global scope.\", insertText: \"global-variable-exists(\\\\$name: $1)\"}",
			"{func: \"function-exists($name)\", desc: \"Returns whether a function with the given name exists.\", insertText: \"function-exists(\\\\$name: $1)\"}",
			"{func: \"mixin-exists($name)\", desc: \"Returns whether a mixin with the given name exists.\", insertText: \"mixin-exists(\\\\$name: $1)\"}",
			"{func: \"inspect($value)\", desc: \"Returns the string representation of a value as it would be represented in Sass.\", insertText: \"inspect(\\\\$value: $1)\"}",
			"{func: \"type-of($value)\", desc: \"Returns the type of a value.\", insertText: \"type-of(\\\\$value: $1)\"}",
			"{func: \"unit($number)\", desc: \"Returns the unit(s) associated with a number.\", insertText: \"unit(\\\\$number: ${1:0})\"}",
			"{func: \"unitless($number)\", desc: \"Returns whether a number has units.\", insertText: \"unitless(\\\\$number: ${1:0})\"}",
			"{func: \"comparable($number1, $number2)\", desc: \"Returns whether two numbers can be added, subtracted, or compared.\", insertText: \"comparable(\\\\$number1: $1, \\\\$number2: $2)\"}",
			"{func: \"call($name, $args…)\", desc: \"Dynamically calls a Sass function.\", insertText: \"call(\\\\$name: $1, \\\\$args: $2…)\"}" };
	/**
	 * Control-flow and mixin snippets offered only through addScssSnippets; every entry has all
	 * three keys, so none is filtered out.
	 */
	private String[] scssSnippets = {
			"{label: \"@if\", documentation: \"Includes the body if the expression does not evaluate to `false` or `null`.\", insertText: \"@if ${1:expr} {\n\t$0\n}\"}",
			"{label: \"@for\", documentation: \"For loop that repeatedly outputs a set of styles for each `$var` in the `from/through` or `from/to` clause.\", insertText: \"@for ${1:var} from ${2:start} ${3:to/through} ${4:end} {\n\t$0\n}\"}",
			"{label: \"@each\", documentation: \"Each loop that sets `$var` to each item in the list or map, then outputs the styles it contains using that value of `$var`.\", insertText: \"@each ${1:var} in ${2:list} {\n\t$0\n}\"}",
			"{label: \"@while\", documentation: \"While loop that takes an expression and repeatedly outputs the nested styles until the statement evaluates to `false`.\", insertText: \"@while ${1:condition} {\n\t$0\n}\"}",
			"{label: \"@mixin\", documentation: \"Defines styles that can be re-used throughout the stylesheet with `@include`.\", insertText: \"@mixin ${1:name} {\n\t$0\n}\"}" };
	/**
	 * Keys are name, description and example; example is the snippet that gets inserted, and the
	 * bare name is the label. The "type" key on color, data-uri and percentage is not read by
	 * addLessFunctionInfos.
	 */
	private String[] lessFunctionInfos = {
			"{name: \"if\", example: \"if(${1:condition}, ${2:trueValue}, ${3:falseValue})\", description: \"returns one of two values depending on a condition.\"}",
			"{name: \"boolean\", example: \"boolean(${1:condition})\", description: \"store a boolean test for later evaluation in a guard or if().\"}",
			"{name: \"length\", example: \"length(${1:@list})\", description: \"returns the number of elements in a value list\"}",
			"{name: \"extract\", example: \"extract(${1:@list}, ${2:index})\", description: \"returns a value at the specified position in the list\"}",
			"{name: \"range\", example: \"range(${1:start}, ${2:end}, ${3:step})\", description: \"generate a list spanning a range of values\"}",
			"{name: \"each\", example: \"each(${1:@list}, ${2:ruleset})\", description: \"bind the evaluation of a ruleset to each member of a list.\"}",
			"{name: \"escape\", example: \"escape(${1:@string})\", description: \"URL encodes a string\"}",
			"{name: \"e\", example: \"e(${1:@string})\", description: \"escape string content\"}",
			"{name: \"replace\", example: \"replace(${1:@string}, ${2:@pattern}, ${3:@replacement}, ${4:@flags})\", description: \"string replace\"}",
			"{name: \"unit\", example: \"unit(${1:@dimension}, ${2:''})\", description: \"remove or change the unit of a dimension\"}",
			"{name: \"color\", example: \"color(${1:@string})\", description: \"parses a string to a color\", type: \"color\"}",
			"{name: \"convert\", example: \"convert(${1:@value}, ${2:unit})\", description: \"converts numbers from one type into another\"}",
			"{name: \"data-uri\", example: \"data-uri(${1:mimetype}, ${2:url})\", description: \"inlines a resource and falls back to `url()`\", type: \"url\"}",
			"{name: \"abs\", description: \"absolute value of a number\", example: \"abs(${1:@number})\"}",
			"{name: \"acos\", description: \"arccosine - inverse of cosine function\", example: \"acos(${1:@number})\"}",
			"{name: \"asin\", description: \"arcsine - inverse of sine function\", example: \"asin(${1:@number})\"}",
			"{name: \"ceil\", example: \"ceil(${1:@number})\", description: \"rounds up to an integer\"}",
			"{name: \"cos\", description: \"cosine function\", example: \"cos(${1:@number})\"}",
			"{name: \"floor\", description: \"rounds down to an integer\", example: \"floor(${1:@number})\"}",
			"{name: \"percentage\", description: \"converts to a %, e.g. 0.5 > 50%\", example: \"percentage(${1:@number})\", type: \"percentage\"}",
			"{name: \"round\", description: \"rounds a number to a number of places\", example: \"round(${1:@number}, ${2:0})\"}",
			"{name: \"sqrt\", description: \"calculates square root of a number\", example: \"sqrt(${1:@number})\"}",
			"{name: \"sin\", description: \"sine function\", example: \"sin(${1:@number})\"}",
			"{name: \"tan\", description: \"tangent function\", example: \"tan(${1:number})\"}",
			"{name: \"atan\", description: \"arctangent - inverse of tangent function\", example: \"atan(${1:number})\"}",
			"{name: \"pi\", description: \"returns pi\", example: \"pi()\"}",
			"{name: \"pow\", description: \"first argument raised to the power of the second argument\", example: \"pow(${1:@base}, ${2:@exponent})\"}",
			"{name: \"mod\", description: \"first argument modulus second argument\", example: \"mod(${1:@number}, ${2:@number})\"}",
			"{name: \"min\", description: \"returns the lowest of one or more values\", example: \"min(${1:@x}, ${2:@y})\"}",
			"{name: \"max\", description: \"returns the lowest of one or more values\", example: \"max(${1:@x}, ${2:@y})\"}",
			};

	/**
	 * Returns false because this class decides locationType itself from the server reply in
	 * getLocationType.
	 */
	@Override
	public boolean isNeedComputeLocationType() {
		return false;
	}

	/**
	 * Runs one completion request end to end and returns its proposals as an array. It leaves
	 * option.prefix and the document's location type updated for the caller.
	 */
	@Override
	public ICompletionProposal[] computeCompletions(Options option) {
		AssistHelper.checkState();
		// A fresh index helper is built on every request, so it reflects the project and document
		// as they are now.
		_queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		this.setOptions(option);
		List<ICompletionProposal> result = new ArrayList<>();
		int offset = option.offset;
		char activationChar = option.activeChar;
		this.autoActivated = option.autoActivated;

		// The active range uses an inclusive end, hence the -1; for range_start 100 and
		// range_length 50 it spans offsets 100 to 149.
		_activeRange = new Range(option.range_start,
				option.range_start + option.range_length - 1);

		result.addAll(doComputeCompletionProposalsWithLexeme(offset, activationChar, null));
		ICompletionProposal[] proposals = result
				.toArray(new ICompletionProposal[result.size()]);
		// _replaceRange is set inside getLocationType when the server sent a replaceRange. The
		// prefix is the text from its start up to the caret; a start of 40 and a caret at 43 give
		// a three-character prefix.
		if (_replaceRange != null) {
			int startOffset = _replaceRange.getStartingOffset();
			option.prefix = this.getDocument().get(startOffset, offset - startOffset);
		}

		// getSnippetType reads the locationType just chosen by getLocationType, so this call must
		// stay after the proposals are computed.
		getDocument().addLocationType(getSnippetType());
		return proposals;
	}

	/**
	 * Maps the locationType from the last getLocationType call to a snippet scope name. Inside a
	 * property it returns the document's own location type, inside a value it returns "none", and
	 * outside a rule it returns "CSS_OUTRULE". Outside an attribute, and when nothing has been
	 * set, it returns null.
	 */
	@Override
	public String getSnippetType() {
		if (locationType == null) {
			return null;
		}
		switch (locationType) {
		case OUTSIDE_ATTRIBUTE:
		case OUTSIDE_ATTRIBUTE_VALUE:
			return null;
		case INSIDE_PROPERTY: {
			return getDocument().getLocationType();
		}
		case INSIDE_VALUE:
			return "none";
		case OUTSIDE_RULE: {
			return "CSS_OUTRULE";
		}
		default:
			return null;
		}
	}

	/**
	 * Builds a lexeme provider over the JFace document when none is passed, then hands the work to
	 * getLocationType.
	 */
	@Override
	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			ILexemeProvider<CSSTokenType> lexemeProvider, IParseNode bodyNode) {
		AssistHelper.checkState();

		if (lexemeProvider == null) {
			lexemeProvider = createLexemeProvider(getJFaceDocument(), offset);
		}

		return getLocationType(offset, lexemeProvider, activationChar);
	}

	/**
	 * Asks the language server what kind of position the caret is at and builds proposals to
	 * match. Without a node connection it returns an empty list and leaves locationType unchanged.
	 * offset arrives in whole-document coordinates.
	 */
	public List<ICompletionProposal> getLocationType(int offset, ILexemeProvider<CSSTokenType> lexemeProvider,
			char activationChar) {
		List<ICompletionProposal> proposals = new ArrayList<>();
		IMsgConnection conn = LanguageServer.getNodeConnection();
		if (conn != null) {
			// The caret's line in the whole document, used below to map server line numbers back.
			// It is computed only when an active range is set and otherwise left at 0.
			int oriLine = 0;
			if (_activeRange != null) {
				try {
					IDocument jfaceDoc = this.getJFaceDocument();
					oriLine = jfaceDoc.getLineOfOffset(offset);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			Map<String, String> params = new HashMap<>();
			
			// In projects with the UniApp_Vue nature, the uni.scss file at the project root is
			// sent along as uniScssPath and uniScssContents whenever that file exists.
			Project project = this.getProject();
			if (project != null && project.hasNature("UniApp_Vue")) {
				String uniScssPath = this.getProject().getLocation() + "/uni.scss";
				File uniScssFile = new File(uniScssPath);
				if (uniScssFile.exists()) {
					TextDocument uniScssDoc = new TextDocument(uniScssFile);
					String uniScssContents = uniScssDoc.get();
					params.put("uniScssPath", uniScssPath);
					params.put("uniScssContents", uniScssContents);
				}
			}

			// oriOffset keeps the whole-document caret for the local proposal builders, while
			// offset is rebased to the text sent to the server. An active range starting at 200
			// and a caret at 230 give a sent offset of 30.
			int oriOffset = offset;
			// When an active range is set, only that slice of the document goes to the server;
			// otherwise the whole document goes.
			TextDocument doc = _activeRange != null
					? new TextDocument(fDocument.get(_activeRange.getStartingOffset(), _activeRange.getLength()))
					: fDocument;

			offset = _activeRange != null ? offset - _activeRange.getStartingOffset() : offset;

			String contents = doc.get();

			// scope carries the document's location type, such as "source.css.scss", which is also
			// compared below to choose the dialect.
			params.put("scope", this.getDocument().getLocationType());
			params.put("offset", String.valueOf(offset));
			params.put("contents", contents);
			params.put("uri", this.getDocument().getURI().getPath());
			// line and character are the zero-based LSP position in the sent text. For contents
			// "a{\n  co" with offset 7, the line is 1, it starts at 3, and the character is 4. If
			// the offset is out of range, both keys are simply left out of params.
			try {
				IDocument jfaceDoc = doc.asJFaceDocument();
				int curLine = jfaceDoc.getLineOfOffset(offset);
				params.put("line", String.valueOf(curLine));
				int linestart = jfaceDoc.getLineOffset(curLine);
				int curLineOffset = offset - linestart;
				params.put("character", String.valueOf(curLineOffset));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			// The result is taken from respFuture.get() and re-parsed from its string form as a
			// JSON object before any proposals are built.
			ResponseMessageFuture respFuture = conn.request("textDocument/getLocationType", params);
			ResponseMessage resp = respFuture.get();
			JsonParser parser = new JsonParser();
			JsonObject object = parser.parse(resp.getResult().toString()).getAsJsonObject();
			// The replace range is kept in whole-document line numbers, so getReplaceOffset can
			// resolve it against the full JFace document.
			org.eclipse.lsp4j.Range range = new org.eclipse.lsp4j.Range();
			if (object.has("replaceRange")) {
				JsonObject replaceRange = object.get("replaceRange").getAsJsonObject();
				JsonObject replaceStart = replaceRange.get("start").getAsJsonObject();
				JsonObject replaceEnd = replaceRange.get("end").getAsJsonObject();
				int startLine = replaceStart.get("line").getAsInt();
				int startCharacter = replaceStart.get("character").getAsInt();
				int endLine = replaceEnd.get("line").getAsInt();
				int endCharacter = replaceEnd.get("character").getAsInt();
				// The start line is moved onto oriLine, and the end keeps the same line span,
				// while the characters are taken unchanged. A server range of (0,4)-(0,9) with
				// oriLine 12 becomes (12,4)-(12,9).
				range.setStart(new Position(oriLine, startCharacter));
				range.setEnd(new Position(oriLine + endLine - startLine, endCharacter));
				int oriLineStart = 0;
				int oriLineEnd = 0;
				try {
					oriLineStart = this.getDocument().asJFaceDocument().getLineOffset(oriLine);
					oriLineEnd = this.getDocument().asJFaceDocument().getLineOffset(oriLine + endLine - startLine);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
				_replaceRange = new Range(oriLineStart + startCharacter, oriLineEnd + endCharacter - 1);
			}
			// Absolute start offset of the server's replace range, shared by the variable
			// proposals and the !default proposal below.
			int replaceOffset = this.getReplaceOffset(range);
			// Each branch fills proposals and records locationType for getSnippetType.
			// IN_IMPORT_RULE and IN_MEDIA_RULE leave locationType as it was, and an unknown type
			// adds nothing.
			if (object.has("type")) {
				String type = object.get("type").getAsString();
				if ("ID".equals(type)) {
					this.addIDs(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;
				} else if ("CLASS".equals(type)) {
					this.addClasses(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;
				} else if ("COLON".equals(type)) {
					this.addPseudoClassProposals(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;
				} else if ("IN_IMPORT_RULE".equals(type)) {
					this.addImportCSSFiles(proposals, oriOffset);
				} else if ("IN_MEDIA_RULE".equals(type)) {
					this.addMediaKeyWords(proposals, oriOffset);
				} else if ("INSIDE_PROPERTY".equals(type)) {
					// Snippet proposals from the inherited property builder are allowed only when
					// the whole document is being edited, not an embedded range.
					showSnippetProposals = _activeRange == null;
					Location location = this.getInsideLocationType(lexemeProvider, oriOffset);
					this.addAllPropertyProposals(location, proposals, lexemeProvider, oriOffset, activationChar, true);
					// Only SCSS adds at-directives and snippets here. addScssSnippets reads
					// _replaceRange.getLength(), so this path expects the server to have sent a
					// replaceRange.
					if (this.getDocument().getLocationType().equals("source.css.scss")) {
						this.addAtDirectives(proposals, oriOffset, range);
						this.addScssSnippets(proposals, oriOffset, range, _replaceRange.getLength());
					}
					this.addAllElementProposals(proposals, oriOffset);
					locationType = LocationType.INSIDE_PROPERTY;
				} else if ("INSIDE_VALUE".equals(type)) {
					// Takes the token ending just before the caret and, if none is found there,
					// the one at oriOffset - 2.
					_currentLexeme = lexemeProvider.getLexemeFromOffset(oriOffset - 1);
					if (_currentLexeme == null) {
						_currentLexeme = lexemeProvider.getLexemeFromOffset(oriOffset - 2);
					}
					// Right after a parent-selector "&", no proposals are offered, but the
					// location is still recorded as a value.
					if ('&' == activationChar || (_currentLexeme != null && "&".equals(_currentLexeme.getText()))) {
						locationType = LocationType.INSIDE_VALUE;
						return proposals;
					}
					Lexeme<CSSTokenType> prevLexeme = null;
					if (_currentLexeme != null) {
						prevLexeme = lexemeProvider.getPreviousLexeme(_currentLexeme.getStartingOffset());
					}
					Lexeme<CSSTokenType> prevPrevLexeme = null;
					if (prevLexeme != null) {
						prevPrevLexeme = lexemeProvider.getPreviousLexeme(prevLexeme.getStartingOffset());
					}
					// Detects a parent selector "&" followed by one of ':', '+', '>' or '.'. The
					// match is found either as the current lexeme or one lexeme back. For lexemes
					// "&", ".", "fo" with "fo" current, the second check matches and
					// parentSelectionChar becomes '.'.
					char parentSelectionChar = '\0';
					// prevLexeme is only non-null when _currentLexeme is, so the _currentLexeme
					// calls in this condition are guarded by its first test.
					boolean isTrigger = prevLexeme != null
							&& (":".equals(_currentLexeme.getText()) || "+".equals(_currentLexeme.getText())
									|| ">".equals(_currentLexeme.getText()) || ".".equals(_currentLexeme.getText()))
							&& ("&".equals(prevLexeme.getText()));
					if (isTrigger) {
						parentSelectionChar = _currentLexeme.getText().charAt(0);
					} else {
						isTrigger = prevLexeme != null && prevPrevLexeme != null
								&& (":".equals(prevLexeme.getText()) || "+".equals(prevLexeme.getText())
										|| ">".equals(prevLexeme.getText()) || ".".equals(prevLexeme.getText()))
								&& ("&".equals(prevPrevLexeme.getText()));
						if (isTrigger) {
							parentSelectionChar = prevLexeme.getText().charAt(0);
						}
					}
					if (isTrigger) {
						handleParentSelection(proposals, parentSelectionChar, oriOffset);
					} else {
						// Variable names sent back by the server are offered as plain proposals,
						// each replacing text from the server's range start.
						if (object.has("variables")) {
							JsonArray array = object.get("variables").getAsJsonArray();
							for (int i = 0; i < array.size(); i++) {
								String label = array.get(i).getAsString();
								Completion proposal = this.addProposal(Completion.Type.DEFALUT, label, label, label, "",
										null, oriOffset, 0, 0, false);
								if (proposal != null) {
									proposal.replaceOffset = replaceOffset;
									proposals.add(proposal);
								}
							}
						}
						// The two dialect checks are separate ifs, so a document of any other type
						// gets neither function table, only the property values below.
						if (this.getDocument().getLocationType().equals("source.css.scss")) {
							this.addScssFunctionInfos(proposals, oriOffset, range);
							this.addAtDirectives(proposals, oriOffset, range);
							this.addScssSnippets(proposals, oriOffset, range, _replaceRange.getLength());
						}
						if (this.getDocument().getLocationType().equals("source.css.less")) {
							this.addLessFunctionInfos(proposals, oriOffset, range);
						}
						// Property values are gathered into a HashSet and then appended, so their
						// order in the result follows the set's iteration order, not the order
						// they were added.
						Set<ICompletionProposal> set = new HashSet<>();
						Location location = this.getInsideLocationType(lexemeProvider, oriOffset);
						this.addPropertyValues(location, set, lexemeProvider, oriOffset, activationChar);
						proposals.addAll(set);
					}
					locationType = LocationType.INSIDE_VALUE;
				} else if ("DEFAULT".equals(type)) {
					// Offers the Sass "!default" flag; its detail text, in Chinese, explains that
					// the variable is assigned only if it has no value yet.
					Completion proposal = Completion.create(Completion.Type.DEFALUT, "!default", "!default", null);
					if (proposal != null) {
						proposal.detail = "!default<br>如果分配给变量的值后面添加了!default标志 ，这意味着该变量如果已经赋值，那么它不会被重新赋值，但是，如果它尚未赋值，那么它会被赋予新的给定值。";
						proposal.replaceOffset = replaceOffset;
						proposals.add(proposal);
					}
					locationType = LocationType.INSIDE_VALUE;
				} else if ("OUTSIDE_ATTRIBUTE".equals(type)) {
					addOutsideRuleProposals(proposals, lexemeProvider, oriOffset);
					locationType = LocationType.OUTSIDE_ATTRIBUTE;
				} else if ("ALLELEMENT".equals(type)) {
					this.addAllElementProposals(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;
				} else if ("VARIABLE".equals(type)) {
					// The local String shadows the locationType field, which is why the field is
					// written through this.locationType below.
					String locationType = getDocument().getLocationType();
					// In LESS, variables and at-directives both start with '@', so typing '@' in a
					// variable position also offers the LESS directives.
					if ('@' == activationChar && locationType.equals("source.css.less")) {
						this.addAtDirectives(proposals, oriOffset, range);
					}
					this.locationType = LocationType.INSIDE_VALUE;
				} else if ("VARIABLEDECLARATION".equals(type)) {
					String locationType = getDocument().getLocationType();
					if (locationType.equals("source.css.less")) {
						this.addLessFunctionInfos(proposals, oriOffset, range);
					} else {
						this.addScssFunctionInfos(proposals, oriOffset, range);
					}
					this.locationType = LocationType.INSIDE_VALUE;
				} else if ("ATDIRECTIVE".equals(type)) {
					this.addAtDirectives(proposals, oriOffset, range);
					this.addScssSnippets(proposals, oriOffset, range, _replaceRange.getLength());
					locationType = LocationType.INSIDE_VALUE;
				} else if ("NONE".equals(type)) {
					locationType = LocationType.INSIDE_VALUE;
				}
			}

		}

		return proposals;
	}

	/**
	 * The char here is the selector character found after "&", not necessarily the typed one. '.',
	 * '>' and '+' get class names and element names, and ':' gets pseudo-classes. Any other char
	 * adds nothing and leaves locationType unchanged.
	 */
	private void handleParentSelection(List<ICompletionProposal> result, char activationChar, int offset) {
		if ('.' == activationChar || '>' == activationChar || '+' == activationChar) {
			addClasses(result, offset);
			addAllElementProposals(result, offset);
			locationType = LocationType.OUTSIDE_RULE;
		} else if (':' == activationChar) {
			addPseudoClassProposals(result, offset);
			locationType = LocationType.OUTSIDE_RULE;
		}
	}

	/**
	 * Converts an LSP line and character into an absolute offset in the JFace document; a line
	 * starting at 300 with character 4 gives 304. It returns -1 when the line is out of range.
	 */
	private int getReplaceOffset(org.eclipse.lsp4j.Range replaceRange) {
		IDocument jfaceDoc = this.getJFaceDocument();
		int replaceOffset = -1;
		try {
			int lineStart = jfaceDoc.getLineOffset(replaceRange.getStart().getLine());
			replaceOffset = lineStart + replaceRange.getStart().getCharacter();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return replaceOffset;
	}

	/**
	 * Each call parses the directive strings again. Entries without a label or insertText are
	 * skipped, and every proposal is marked as a snippet that replaces text from the range start.
	 */
	private void addAtDirectives(List<ICompletionProposal> result, int offset, org.eclipse.lsp4j.Range replaceRange) {
		JsonParser parser = new JsonParser();
		int replaceOffset = this.getReplaceOffset(replaceRange);
		String[] atDirectives = new String[] {};
		atDirectives = this.getDocument().getLocationType().equals("source.css.scss") ? scssAtDirectives
				: lessAtDirectives;
		for (String directives : atDirectives) {
			JsonObject objectDirectives = parser.parse(directives).getAsJsonObject();
			String keyword = objectDirectives.has("label") ? objectDirectives.get("label").getAsString() : "";
			String insertText = objectDirectives.has("insertText") ? objectDirectives.get("insertText").getAsString()
					: "";
			if (StringUtil.isNotEmpty(keyword) && StringUtil.isNotEmpty(insertText)) {
				Completion proposal = Completion.create(Completion.Type.KEYWORD, keyword, insertText, null);
				String document = objectDirectives.has("documentation")
						? objectDirectives.get("documentation").getAsString()
						: "";
				// The detail is "documentation<br/>insertText", or just the insert text when the
				// documentation is empty.
				proposal.detail = document.equals("") ? insertText : document + "<br/>" + insertText;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = Completion.SNIPPET;
				if (proposal != null) {
					result.add(proposal);
				}
			}
		}
	}

	/**
	 * The label is the full signature, such as "red($color)", and the detail shows the description
	 * followed by the snippet.
	 */
	private void addScssFunctionInfos(List<ICompletionProposal> result, int offset,
			org.eclipse.lsp4j.Range replaceRange) {
		JsonParser parser = new JsonParser();
		int replaceOffset = this.getReplaceOffset(replaceRange);
		for (String func : scssFunctionInfos) {
			JsonObject object = parser.parse(func).getAsJsonObject();
			String funcName = object.has("func") ? object.get("func").getAsString() : "";
			String desc = object.has("desc") ? object.get("desc").getAsString() : "";
			String insertText = object.has("insertText") ? object.get("insertText").getAsString() : "";
			if (StringUtil.isNotEmpty(funcName) && StringUtil.isNotEmpty(desc) && StringUtil.isNotEmpty(insertText)) {
				Completion proposal = Completion.create(Completion.Type.FUNCTION, funcName, insertText, null);
				proposal.detail = desc + "<br/>" + insertText;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = Completion.SNIPPET;
				if (proposal != null) {
					result.add(proposal);
				}
			}
		}
	}

	/**
	 * The label is the bare function name, such as "abs", while example is what gets inserted and
	 * is also shown in the detail.
	 */
	private void addLessFunctionInfos(List<ICompletionProposal> result, int offset,
			org.eclipse.lsp4j.Range replaceRange) {
		JsonParser parser = new JsonParser();
		int replaceOffset = this.getReplaceOffset(replaceRange);
		for (String func : lessFunctionInfos) {
			JsonObject object = parser.parse(func).getAsJsonObject();
			String funcName = object.has("name") ? object.get("name").getAsString() : "";
			String desc = object.has("description") ? object.get("description").getAsString() : "";
			String example = object.has("example") ? object.get("example").getAsString() : "";
			if (StringUtil.isNotEmpty(funcName) && StringUtil.isNotEmpty(desc) && StringUtil.isNotEmpty(example)) {
				Completion proposal = Completion.create(Completion.Type.FUNCTION, funcName, example, null);
				proposal.detail = desc + "<br/>" + example;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = Completion.SNIPPET;
				if (proposal != null) {
					result.add(proposal);
				}
			}
		}
	}

	/**
	 * Adds the scssSnippets entries as SNIPPET proposals, each replacing text from the start of
	 * the server's range.
	 */
	private void addScssSnippets(List<ICompletionProposal> result, int offset, org.eclipse.lsp4j.Range replaceRange,
			int replaceLength) {
		JsonParser parser = new JsonParser();
		int replaceOffset = this.getReplaceOffset(replaceRange);
		for (String snippet : scssSnippets) {
			JsonObject object = parser.parse(snippet).getAsJsonObject();
			String label = object.has("label") ? object.get("label").getAsString() : "";
			String documentation = object.has("documentation") ? object.get("documentation").getAsString() : "";
			String insertText = object.has("insertText") ? object.get("insertText").getAsString() : "";
			if (StringUtil.isNotEmpty(label) && StringUtil.isNotEmpty(documentation)
					&& StringUtil.isNotEmpty(insertText)) {
				Completion proposal = Completion.create(Completion.Type.SNIPPET, label, insertText, null);
				proposal.detail = documentation + "<br/>" + insertText;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = Completion.SNIPPET;
				result.add(proposal);
			}
		}
	}

	/**
	 * Maps an LSP SymbolKind to an outline item type: Function and Method become FUNCTION, Class
	 * becomes CLASS, and null or any other kind becomes ATTRIBUTE.
	 */
	private Completion.Type getType(SymbolKind kind) {
		if (kind == null) {
			return Completion.Type.ATTRIBUTE;
		}
		switch (kind) {
		case Function:
		case Method:
			return Completion.Type.FUNCTION;
		case Class:
			return Completion.Type.CLASS;
		default:
			return Completion.Type.ATTRIBUTE;
		}
	}

	/**
	 * Maps an LSP CompletionItemKind to a Completion type. Constructor, Function and Method become
	 * FUNCTION, Keyword and Operator become KEYWORD, and null or unlisted kinds fall back to
	 * ATTRIBUTE.
	 */
	private Completion.Type toCompletionType(CompletionItemKind kind) {
		if (kind == null) {
			return Completion.Type.ATTRIBUTE;
		}
		switch (kind) {
		case Color:
			return Completion.Type.COLOR;
		case Snippet:
			return Completion.Type.SNIPPET;
		case Constructor:
			return Completion.Type.FUNCTION;
		case File:
			return Completion.Type.FILE;
		case Folder:
			return Completion.Type.FOLDER;
		case Function:
			return Completion.Type.FUNCTION;
		case Keyword:
			return Completion.Type.KEYWORD;
		case Method:
			return Completion.Type.FUNCTION;
		case Operator:
			return Completion.Type.KEYWORD;
		default:
			return Completion.Type.ATTRIBUTE;
		}
	}

	/**
	 * Lexes only the active range when one is set; otherwise it lexes the whole document with an
	 * inclusive end of length - 1, so an empty document gives Range(0, -1).
	 */
	@Override
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document, int offset) {
		IRange range = _activeRange != null ? _activeRange : new Range(0, document.getLength() - 1);
		ILexemeProvider<CSSTokenType> result = new CSSLexemeProvider(document, range, new CSSTokenScanner() {
			@Override
			protected IRule createVarWordsRule() {
				// The rule has no word list, so every word the '&'-prefix detector accepts gets
				// the default CLASS token; the true flag makes matching case-insensitive.
				WordRule varRule = new WordRule(new IdentifierWithPrefixDetector('&'), createToken(CSSTokenType.CLASS),
						true);
				return varRule;
			}
		});
		if (result != null) {
			fFirstLexeme = result.getFirstLexeme();
		}
		return result;
	}

	/**
	 * Asks the server for document symbols and converts each top-level symbol into an OutlineItem.
	 * params must hold "contents" and "startOffset". With no node connection it returns an empty
	 * list.
	 */
	public List<LanguageServer.OutlineItem> getOutLineItems(Map<String, String> params) {

		IMsgConnection conn = LanguageServer.getNodeConnection();
		if (conn == null) {
			return new ArrayList<>();
		}
		ResponseMessageFuture respFuture = conn.request("textDocument/outline", params);
		ResponseMessage resp = respFuture.get();
		List<LanguageServer.OutlineItem> outlineItems = new ArrayList<>();
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(resp.getResult().toString()).getAsJsonArray();
		IDocument jfaceDoc = new Document(params.get("contents"));
		for (int i = 0; i < array.size(); i++) {
			JsonObject object = (JsonObject) array.get(i);
			LessScssOutLine outline = gson.fromJson(object.toString(), LessScssOutLine.class);
			LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
			try {
				int startOffset = Integer.parseInt(params.get("startOffset"));
				item.name = outline.name;
				// kind is LSP's 1-based symbol number, so it indexes values() at kind - 1; kind 12
				// maps to values()[11], which is Function.
				item.type = getType(SymbolKind.values()[outline.kind - 1]);

				item.startoffset = jfaceDoc.getLineOffset(outline.range.start.line) + outline.range.start.character
						+ startOffset;
				item.endoffset = jfaceDoc.getLineOffset(outline.range.end.line) + outline.range.end.character
						+ startOffset;
				item.range_start = jfaceDoc.getLineOffset(outline.selectionRange.start.line)
						+ outline.selectionRange.start.character + startOffset;
				item.range_end = jfaceDoc.getLineOffset(outline.selectionRange.end.line)
						+ outline.selectionRange.end.character + startOffset;
				// Children are attached to this item before it joins the result list.
				pre_order(outline, item, jfaceDoc, startOffset);

			} catch (BadLocationException e) {

				e.printStackTrace();
			}
			// The item is added even when an offset lookup failed, keeping whatever fields were
			// set before the exception.
			outlineItems.add(item);

		}
		return outlineItems;
	}

	/**
	 * Walks the symbol tree depth first, attaching each converted child to its parent before
	 * converting that child's own children. It uses the same offset arithmetic as getOutLineItems,
	 * and each node's children list must be non-null because size() is called on it.
	 */
	public void pre_order(LessScssOutLine ancestorOutLine, LanguageServer.OutlineItem ancestorItem, IDocument jfaceDoc,
			int startOffset) {
		if (ancestorOutLine.children.size() != 0) {
			for (int i = 0; i < ancestorOutLine.children.size(); i++) {
				LessScssOutLine outline = ancestorOutLine.children.get(i);
				LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
				try {
					item.name = outline.name;
					item.type = getType(SymbolKind.values()[outline.kind - 1]);
					item.startoffset = jfaceDoc.getLineOffset(outline.range.start.line) + outline.range.start.character
							+ startOffset;
					item.endoffset = jfaceDoc.getLineOffset(outline.range.end.line) + outline.range.end.character
							+ startOffset;
					item.range_start = jfaceDoc.getLineOffset(outline.selectionRange.start.line)
							+ outline.selectionRange.start.character + startOffset;
					item.range_end = jfaceDoc.getLineOffset(outline.selectionRange.end.line)
							+ outline.selectionRange.end.character + startOffset;

					ancestorItem.addChild(item);
				} catch (BadLocationException e) {

					e.printStackTrace();
				}
				pre_order(outline, item, jfaceDoc, startOffset);
			}
		}

	}

}
