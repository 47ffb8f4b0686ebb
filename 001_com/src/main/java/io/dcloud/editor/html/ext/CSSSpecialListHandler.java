/*
 * Computes no proposals: a compute call only prints the given replace range to standard output and
 * leaves the result set unchanged.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSSpecialListHandler extends CommonSpecialListHandler {
    @Override
    public void doComputeSpecialProposals(int offset, IRange repalceRange,  Set<ICompletionProposal> result,boolean isHTML) {
    	System.out.println(repalceRange);
    }
}
