/*
 * Handler that proposes nothing: doComputeSpecialProposals ignores its arguments and leaves the
 * result set as it is.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class HTMLSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
	}

}
