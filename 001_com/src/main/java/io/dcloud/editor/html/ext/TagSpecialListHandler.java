/*
 * Proposes element names from the HTML index for the current project and document, skipping any
 * name in filterTags.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class TagSpecialListHandler extends CommonSpecialListHandler {
	private Set<String> filterTags = new HashSet<String>();

	private HTMLIndexQueryHelper _queryHelper;

	public TagSpecialListHandler() {
		// Only !DOCTYPE is filtered, so every other indexed element becomes a proposal.
		filterTags.add("!DOCTYPE");
		_queryHelper = null;
	}

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		// A fresh helper is built on each call, so the element list follows the current project
		// and document.
		_queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());

		List<ElementElement> elements = _queryHelper.getElements();
		if (!CollectionsUtil.isEmpty(elements)) {
			for (ElementElement el : elements) {
				if (filterTags.contains(el.getName())) {
					continue;
				}
				// Each element becomes an ATTRIBUTE-typed completion carrying its description,
				// with "" and -1, -1 passed for the remaining arguments.
				result.add(Completion.create(Completion.Type.ATTRIBUTE, el.getName(), el.getDescription(), "", -1, -1, repalceRange));
			}
		}

	}

}
