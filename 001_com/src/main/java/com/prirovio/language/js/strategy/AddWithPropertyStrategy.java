/*
 * Completes names inside a with block from the object it names. The expression's types are
 * inferred in the scope at the with statement's start, not at the cursor.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.js.LocationInfo;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.parsing.ast.JSWithNode;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Offers the members of the object of an enclosing "with" statement.
 */
public class AddWithPropertyStrategy extends CommonStrategy {

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		JSWithNode with = ParseUtil.getWithNode(location.activeNode);
		// Outside any with statement there is nothing to add.
		if (with == null) {
			return;
		}
		JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(ParseUtil.getScopeAtOffset(with, with.getStartingOffset()), getProject(), getDocument(), indexHelper);
		for (TypeElement type : inferrer.getTypes(with.getExpression())) {
			// A type that carries its own properties offers those directly. Otherwise a named type
			// is expanded through the index with its supertypes; a type with neither adds nothing.
			if (type.hasProperties()) {
				for (PropertyElement p : type.getProperties()) {
					result.add(createCompletion(p, 999));
				}
			} else if (type.getName() != null) {
				addTypePropertiesByIndex(result, type.getName(), offset, 999, new HashSet<String>());
			}
		}
	}
}
