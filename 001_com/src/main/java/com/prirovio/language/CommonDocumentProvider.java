package com.prirovio.language;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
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

	/** Attaches a partitioner that splits the document into the types with the scanner. */
	@SuppressWarnings("deprecation")
	protected static void connect(IDocument document, IPartitionTokenScanner scanner, String[] types) {
		IDocumentPartitioner partitioner = new FastPartitioner(scanner, types);
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
	}

	/**
	 * A scanner over the document's text: nextToken starts a token at pos, sets tokenOffset to it
	 * and moves pos past the token, never beyond end.
	 */
	protected abstract static class PartitionScanner implements IPartitionTokenScanner {
		protected String text;
		protected int pos, end, tokenOffset;

		@Override
		public void setRange(IDocument document, int offset, int length) {
			setPartialRange(document, offset, length, null, offset);
		}

		/** A scan that resumes inside a partition starts at that partition. */
		@Override
		public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
			text = document.get();
			end = offset + length;
			pos = contentType != null && !IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) ? partitionOffset : offset;
		}

		@Override
		public int getTokenOffset() {
			return tokenOffset;
		}

		@Override
		public int getTokenLength() {
			return pos - tokenOffset;
		}
	}
}
