/*
 * Provides HTML content assist for UX documents. It plugs in its own JS and CSS processors, and
 * the JS processor has its own completion routine. That routine finds the cursor's location type,
 * picks the completion strategies for that type, runs each one against a shared index helper and
 * merges their proposals into one result.
 */
package com.prirovio.language.html;

import com.prirovio.language.css.CSSContentProcessor;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.strategy.AddCoreLibraryStrategy;
import com.prirovio.language.js.strategy.AddExportFuncStrategy;
import com.prirovio.language.js.strategy.AddObjectLiteralPropertyStrategy;
import com.prirovio.language.js.strategy.AddProjectLibraryStrategy;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddStringValueStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.AddThisPropertyStrategy;
import com.prirovio.language.js.strategy.IStrategy;

import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.LocationType;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class UXContentProcessor extends HTMLContentProcessor {

	/**
	 * Answers false for every element and attribute pair, so this check never marks an attribute
	 * value as JavaScript.
	 */
	@Override
	protected boolean isJSAttribute(String elementName, String attributeName) {
		return false;
	}
	
	
	public static CSSContentProcessor newCSSContentProcessor(){
		return new CSSContentProcessor();
	}
	
	@Override
	public HTMLIndexQueryHelper createQueryHelper() {
		return HTMLIndexQueryHelper.createIndexHelper(getProject(),
				 getDocument());
	}

	/**
	 * Builds a new JS processor on every call; no instance is cached between requests.
	 */
	@Override
	protected JSContentProcessor getJSContentProcessor(){
		return newJSContentProcessor();
	}
	

	@Override
	protected CSSContentProcessor getCSSContentProcessor() {
		return newCSSContentProcessor();
	}
	
	public static JSContentProcessor newJSContentProcessor(){
		return new JSContentProcessor(){
			
			@Override
			protected JSIndexQueryHelper createQueryHelper() {
				// Takes the JS index helper from the project, keyed by the current document.
				return getProject().getJSIndexQueryHelper(getDocument());
			}

			 @Override
			public ICompletionProposal[] computeEvents(com.prirovio.language.Options option) {				
				// An auto-activated request whose trigger character is not valid returns null
				// rather than an empty array.
				if(!isValidActivateChars(option.activeChar)&&option.autoActivated){
					return null;
				}
				// The set drops proposals that several strategies return twice, and it keeps no
				// ordering.
				Set<ICompletionProposal> result = new HashSet<ICompletionProposal>();
				int offset = option.offset;				
				JSParseRootNode ast = getAst(getDocument(), option.range_start, option.range_length);
				// The location is read at offset-1, the character just before the cursor.
				com.prirovio.language.js.LocationInfo location = getLocation(ast, offset-1);	
				location.activeChar = option.activeChar;
				location.autoActivated = option.autoActivated;
				// When the AST gives no useful position (unknown or global), the location is
				// worked out again from the lexemes around the cursor.
				if(location.type==LocationType.UNKNOWN||location.type==LocationType.IN_GLOBAL){
					location =getLocationByLexeme(getDocument(), location, option);
				}
				List<IStrategy> strategies = new ArrayList<IStrategy>();				
				switch(location.type){
				case IN_ARGUS_VALUE:
				case IN_ASSIGN_VALUE:
				case IN_GLOBAL:
				case IN_VARIABLE_NAME:{
					strategies.add(new AddExportFuncStrategy());
					break;
				}
				case IN_OBJECT_LITERAL_PROPERTY:				
					strategies.add(new AddObjectLiteralPropertyStrategy());
					break;
				case IN_THIS:
					strategies.add(new AddThisPropertyStrategy());												
					break;
				case IN_PROPERTY_NAME:{
					strategies.add(new AddPropertyStrategy());					
					// Besides adding the strategy, this case sets the document's full-completion
					// scopes from the project, a side effect that outlasts this request.
					getDocument().setFullCompletions(getProject().getFullCompletionScopes());
					break;
				}
				case IN_CONSTRUCTOR:{					
					strategies.add(new AddCoreLibraryStrategy(4113));
					strategies.add(new AddProjectLibraryStrategy(AddProjectLibraryStrategy.FUNCTION));	
					strategies.add(new AddSymbolInScopeStrategy());							
					break;
				}
				case IN_STRING_VALUE:{
					strategies.add(new AddStringValueStrategy());	
					break;
				}
				// Any other location type adds no strategy, so the method returns an empty array.
				default:
					break;
				}
		// The context is set before the strategies run, so each strategy's compute call sees it.
		if(getProject().hasNature("QuickApp")){
					location.context = "Context";
				}
				if(!strategies.isEmpty()){
				    // One index helper is created per request and shared by all strategies. Each
				    // strategy is initialised before it is given the helper and asked to compute.
				    JSIndexQueryHelper indexHelper = createQueryHelper();
					for(IStrategy strategy:strategies){					
						strategy.init(option,getDocument(),getProject());	
						strategy.setIndexHelper(indexHelper);
						result.addAll(strategy.compute(location, offset));
					}
				}
				return result.toArray(new ICompletionProposal[0]);
			}
		};
	}
}
