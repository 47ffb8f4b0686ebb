/*
 * Base completion proposal whose apply does nothing and which offers no context information or
 * image, leaving subclasses the remaining ICompletionProposal methods.
 */
package com.prirovio.language;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractCompletion implements ICompletionProposal {

	@Override
	public void apply(IDocument document) {
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}
}
