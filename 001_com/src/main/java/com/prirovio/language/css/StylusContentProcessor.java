/*
 * Gives Stylus code completion on top of CSSContentProcessor, where rule nesting is read from
 * indentation instead of braces. createLexemeProvider lexes the document with '$' words as
 * identifiers and records the first lexeme. getLocationTypeByLexeme then classifies the cursor
 * from the lexeme before it, the document's first line and indentation against the line above. It
 * stores _currentLexeme, _replaceRange and fLineFirstLexeme, which getInsideLocationType,
 * getPropertyName and overridePostfix read afterwards, so the calls must come in that order.
 * Built-in Stylus functions from a fixed table and variables or functions assigned in the document
 * feed the proposal lists.
 */
package com.prirovio.language.css;

import com.prirovio.language.Completion;
import com.prirovio.language.Options;

import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.css.contentassist.Location;
import io.dcloud.editor.css.contentassist.LocationType;
import io.dcloud.editor.css.contentassist.model.ValueElement;
import io.dcloud.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import io.dcloud.editor.css.parsing.CSSTokenScanner;
import io.dcloud.editor.css.parsing.lexer.CSSLexemeProvider;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.Point;

public class StylusContentProcessor extends CSSContentProcessor {
	

	/**
	 * First lexeme of the lexed range, set by createLexemeProvider. While it is null,
	 * getLocationTypeByLexeme answers OUTSIDE_RULE without any lookups.
	 */
	private Lexeme<CSSTokenType> fFirstLexeme;
 	/**
 	 * First lexeme on the cursor's line, set by getLocationTypeByLexeme. It is used as the
 	 * property name, and a cursor past its end counts as being in a value.
 	 */
 	private Lexeme<CSSTokenType> fLineFirstLexeme;

	@Override
	public ICompletionProposal[] computeCompletions(Options option) {
		// Both branches hand back the parent's result unchanged, null included.
		ICompletionProposal[] result= super.computeCompletions(option);
		if(result!=null){
			return result;
		}
		return null;
		
	}

	
	@Override
	protected Completion addProposal(Completion.Type type, String displayName, String replaceString, String description, String fileLocation,
			Point selectPoint, int offset, int relativeCursorPosition, int linkedCursorPosition, boolean isApplyNeedReContentAssist) {
		
		// relativeCursorPosition is replaced by 0, so every proposal is built with that cursor
		// hint reset whatever the caller passed.
		return super.addProposal(type, displayName, replaceString, description, fileLocation, selectPoint, offset, 0, linkedCursorPosition,
				isApplyNeedReContentAssist);
	}

	@Override
	protected Map<String, ValueElement> getBuiltinFns(ILexemeProvider<CSSTokenType> lexemeProvider) {
		// Built-in entries go in first and the parent's functions after, so a parent entry with
		// the same key replaces the Stylus one.
		Map<String, ValueElement> result=new HashMap<String,ValueElement>();
		// Each builtIns row is signature, description, lookup key; a row of any other length is
		// skipped.
		for (String[] fn : builtIns) {
			if(fn.length==3){
				ValueElement val = new ValueElement();
				val.setName( fn[0]);
				val.setDescription(fn[1]);
				result.put(fn[2],val);
			}
		}
		result.putAll(super.getBuiltinFns(lexemeProvider));	
		
		return result;
	}

