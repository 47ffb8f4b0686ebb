/*
 * Adds a KEYWORD proposal for each name in JSLanguageConstants.KEYWORDS and then each name in
 * ES6_KEYWORDS. Every proposal carries the description "The '<name>' keyword" and the source
 * "keyword". The cursor location and offset are ignored, and a name present in both lists is
 * offered twice.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.editor.js.JSLanguageConstants;

import java.util.Collection;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddKeywordStrategy extends CommonStrategy {

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		AssistHelper.checkState();
		// Shared source label for every keyword proposal; no real file backs these entries.
		String filepath = "keyword";
		for (String name : JSLanguageConstants.KEYWORDS) {
			String description = "The '" + name + "' keyword";
			Completion c = createCompletion(name, description, filepath, Completion.Type.KEYWORD, -1);
			result.add(c);
		}
		for (String name : JSLanguageConstants.ES6_KEYWORDS) {
			String description = "The '" + name + "' keyword";
			Completion c = createCompletion(name, description, filepath, Completion.Type.KEYWORD, -1);
			result.add(c);
		}
	}
}
