/*
 * A rule that is tested with match and then supplies a single completion proposal.
 */
package io.dcloud.editor.js.htmlext;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IDOMProcessRule {
	
	boolean match();
	
	ICompletionProposal computeProposals();
}
