/*
 * Builds completions for module-name strings from the project index. Each indexed type whose name
 * starts with "@" is offered with its description as a high-relevance string proposal over the
 * replace range.
 */
package io.dcloud.editor.js.contentassist.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.html.ext.CommonSpecialListHandler;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.parsing.lexer.IRange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Values of a "ModuleString": the system modules the metadata declares, whose type names start
 * with "@", such as "@system.router".
 */
public class ModuleSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML) {
		// A linked map keeps the order the index returns. A repeated name keeps its first position
		// but takes the later description.
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (TypeElement type : JSIndexQueryHelper.createIndexHelper(getProject(), getDocument()).getTypes()) {
			if (type.getName() != null && type.getName().startsWith("@")) {
				values.put(type.getName(), type.getDescription());
			}
		}
		addProposals(replaceRange, result, values, Completion.Type.STRING, Completion.RELEVANCE_HIGH, isHTML);
	}
}
