/*
 * Holds a document's text along with its URI, grammar scope, language id and location-type tags.
 * The text comes either from a string or from reading a file. sub() copies a range into a child
 * document that keeps the parent's URI and a back link, and isSub() uses that link to tell
 * embedded fragments from whole files. A JFace Document of the same text is built lazily and
 * cached for partition queries.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.TextDocumentIdentifier;

public class TextDocument {
	private StringBuffer fContents;
	private Document fJFaceDocument;
	private URI fUri;
	private String fScope;
	private String fLocationType;
	private String fFullCompletions = "";
	private String fLangId;
	
	private TextDocument fParentDocument;

	private IRange fRange;
	
	public TextDocument(String contents) {
		fContents = new StringBuffer(contents);
	}

	public void setActiveRange(IRange range) {
		fRange = range;
	}
	public IRange getActiveRange() {
		return fRange;
	}
	public TextDocument(File file) {
		fUri = file.toURI();
		try {
			// A file that cannot be read becomes an empty document and the error is logged, so the
			// contents are never null.
			fContents = new StringBuffer(FileUtils.readFileToString(file));
		} catch (IOException e) {
			fContents = new StringBuffer(); 
			IdeLog.logError(null, e);
		}
	}
	
	public boolean isSub() {
		return fParentDocument != null;
	}
	
	public TextDocument sub(IRange range, String scope) {
		// The child holds a copy of [start, start+length) with offsets restarting at zero. For
		// example, a range starting at 120 with length 30 gives a 30-char child whose offset 0 is
		// parent offset 120.
		TextDocument sub = new TextDocument(get(range.getStartingOffset(), range.getLength()));
		sub.setScope(scope);
		sub.setURI(getURI());
		sub.setParent(this);
		return sub;
	}
	
	
	private void setParent(TextDocument textDocument) {
		this.fParentDocument = textDocument;
	}

	public TextDocument getParent() {
		return fParentDocument;
	}

	public String get() {
		return fContents.toString();
	}
	
	public String getFileName() {
		if(fUri == null) {
			return "";
		}
		// The last path segment is the bare file name, so "/a/b/page.vue" gives "page.vue".
		return new Path(fUri.getPath()).lastSegment();
	}
	
	public String get(int startOffset, int length) {
		// substring takes an end index, so the length is added to the start, and out-of-range
		// values throw.
		return fContents.substring(startOffset, startOffset + length);
	}
	
	public void setLangId(String langid) {
		this.fLangId = langid;
	}
	
	public char getChar(int offset) {
		return fContents.charAt(offset);
	}
	
	public void setLocationType(String type) {
		fLocationType = type;
	}
	
	public int length() {
		return fContents.length();
	}
	
	public String getScope() {
		return fScope;
	}
	
	public void setScope(String scope) {
		fScope = scope;
	}
	
	public void setURI(URI uri) {
		fUri = uri;
	}
	
	public URI getURI() {
		return fUri;
	}
	
	public IDocument asJFaceDocument() {
		// Built once from the text at first call and reused afterwards.
		if(fJFaceDocument != null) {
			return fJFaceDocument;
		}
		return fJFaceDocument = new Document(get());
	}

	public InputStream openInputStream() {
		return null;
	}

	public String getCharset() {
		return null;
	}
	
	public boolean isJavascript() {
		return "source.js".equals(getScope());
	}
	
	public boolean isCSS() {
		return "source.css".equals(getScope());
	}
	
	public boolean isJavascriptPartition(int offset) {
		try {
			// Partition types beginning "__js_" mark script regions. Any failure, such as a bad
			// offset, is printed and reported as not JavaScript.
			return asJFaceDocument().getPartition(offset).getType().startsWith("__js_");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean isHTML() {
		return "text.html.basic".equals(getScope()); 
	}
	
	public boolean isVue() {
		return "source.vue.html".equals(getScope()); 
	}
	
	public IParseRootNode getAST() {
		return null;
	}

	public String getLocationType() {
		return fLocationType;
	}

	public void setFullCompletions(String fullCompletions) {
		fFullCompletions = fullCompletions;
	}

	public String getFullCompletions() {
		return fFullCompletions;
	}

	public void addLocationType(String scope) {
		if(StringUtil.isEmpty(scope)) {
			return;
		}
		
		// Tags build up into a space-separated list in which each scope gets a leading space, so
		// adding "a" then "b" yields " a b". Empty scopes are skipped.
		if(fLocationType == null) {
			fLocationType = "";
		}
		fLocationType += ' '+scope;
	}
	
	public String vscodeLangId() {
		// A language id set explicitly wins; otherwise one is derived from the scope.
		return StringUtil.isEmpty(fLangId) ? LanguageServer.vscodeLangId(getScope()):fLangId;
	}

	public TextDocumentIdentifier vscodeDocumentIdentifier() {
		TextDocumentIdentifier documentIdentifier = new TextDocumentIdentifier();
		documentIdentifier.setUri(getURI().toString());
		return documentIdentifier;
	}

}
