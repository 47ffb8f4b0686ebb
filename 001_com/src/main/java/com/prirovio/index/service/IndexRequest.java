/*
 * Wraps a BuildContext so that document, project, contents and the reconcile flag are read live
 * from that context. The only local state is the needSleep and highPriority flags, plus indexURI,
 * which is taken once in the constructor. equals and hashCode use just charset and indexURI. No
 * code in this class assigns charset, so it stays null and request identity comes down to the
 * document URI captured at construction.
 */
package com.prirovio.index.service;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.index.core.build.BuildContext;

import java.io.Serializable;
import java.net.URI;

public class IndexRequest implements Serializable {
	private static final long serialVersionUID = -285890583263763001L;
	private URI indexURI;
	private String charset;
	private boolean needSleep;
	private boolean highPriority;
	private BuildContext _context;

	public IndexRequest(BuildContext context) {
		this._context = context;
		// This snapshot feeds equals and hashCode, while getIndexURI asks the context again, so
		// the two can differ if the document's URI later changes.
		this.indexURI = context.getDocument().getURI();
	}

	public boolean isHBuilder() {
		return true;
	}

	public void setNeedSleep(boolean needSleep) {
		this.needSleep = needSleep;
	}

	public boolean isNeedSleep() {
		return needSleep;
	}

	public URI getIndexURI() {
		return this.getDocument().getURI();
	}

	public URI getProjectURI() {
		return this.getProject().getURI();
	}

	/**
	 * The text always comes from the context, never from disk.
	 */
	public String readContents() {
		return _context.getContents();
	}

	public boolean isHighPriority() {
		return highPriority;
	}

	public void setHighPriority(boolean highPriority) {
		this.highPriority = highPriority;
	}

	/**
	 * Hashes the same two fields that equals compares, so equal requests hash alike in sets and
	 * maps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((charset == null) ? 0 : charset.hashCode());
		result = prime * result + ((indexURI == null) ? 0 : indexURI.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IndexRequest other = (IndexRequest) obj;
		if (charset == null) {
			if (other.charset != null) {
				return false;
			}
		} else if (!charset.equals(other.charset)) {
			return false;
		}
		if (indexURI == null) {
			if (other.indexURI != null) {
				return false;
			}
		} else if (!indexURI.equals(other.indexURI)) {
			return false;
		}
		return true;
	}

	public Project getProject() {
		return _context.getProject();
	}

	public TextDocument getDocument() {
		return _context.getDocument();
	}

	public boolean isReconcile() {
		return _context.isReconcile();
	}
}
