/*
 * Declares paired connect and disconnect calls that take a JFace document.
 */
package com.prirovio.language;

import org.eclipse.jface.text.IDocument;

public interface IDocumentProvider
{
	void connect(IDocument document);

	void disconnect(IDocument document);

}
