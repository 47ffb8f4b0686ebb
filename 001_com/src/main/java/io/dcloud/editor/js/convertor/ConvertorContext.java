/*
 * Carries the document and project that type convertors work on; each getter reads from those two,
 * deriving the JFace document, the document URI and the project's index on every call.
 */
package io.dcloud.editor.js.convertor;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.index.core.Index;

import java.net.URI;

import org.eclipse.jface.text.IDocument;

public class ConvertorContext {

	TextDocument fDocument;
	Project fProject;

	public ConvertorContext(TextDocument document, Project project) {
		this.fDocument = document;
		this.fProject = project;
	}

	public Project getProject() {
		return fProject;
	}

	public IDocument getDocument() {
		return fDocument.asJFaceDocument();
	}

	public TextDocument getTextDocument() {
		return fDocument;
	}

	public URI getLocation() {
		return fDocument.getURI();
	}

	public Index getIndex() {
		return fProject.getIndex();
	}

}
