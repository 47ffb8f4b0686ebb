/*
 * Offers the eight strings typeof can return as high-relevance string completions, each described
 * as "typeof" plus the value, e.g. "typeof bigint".
 */
package io.dcloud.editor.js.contentassist.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.html.ext.CommonSpecialListHandler;
import io.dcloud.parsing.lexer.IRange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Values of a "TypeString": the results typeof can give.
 */
public class TypeSpecialListHandler extends CommonSpecialListHandler {
	/**
	 * The proposals are built from a linked map filled in this array's order, so this order is
	 * also the order of the map passed to addProposals.
	 */
	private static final String[] TYPES = { "undefined", "object", "boolean", "number", "bigint", "string", "symbol", "function" };

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String type : TYPES) {
			values.put(type, "typeof " + type);
		}
		addProposals(replaceRange, result, values, Completion.Type.STRING, Completion.RELEVANCE_HIGH, isHTML);
	}
}
