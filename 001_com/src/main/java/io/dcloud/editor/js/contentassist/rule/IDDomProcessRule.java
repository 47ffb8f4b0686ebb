/*
 * A DOM process rule that never matches and computes no proposal, returning null.
 */
package io.dcloud.editor.js.contentassist.rule;

import io.dcloud.editor.js.htmlext.IDOMProcessRule;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class IDDomProcessRule implements IDOMProcessRule {

	@Override
	public boolean match() {
		return false;
	}

	@Override
	public ICompletionProposal computeProposals() {
		return null;
	}
}
