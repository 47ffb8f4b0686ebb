package com.prirovio.language;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * 基于JFace api的接口的实现
 */
public abstract class CommonDocumentProvider implements IDocumentProvider {

	@Override
	@SuppressWarnings("deprecation")
	public void disconnect(IDocument document) {
		// This only acts when a partitioner is attached, so a second disconnect call does nothing.
		if (document.getDocumentPartitioner() != null) {
			IDocumentPartitioner partitioner = document.getDocumentPartitioner();
			partitioner.disconnect();
			document.setDocumentPartitioner(null);
		}

	}

	protected static IToken getToken(String tokenName) {
		return new Token(tokenName);
	}
}
