/*
 * Offers the values listed for the charset attribute of meta in the HTML index, as high-relevance
 * completions with their descriptions.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CharsetSpecialListHandler extends CommonSpecialListHandler {
    private IRange _replaceRange = null;
    @Override
    public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result,boolean isHTML) {
    	HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
    	// The index helper is built on each call from the current project and document.
    	AttributeElement charsetAttr = queryHelper.getAttribute("meta", "charset");
    	// If the index lacks that attribute, no proposals are added.
    	if(charsetAttr == null) {
    		return;
    	}
    	Map<String, String> classResults = new HashMap<>();
        // Each value name maps to its description; a repeated name keeps the last description.
        for (ValueElement value : charsetAttr.getValues()) {
            classResults.put(value.getName(), value.getDescription());
        }
        addProposals(replaceRange, result, classResults, Completion.Type.ATTRIBUTE, Completion.RELEVANCE_HIGH,isHTML);
    }
    @Override
   public IRange getReplaceRange() {
        return _replaceRange;
    }
}
