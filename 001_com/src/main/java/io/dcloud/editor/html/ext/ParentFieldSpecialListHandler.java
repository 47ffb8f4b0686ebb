/*
 * Completes field names from a "properties" object found above the cursor node. setCurrentNode
 * stores the node under the cursor. doComputeSpecialProposals climbs five parents from that node
 * to a name/value pair. When the pair's key is "properties" and its value is an object, it adds
 * one string completion per string-keyed entry, using the given replace range.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ParentFieldSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware,IJSActivationCharAware {
	
	public ParentFieldSpecialListHandler() {
		super();
	}
	
	/**
	 * Set by setCurrentNode; while null, no proposals are added.
	 */
	private JSNode currentNode = null;
	
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		if(currentNode!=null) {
			// Five fixed steps up from the cursor node; the node found there must be a pair keyed
			// "properties" for anything to be offered.
			IParseNode propertyNode = currentNode.getParent().getParent().getParent().getParent().getParent();
			if(propertyNode instanceof JSNameValuePairNode) {
				IParseNode keyNode = (((JSNameValuePairNode)propertyNode).getName());
				// A key that is not a string node becomes "", which fails the "properties" test.
				String propertiesString = (keyNode instanceof JSStringNode) ? ((JSStringNode)keyNode).getString() : "";
				IParseNode valueNode = (((JSNameValuePairNode)propertyNode).getValue());
				if(propertiesString.equals("properties") && valueNode instanceof JSObjectNode) {
					JSObjectNode properties = (JSObjectNode)valueNode;
					for(int j = 0; j < properties.getChildCount();j++) {
						IParseNode fieldNode = properties.getChild(j);
						if(fieldNode instanceof JSNameValuePairNode) {
							IParseNode field = ((JSNameValuePairNode)fieldNode).getName();
							if(field instanceof JSStringNode) {
								JSStringNode fieldStringNode = (JSStringNode) field;
								String fieldName = fieldStringNode.getString();
								// The field name is both label and inserted text, e.g. an entry
								// "age": {...} yields the completion "age".
								Completion c = Completion.create(Completion.Type.STRING, fieldName, fieldName, repalceRange);
								result.add(c);
							}
						}
					}
				} 
			}
		}
		
	}
	private char activationChar;
	@Override
	public void setActivationChar(char activationChar) {
		this.activationChar = activationChar;
	}

	private boolean autoActivated;
	@Override
	public void setAutoActivated(boolean autoActivated) {
	    this.autoActivated = autoActivated;
	}
	@Override
	public void setCurrentNode(JSNode jsnode) {
		currentNode = jsnode;
	}
}
