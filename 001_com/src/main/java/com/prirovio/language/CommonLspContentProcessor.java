/*
 * A content processor whose completion, function-detail, name-evaluation and hover methods each
 * return null, while document setup and special-list proposals come from its base class.
 */
package com.prirovio.language;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CommonLspContentProcessor extends CommonContentProcessor {

	@Override
	public ICompletionProposal[] computeCompletions(Options options) {
		return null;
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(Options options) {
		return null;
	}

	@Override
	public String evaluateName(TextDocument document, int index) {
		return null;
	}

	@Override
	public HoverResponse hoverResult(TextDocument doc, int offset,
			Project project) {
		return null;
	}

}
