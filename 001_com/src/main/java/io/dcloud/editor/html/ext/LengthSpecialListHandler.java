/*
 * Provides a special-list handler whose doComputeSpecialProposals leaves the result set untouched,
 * so it contributes no completion proposals.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class LengthSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
	}
}
