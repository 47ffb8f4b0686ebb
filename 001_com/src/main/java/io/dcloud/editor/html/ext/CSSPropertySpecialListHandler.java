/*
 * Offers every CSS property name from the CSS index as attribute-style completions. The static map
 * is filled from the index when empty, passed to addProposals, then cleared, so each call queries
 * the index again.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.common.extensions.ISpecialListHandler;
import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSPropertySpecialListHandler extends CommonSpecialListHandler implements ISpecialListHandler {
	private static Map<String, String> allProps = new HashMap<>();
	
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,boolean isHTML) {
		CSSIndexQueryHelper queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		if(allProps.isEmpty()){
			initProps(queryHelper, allProps);
		}
		addProposals(repalceRange, result, allProps, Completion.Type.ATTRIBUTE, -1,isHTML);
		// Because of this clearing, the map holds no entries between calls.
		allProps.clear();
	}

	protected void initProps(CSSIndexQueryHelper queryHelper, Map<String, String> allProps) {
		List<PropertyElement> props = queryHelper.getProperties();
		// A property name that appears twice keeps the description of the last one listed.
		for(PropertyElement prop : props){
			allProps.put(prop.getName(), prop.getDescription());
		}
	}

}
