package io.dcloud.index.core.build;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

/**
 * The project and the document that an indexing participant works on.
 */
public class BuildContext {
	private final Project project;
	private final TextDocument document;

	public BuildContext(Project project, TextDocument document) {
		this.project = project;
		this.document = document;
	}

	public String getContents() {
		return document.get();
	}

	public TextDocument getDocument() {
		return document;
	}

	public Project getProject() {
		return project;
	}

	/**
	 * Always false: documents are indexed whole, never reconciled piece by piece.
	 */
	public boolean isReconcile() {
		return false;
	}
}
