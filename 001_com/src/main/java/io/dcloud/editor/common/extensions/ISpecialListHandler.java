package io.dcloud.editor.common.extensions;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Proposes the values of one special type name (see CommonContentProcessor.SPEC_MAPS).
 */
public interface ISpecialListHandler {
	void init(TextDocument textDocument, Project project);

	/** Adds the proposals for the value at the offset to the result. */
	void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML);

	/** The range the handler narrowed the replacement to, or null. */
	IRange getReplaceRange();
}