	@Override
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document, int offset) {
		// Without an active range the whole document is lexed, from index 0 to the last character
		// index.
		IRange range = _activeRange != null ? _activeRange : new Range(0, document.getLength() - 1);
			ILexemeProvider<CSSTokenType> result = new CSSLexemeProvider(document, range, new CSSTokenScanner() {
				@Override
				protected IRule createVarWordsRule() { //used for $ varibale
					// Words starting with '$' become one IDENTIFIER token, matched ignoring case,
					// so a name like $gap is completed and looked up as a whole.
					WordRule varRule = new WordRule(new IdentifierWithPrefixDetector('$'), createToken(CSSTokenType.IDENTIFIER), true);

                    return varRule;
                }
            });
		if(result!=null ){
			// Recording the first lexeme here is what lets getLocationTypeByLexeme find the
			// document's first line.
			fFirstLexeme = result.getFirstLexeme();
		}
		return result;
	}
	/**
	 * Counts a line's leading whitespace: a space adds 1 and a tab adds 4, stopping at the first
	 * other character. E.g. a tab and two spaces before "color" give 6, a blank or whitespace-only
	 * line gives its full count, and an empty line gives 0.
	 */
	public int getLineIndent(IDocument document,int line) throws BadLocationException{
		IRegion region = document.getLineInformation(line);
		int indent=0;
		if(region!=null){
			for (int i = region.getOffset(); i < region.getOffset()+region.getLength(); i++) {
				char ch = document.getChar(i);
				if(ch==' '){
					indent+=1;
				}else if(ch=='\t'){
					indent+=4;
				}else{
					return indent;
				}
			}
		}
		return indent;
	}

	@Override
	public Location getInsideLocationType(ILexemeProvider<CSSTokenType> lexemeProvider, int offset, boolean needChangeReplaceRange) {
		// The offset is moved back one, to the character before the cursor, matching the shift in
		// getLocationTypeByLexeme.
		offset=offset-1;
		LocationType locationType = LocationType.ERROR;
		// ERROR is only a starting value; every path below replaces it.
		Location location = new Location( locationType);
		// A FUNCTION lexeme under the cursor means the cursor is inside a call's argument list;
		// the lexeme before it, when there is one, is taken as the method name.
		if(_currentLexeme!=null && _currentLexeme.getType()==CSSTokenType.FUNCTION){
			location.setLocationType( LocationType.INSIDE_VALUE);
			location.setInMethod(true);
			Lexeme<CSSTokenType> prev = lexemeProvider.getPreviousLexeme(_currentLexeme.getStartingOffset());
			if(prev!=null)
				location.setMethodName(prev.getText());
			return location;
		}
		
		// A position past the end of the line's first lexeme is a value position; e.g. typing
		// "red" in "color red" completes values, while typing "col" at the line start completes
		// properties. Without a line lexeme the result is also INSIDE_PROPERTY.
		if(fLineFirstLexeme!=null && offset>fLineFirstLexeme.getEndingOffset()){
			location.setLocationType( LocationType.INSIDE_VALUE);
		}
		else
			location.setLocationType( LocationType.INSIDE_PROPERTY);
		return location;
	}

	@Override
	protected void addInsideRuleProposals(List<ICompletionProposal> proposals, ILexemeProvider<CSSTokenType> lexemeProvider,
			int offset, char activationChar, boolean autofix) {
		super.addInsideRuleProposals(proposals, lexemeProvider, offset, activationChar, autofix);
		// Outside value positions the outer-rule proposals are added as well, since an indented
		// Stylus line may start either a property or a nested selector.
		if(locationType!=LocationType.INSIDE_VALUE){
			
			Lexeme<CSSTokenType> prevLexeme = lexemeProvider.getPreviousLexeme(offset);
			// After an "=" the user is writing an assignment value, so selector and outer-rule
			// proposals are left out.
			if(prevLexeme!=null && prevLexeme.getType()==CSSTokenType.EQUAL){
				return ;
			}
			super.addOutsideRuleProposals(proposals, lexemeProvider, offset);
		}

	}
	@Override
	protected Map<String, String> getLocalVariables(ILexemeProvider<CSSTokenType> lexemeProvider) {
		// Scans the lexemes once from the first. "name = value" maps name to the text of the
		// single lexeme after '=', or to "" when nothing follows. A FUNCTION token right after a
		// name that starts its line maps "name()" to the name plus the function token text. A
		// later assignment to the same name overwrites the earlier one.
		Map<String,String> result = new HashMap<String,String>();
		Lexeme<CSSTokenType> nextLexeme;
		for (Lexeme<CSSTokenType> lexeme = lexemeProvider.getFirstLexeme(); lexeme!=null; lexeme = nextLexeme) {
			nextLexeme = lexemeProvider.getNextLexeme(lexeme.getEndingOffset());
			if(nextLexeme!=null){
				//e.g red =#f00 ,red+color
				if(nextLexeme.getType()==CSSTokenType.EQUAL){
					// nextLexeme moves past '=' to the value, so the loop resumes at the value
					// lexeme; e.g. "red = #f00" stores red to "#f00" and then examines "#f00".
					nextLexeme = lexemeProvider.getNextLexeme(nextLexeme.getEndingOffset());
					String value = nextLexeme!=null ? nextLexeme.getText():"";
					result.put(lexeme.getText(), value);
				}else if(nextLexeme.getType()==CSSTokenType.FUNCTION){
					//e.g. red(a)=#ff+a
					try {
						IDocument doc = getJFaceDocument();
						int line = doc.getLineOfOffset(nextLexeme.getStartingOffset());
						int lineoffset = doc.getLineOffset(line);
						Lexeme<CSSTokenType> lineFirstLexeme=lexemeProvider.getCeilingLexeme(lineoffset);
						// Only a name that is the line's first lexeme counts as a function
						// definition, so a call inside a value such as "color red(a)" is not
						// collected.
						if(lineFirstLexeme==lexeme){
							result.put(lexeme.getText()+"()", lexeme.getText()+nextLexeme.getText());
						}	
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	@Override
	protected LocationType getFallbackLocationType() {
		return LocationType.OUTSIDE_RULE;
	}
	@Override
	protected String getPropertyName(ILexemeProvider<CSSTokenType> lexemeProvider,int offset) {
		// The name is the first lexeme of the cursor's line whatever the offset. It stays null
		// until getLocationTypeByLexeme has set it.
		if(fLineFirstLexeme!=null)
			return fLineFirstLexeme.getText();
		return null;
	}
	
	@Override
	protected String overridePostfix(String postfix) {
		// When the lexeme being completed is the first on its line, a trailing space is added only
		// if that lexeme reaches the line's last character. If more text follows on the line, no
		// postfix is added, so the existing spacing stays as it is.
		if(_currentLexeme!=null && _currentLexeme==fLineFirstLexeme){
			IDocument doc = getJFaceDocument();
			try {
				IRegion region = doc.getLineInformationOfOffset(_currentLexeme.getEndingOffset());
				if(_currentLexeme.getEndingOffset()>=region.getOffset()+region.getLength()-1)
					return " ";
				else
					return "";
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		
		// Every other case, including a failed line lookup, gets a single space.
		return " ";
	}

	@Override
	public LocationType getLocationTypeByLexeme(int offset,	ILexemeProvider<CSSTokenType> lexemeProvider) {
		if(fFirstLexeme==null)
			return LocationType.OUTSIDE_RULE;
		IDocument document = getJFaceDocument();
		try {
			// Lexemes are looked up one character before the cursor. If nothing is lexed there,
			// e.g. on a space, the position one further back is tried, so "color |" still finds
			// "color".
			offset=offset-1;
			int firstLine = document.getLineOfOffset(fFirstLexeme.getStartingOffset());
			_currentLexeme = lexemeProvider.getLexemeFromOffset(offset);
			if(_currentLexeme==null){
				_currentLexeme = lexemeProvider.getLexemeFromOffset(offset-1);
			}
			// The replace range defaults to the whole current lexeme and may be null when no
			// lexeme was found.
			_replaceRange=_currentLexeme;
			int curLine = document.getLineOfOffset(offset);
			IRegion lineRange = document.getLineInformation(curLine);
			if(_currentLexeme!=null){
				if(_currentLexeme.getType()==CSSTokenType.FUNCTION){
					return LocationType.UNKNOWN;
				}
				if(_currentLexeme.getType()==CSSTokenType.DOUBLE_QUOTED_STRING||
						_currentLexeme.getType()==CSSTokenType.SINGLE_QUOTED_STRING){
					// For a quoted string only the text between the quotes is replaced; e.g. a
					// lexeme from 10 to 16 gives a replace range from 11 to 15.
					_replaceRange=new Range(_currentLexeme.getStartingOffset()+1,_currentLexeme.getEndingOffset()-1);
					Lexeme<CSSTokenType> prevLexeme = lexemeProvider.getPreviousLexeme(_currentLexeme.getStartingOffset());
					// A string right after an import keyword means an import path is being
					// completed.
					if(prevLexeme!=null && prevLexeme.getType()==CSSTokenType.IMPORT)
						return LocationType.IN_IMPORT_RULE;
				}
				
				// A lexeme starting exactly at the line start has no indentation, and every lexeme
				// on the document's first line counts as top level; both return OUTSIDE_RULE.
				if (_currentLexeme.getStartingOffset() == lineRange.getOffset()||curLine==firstLine) {
					return LocationType.OUTSIDE_RULE;
				}
			}
			
			// The ceiling lexeme at the line's start offset is the line's first token, kept for
			// the property and postfix lookups that follow.
			fLineFirstLexeme=lexemeProvider.getCeilingLexeme(lineRange.getOffset()); 
			int prevLine = curLine-1;
			int prevIndent = getLineIndent(document,prevLine);
			int curIndent = getLineIndent(document, curLine);
			// Deeper indentation than the line above means a nested rule body; e.g. ".a" at 2
			// spaces followed by "color" at 4. Shallower indentation returns OUTSIDE_RULE, and
			// equal indentation stays INSIDE_RULE.
			if(curIndent>prevIndent){
				return LocationType.INSIDE_RULE;
			}else if(curIndent<prevIndent){
				return LocationType.OUTSIDE_RULE;
			}else  
				return LocationType.INSIDE_RULE;
				
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// Only reached after a BadLocationException. The parent's coarse classification is used
		// when it is asked for, otherwise INSIDE_RULE.
		return isNeedComputeLocationType()?getCoarseLocationType(lexemeProvider, offset):LocationType.INSIDE_RULE;
	}

	@Override
	protected IParseNode getActiveASTNode(int offset) {
		// Returning null offers no parse node for any offset, leaving location decisions to the
		// lexeme logic above.
		return null;
	}

	@Override
	public String getSnippetType() {
		// Maps the last computed location to a snippet scope: null when no location is known or
		// for attribute locations, "none" inside values, and "source.stylus" for every other type.
		if(locationType==null)
			return null;
		switch (locationType) {
			case OUTSIDE_ATTRIBUTE:
			case OUTSIDE_ATTRIBUTE_VALUE:
				return null;
			case INSIDE_PROPERTY:
				return "source.stylus";
			case INSIDE_VALUE:
				return "none";
			case OUTSIDE_RULE:
				return "source.stylus";
			default:
				return "source.stylus";
		}
	}
	
	//build in function for stylus
	private String[][] builtIns =  {
		// Color Functions
		{"red(color[, value])","Return the red component of the given color, or set the red component to the optional second value argument.","red()"},
		{"green(color[, value])","Return the green component of the given color, or set the green component to the optional second value argument.","green()"},
		{"blue(color[, value])","Return the blue component of the given color, or set the blue component to the optional second value argument.","blue()"},
		{"alpha(color[, value])","Return the alpha component of the given color, or set the alpha component to the optional second value argument.","alpha()"},
		{"dark(color)","Check if color is dark:","dark()"},
		{"light(color)","Check if color is light:","light()"},
		{"hue(color[, value])","Return the hue of the given color, or set the hue component to the optional second value argument.","hue()"},
		{"saturation(color[, value])","Return the saturation of the given color, or set the saturation component to the optional second value argument.","saturation()"},
		{"lightness(color[, value])","Return the lightness of the given color, or set the lightness component to the optional second value argument.","lightness()"},
		// List Functions
		{"push(expr, args…)","Push the given args to expr.","push()"},
		{"pop(expr)","Pop a value from expr.","pop()"},
		{"shift(expr)","Shift an element from expr.","shift()"},
		{"unshift(expr, args…)","Unshift the given args to expr.","unshift()"},
		{"index(list, value)","Returns the index (zero-based) of a value within a list.","index()"},
		{"keys(pairs)","Return keys in the given pairs:","keys()"},
		{"values(pairs)","Return values in the given pairs:","values()"},
		{"list-separator(list)","Return the separator of the given list.","list-separator()"},
		// Misc Functions
		{"typeof(node)","Return type of node as a string.","typeof()"},
		{"unit(unit[, type])","Return a string for the type of unit or an empty string, or assign the given type without unit conversion.","unit()"},
		
		//Math Function
		{"percentage(num)","Convert a num to a percentage.","percentage()"},
		{"abs(unit)",
		"  abs(-5px)\n"+
		"  // => 5px\n"+
		"\n"+
		"  abs(5px)\n"+
		"  // => 5px\n"+
		"","abs()"},
		{"ceil(unit)",
		"  ceil(5.5in)\n"+
		"  // => 6in\n"+
		"","ceil()"},
		{"floor(unit)",
		"  floor(5.6px)\n"+
		"  // => 5px\n"+
		"","floor()"},
		{"round(unit)",
		"  round(5.5px)\n"+
		"  // => 6px\n"+
		"\n"+
		"  round(5.4px)\n"+
		"  // => 5px\n"+
		"","round()"},
		{"sin(angle)","Returns the value of sine for the given angle. If the angle is given as a degree unit, like 45deg, it is treated as a degree, otherwise it is treated as radians.","sin()"},
		{"cos(angle)","Returns the value of cosine for the given angle. If the angle is given as a degree unit, like 45deg, it is treated as a degree, otherwise it is treated as radians.","cos()"},
		{"tan(angle)","Returns the value of tangent for the given angle. If the angle is given as a degree unit, like 45deg, it is treated as a degree, otherwise it is treated as radians.","tan()"},
		{"min(a, b)",
		"  min(1, 5)\n"+
		"  // => 1\n"+
		"","min()"},
		{"max(a, b)",
		"  max(1, 5)\n"+
		"  // => 5\n"+
		"","max()"},
		{"even(unit)",
		"  even(6px)\n"+
		"  // => true\n"+
		"","even()"},
		{"odd(unit)",
		"  odd(5mm)\n"+
		"  // => true\n"+
		"","odd()"},
		{"sum(nums)",
		"  sum(1 2 3)\n"+
		"  // => 6\n"+
		"","sum()"},
		{"avg(nums)"," avg(1 2 3)\n"+
		" // => 2\n"+
		"","avg()"},
		
		//Literal Function
		{"range(start, stop[, step])","Returns a list of units from start to stop (included) by given step. If step argument is omitted, it defaults to 1. The step must not be zero.","range()"},
		{"base-convert(num, base, width)","Returns a Literal num converted to the provided base, padded to width with zeroes (default width is 2)","base-convert()"},
		{"match(pattern, string[, flags])","Retrieves the matches when matching a val(string) against a pattern(regular expression).","match()"},
		{"replace(pattern, replacement, val)","Returns string with all matches of pattern replaced by replacement in given val","replace()"},
		{"join(delim, vals…)","Join the given vals with delim.","join()"},
		{"split(delim, val)","The split()` method splits a string/ident into an array of strings by separating the string into substrings.","split()"},
		{"substr(val, start, length)","The substr() method returns the characters in a string beginning at the specified location through the specified number of characters.","substr()"},
		{"slice(val, start[, end])","The slice() method extracts a section of a string/list and returns a new string/list.","slice()"},
		
		//Color Function
		{"hsla(color | h,s,l,a)","Convert the given color to an HSLA node, or h,s,l,a component values.","hsla()"},
		{"hsl(color | h,s,l)","Convert the given color to an HSLA node, or h,s,l,a component values.","hsl()"},
		{"rgba(color | r,g,b,a)","Return RGBA from the r,g,b,a channels or provide a color to tweak the alpha.","rgba()"},
		{"rgb(color | r,g,b)","Return a RGBA from the r,g,b channels or cast to an RGBA node.","rgb()"},
		{"blend(top[, bottom])","Blends the given top color over the bottom one using the normal blending. The bottom argument is optional and is defaulted to #fff.","blend()"},
		{"lighten(color, amount)","Lighten the given color by amount. This function is unit-sensitive, for example supporting percentages as shown below.","lighten()"},
		{"darken(color, amount)","Darken the given color by amount.This function is unit-sensitive, for example supporting percentages as shown below.","darken()"},
		{"desaturate(color, amount)","Desaturate the given color by amount.","desaturate()"},
		{"saturate(color, amount)","Saturate the given color by amount.","saturate()"},
		{"complement(color)","Gives the complementary color. Equals to spinning hue to 180deg.","complement()"},
		{"invert(color)","Inverts the color. The red, green, and blue values are inverted, while the opacity is left alone.","invert()"},
		{"spin(color, amount)","Spins hue of the given color by amount.","spin()"},
		{"grayscale(color)","Gives the grayscale equivalent of the given color. Equals to desaturate by 100%.","grayscale()"},
		{"mix(color1, color2[, amount])","Mix two colors by a given amount. The amount is optional and is defaulted to 50%.","mix()"},
		{"tint(color, amount)","Mix the given color with white.","tint()"},
		{"shade(color, amount)","Mix the given color with black.","shade()"},
		{"luminosity(color)","Returns the relative luminance of the given color.","luminosity()"},
		{"contrast(top[, bottom])","Returns the contrast ratio object between top and bottom colors, based on script underlying “contrast ratio” tool by Lea Verou.","contrast()"},
		{"transparentify(top[, bottom, alpha])","Returns the transparent version of the given top color, as if it was blend over the given bottom color (or the closest to it, if it is possible).","transparentify()"},
		
		//String Function
		{"unquote(str | ident)","Unquote the given str and returned as a Literal node.","unquote()"},
		{"convert(str)","Like unquote() but tries to convert the given str to a Stylus node.","convert()"},
		{"s(fmt, …)","The s() function is similar to unquote(), in that it returns a Literal node, however it accepts a format string much like C’s sprintf(). Currently the only specifier is %s.","s()"},
		
		//File-system Function
		{"basename(path[, ext])","Returns the basename of path, (optionally) with ext extension removed.","basename()"},
		{"dirname(path)","Returns the dirname of path.","dirname()"},
		{"extname(path)","Returns the filename extension of path including the dot.","extname()"},
		{"pathjoin(…)","Peform a path join.","pathjoin()"},
		
		//Misc Function
		{"current-media()","current-media() function returns the string of the current block’s @media rule or '' if there is no @media above the block.","current-media()"},
		{"+cache(keys…)","+cache is a really powerful built-in function that allows you to create your own “cachable” mixins.","+cache()"},
		{"+prefix-classes(prefix)","Stylus comes with a block mixin prefix-classes that can be used for prefixing the classes inside any given Stylus’ block. For example:","+prefix-classes()"},
		{"lookup(name)","Allows to lookup a variable with a given name, passed as a string. Returns null if the variable is undefined.","lookup()"},
		{"define(name, expr[, global])","Allows to create or overwrite a variable with a given name, passed as a string, onto current scope (or global scope if global is true).","define()"},
		{"operate(op, left, right)","Perform the given op on the left and right operands:","operate()"},
		{"length([expr])","Parenthesized expressions may act as tuples, the length() function returns the length of such expressions.","length()"},
		
		//Custom Function
		{"selector()","Returns the compiled current selector or & if called at root level.","selector()"},
		{"selector-exists(selector)","Returns true if the given selector exists.","selector-exists()"},
		{"warn(msg)","Warn with the given error msg, does not exit.","warn()"},
		{"error(msg)","Exits with the given error msg.","error()"},
		{"last(expr)","Return the last value in the given expr:","last()"},
		{"p(expr)","Inspect the given expr:","p()"},
		{"opposite-position(positions)","Return the opposites of the given positions.","opposite-position()"},
		{"image-size(path)","Returns the width and height of the image found at path. Lookups are performed in the same manner as @import, altered by the paths setting.","image-size()"},
		{"embedurl(path[, encoding])","Returns an inline image as a url() literal, encoded with encoding (available encodings: base64 (default), and utf8).","embedurl()"},
		{"add-property(name, expr)","Adds property name, with the given expr to the closest block.","add-property()"},
		{"json(path[, options])","Convert a .json file into stylus variables or an object. Nested variable object keys are joined with a dash (-).","json()"},
		{"use(path)","You can use any given js-plugin at given path with use() function right inside your ‘.styl’ files, like this:","use()"},
	};
}
