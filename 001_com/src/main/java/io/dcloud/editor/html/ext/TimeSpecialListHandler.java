/*
 * Supplies a special-list handler whose doComputeSpecialProposals is empty, so it adds no
 * proposals to the result set.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class TimeSpecialListHandler extends CommonSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML)
	{
		
	}
}
