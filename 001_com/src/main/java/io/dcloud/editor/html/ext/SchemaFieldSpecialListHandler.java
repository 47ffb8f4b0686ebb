/*
 * Completes field names for a value inside an array by finding the "properties" entry among the
 * pairs of the object that holds that array. setCurrentNode stores the node.
 * doComputeSpecialProposals goes from it to the array, the array's name/value pair and the
 * enclosing object, then scans that object's pairs. It adds a string completion for every
 * string-keyed field under "properties" except "_id".
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class SchemaFieldSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware,IJSActivationCharAware {
	
	public SchemaFieldSpecialListHandler() {
		super();
	}
	
	private JSNode currentNode = null;
	
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		// Runs only when the cursor node sits directly in an array, e.g. one element of a list of
		// field names.
		if(currentNode!=null && currentNode.getParent() instanceof JSArrayNode) {
			JSArrayNode arrayNode = (JSArrayNode) currentNode.getParent();
			// The array must be a pair's value inside an object; the casts here rely on that
			// shape.
			JSNameValuePairNode nameValuePairNode = (JSNameValuePairNode) arrayNode.getParent();
			JSObjectNode objectNode = (JSObjectNode) nameValuePairNode.getParent();
			for(int i = 0; i < objectNode.getChildCount();i++) {
				IParseNode node = objectNode.getChild(i);
				if(node instanceof JSNameValuePairNode) {
					JSNameValuePairNode propertyNode = (JSNameValuePairNode) node;
					// Each pair key in that object is cast to a string node before it is compared.
					JSStringNode keyNode = (JSStringNode) (propertyNode.getName());
					String propertiesString = keyNode.getString();
					if(propertiesString.equals("properties")) {
						IParseNode valueNode = (propertyNode.getValue());
						if(valueNode instanceof JSObjectNode) {
							JSObjectNode properties = (JSObjectNode)valueNode;
							for(int j = 0; j < properties.getChildCount();j++) {
								IParseNode fieldNode = properties.getChild(j);
								if(fieldNode instanceof JSNameValuePairNode) {
									IParseNode field = ((JSNameValuePairNode)fieldNode).getName();
									if(field instanceof JSStringNode) {
										JSStringNode fieldStringNode = (JSStringNode) field;
										String fieldName = fieldStringNode.getString();
										// Skips "_id", so a schema with _id, name and age offers
										// name and age.
										if(!fieldName.equals("_id")) {
											Completion c = Completion.create(Completion.Type.STRING, fieldName, fieldName, repalceRange);
											result.add(c);
										}
									}
								}
							}
						} 
						// Stops at the first "properties" pair even when its value is not an
						// object, so later pairs with the same key are not read.
						break;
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
