/*
 * Offers field names plus "asc" and "desc" for an order-by value. When the value sits in HTML or
 * in JS inside HTML, it scans the value up to the cursor with the JS scanner. This finds the
 * identifier to replace and tracks a field path. Only in HTML does it parse the page, take its
 * first client DB node, and offer either the fields from its collection schemas or the keys of its
 * explicit field list. Location type and current node come in through setters before the
 * computation runs.
 */
package io.dcloud.editor.html.ext;

import beaver.Scanner;
import beaver.Symbol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirovio.language.Completion;
import com.prirovio.language.html.VuePage;
import com.prirovio.language.js.JSClientDbNode;

import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.JSFlexScanner;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class DBFieldOrderBySpecialListHandler extends CommonSpecialListHandler implements ISpecialValueListLocationType, IJSCurrentNodeAware{

	/**
	 * Assigned only in the scanning branch, so other location types keep whatever range an earlier
	 * call left.
	 */
	IRange _replaceRange;
	SpecialValueLocationType _valueLocationType;
	JSNode _currentNode;
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		List<String> fieldPath = new ArrayList<String>();
		if(_valueLocationType == SpecialValueLocationType.IN_HTML || _valueLocationType == SpecialValueLocationType.IN_JS_HTML) {
			String field = getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());
			JSFlexScanner scanner = new JSFlexScanner();
			scanner.setSource(field);
			Symbol token = null;
			try {
				Symbol prevToken = null;
				// `innerOffset` is the index, within the value, of the character before the
				// cursor. The range defaults to the cursor position.
				int innerOffset = offset - repalceRange.getStartingOffset() -1;
				_replaceRange = new Range(offset, offset - 1);
				// scan the value up to the cursor, tracking the field path and the token under the cursor
				while ((token = scanner.nextToken()).getId() != 0
						&& token.getStart() <= innerOffset) {

					// A token with id 2 pushes the preceding token's text onto the field path. A
					// token with id 51 pops the last entry.
					if (token.getId() == 2 && prevToken != null) {
						fieldPath.add((String) prevToken.value);
					}
					if (token.getId() == 51 && !fieldPath.isEmpty()) {
						fieldPath.remove(fieldPath.size() - 1);
					}
					// Tokens with id 36 are passed over without becoming `prevToken`.
					if(token.getId() == 36) {
						continue;
					}
					// An id-1 token that covers the cursor becomes the replace range, shifted by
					// the value's start. Scanning stops there, and also at id 0 or at a token that
					// starts past the cursor.
					if (token.getStart() <= innerOffset && token.getEnd() >= innerOffset
							&& token.getId() == 1) {
						int initStart = repalceRange.getStartingOffset();
						_replaceRange = new Range(initStart + token.getStart(), initStart + token.getEnd());
						break;
					}
					prevToken = token;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Scanner.Exception e) {
				e.printStackTrace();
			}
		}
		// Proposals are added only for `IN_HTML`. Other location types leave the result untouched.
		if(_valueLocationType == SpecialValueLocationType.IN_HTML) {
			VuePage page = VuePage.parse(getProject(),getDocument());
			page.setActiveOffset(offset);
			List<JSClientDbNode> clientDBNodes = page.getClientDbNodes();
			if(!clientDBNodes.isEmpty()) {
				// Only the first client DB node of the parsed page is used.
				JSClientDbNode clientdb = clientDBNodes.get(0);
				String fields = clientdb.getFields();
				// With no explicit field list, every property of every listed collection's schema
				// is offered.
				if(fields == null) {
					List<String> collectionNames = clientdb.getCollections();
					for(String collectionName: collectionNames) {
						try {
							Map<String, JSClientDbNode.FieldType> properties = new HashMap<String, JSClientDbNode.FieldType>();
							JSClientDbNode.ClientDBCollection dbCollection = parseSchema(collectionName);
							properties = dbCollection.getProperties();
							for (Map.Entry<String, JSClientDbNode.FieldType> entry : properties.entrySet()) {
								JSClientDbNode.FieldType fieldType = entry.getValue();
								String field = entry.getKey();
								String refCollectionName = fieldType.refCollection!=null?"|||" + fieldType.refCollection.getName():"";
								// For example, desc "user name", owner "users" and ref "roles"
								// give "user name|||users|||roles". `createCompletionSchema` uses
								// the second part to find the schema file.
								String desc = fieldType.desc + "|||" + fieldType.owningCollection + (refCollectionName.isEmpty()?"" : refCollectionName);
								result.add(createCompletionSchema(Completion.Type.ATTRIBUTE, field, desc, _replaceRange, null, -1));
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					
				} else if(!fields.isEmpty()) {
					// An explicit field list is parsed for its aliases, and each resulting key is
					// offered with itself as description.
					JsonObject object = ClientDBAliasParser.transform(ClientDBAliasParser.parse(fields));
					for(Map.Entry<String, JsonElement> entry: object.entrySet()) {
						String key = entry.getKey();
						result.add(createCompletionSchema(Completion.Type.ATTRIBUTE, key, key, _replaceRange, null, -1));
					}
				}
				
				// Sort keywords are added whenever a client DB node exists, even when no field
				// proposals were made.
				result.add(createCompletionSchema(Completion.Type.KEYWORD, "asc", "asc", _replaceRange, null, -1));
				result.add(createCompletionSchema(Completion.Type.KEYWORD, "desc", "desc", _replaceRange, null, -1));
			}
		}
		
	}

	@Override
	public IRange getReplaceRange() {
		return _replaceRange;
	}

	/**
	 * Must be called before computing proposals, because the location type decides whether any
	 * scanning or proposals happen.
	 */
	@Override
	public void setLocationType(SpecialValueLocationType specialValueLocationType) {
		_valueLocationType = specialValueLocationType;
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		_currentNode = jsnode;
	}

}
