/*
 * Carries one build or index job's settings between processes: the target file URI, the project
 * URI, the charset, several flags, the raw tag data and, optionally, the text itself. readContents
 * and openInputStream work as a pair. openInputStream prefers the in-memory text, then the file at
 * indexURI, and otherwise yields an empty stream. readContents drains that stream once and caches
 * the decoded text in contents, so later calls return the same string without touching the file.
 */
package com.prirovio.index.service;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;

import org.apache.commons.io.IOUtils;

public class BuildRequest implements Serializable {
	private static final long serialVersionUID = 4115336884829585088L;
	private URI indexURI;
	private URI projectURI;
	private String charset;
	private boolean needSleep;
	private boolean reconcile;
	private boolean highPriority;
	private String contents;
	private long requestTime;
	private boolean isFullBuild;
	private String contentType;
	private boolean isSave;
	private boolean isCaseSensitive;
	private boolean isHBuilder;
	private boolean isOpenManualValidator;
	private String rawTagNames;
	private String rawTagPriorities;

	public String getRawTagNames() {
		return rawTagNames;
	}

	public void setRawTagNames(String rawTagNames) {
		this.rawTagNames = rawTagNames;
	}

	public String getRawTagPriorities() {
		return rawTagPriorities;
	}

	public void setRawTagPriorities(String rawTagPriorities) {
		this.rawTagPriorities = rawTagPriorities;
	}

	public boolean isOpenManualValidator() {
		return isOpenManualValidator;
	}

	public void setOpenManualValidator(boolean isOpenManualValidator) {
		this.isOpenManualValidator = isOpenManualValidator;
	}

	public boolean isHBuilder() {
		return isHBuilder;
	}

	public void setHBuilder(boolean isHBuilder) {
		this.isHBuilder = isHBuilder;
	}

	public boolean isCaseSensitive() {
		return isCaseSensitive;
	}

	public void setCaseSensitive(boolean isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
	}

	public boolean isSave() {
		return isSave;
	}

	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public URI getIndexURI() {
		return indexURI;
	}

	public void setIndexURI(URI indexURI) {
		this.indexURI = indexURI;
	}

	public URI getProjectURI() {
		return projectURI;
	}

	public void setProjectURI(URI projectURI) {
		this.projectURI = projectURI;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public boolean isNeedSleep() {
		return needSleep;
	}

	public void setNeedSleep(boolean needSleep) {
		this.needSleep = needSleep;
	}

	public boolean isReconcile() {
		return reconcile;
	}

	public void setReconcile(boolean reconcile) {
		this.reconcile = reconcile;
	}

	public boolean isHighPriority() {
		return highPriority;
	}

	public void setHighPriority(boolean highPriority) {
		this.highPriority = highPriority;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public long getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public boolean isFullBuild() {
		return isFullBuild;
	}

	public void setFullBuild(boolean isFullBuild) {
		this.isFullBuild = isFullBuild;
	}

	/**
	 * Returns contents as soon as it is non-null, including an empty string. Otherwise the stream
	 * is decoded with charset, or with the platform default charset when charset is null. Any
	 * exception is printed and the result falls back to "", so this method never returns null and
	 * later calls never re-read.
	 */
	public String readContents() {
		if (contents != null) {
			return contents;
		}
		try (InputStream stream = openInputStream()) {
			// The buffer is sized from what available() reports at this moment; for a file stream
			// that is the remaining file length.
			byte[] buffer = new byte[stream.available()];
			IOUtils.readFully(stream, buffer);
			contents = charset != null ? new String(buffer, charset) : new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with null only when opening, reading or decoding failed.
		if (contents == null) {
			contents = "";
		}
		return contents;
	}

	/**
	 * Only a non-empty contents string is served from memory, so an empty string falls through to
	 * the file. A missing file, or any exception (for example a URI that new File cannot take),
	 * produces an empty stream instead of null.
	 */
	public InputStream openInputStream() {
		try {
			if (contents != null && !contents.isEmpty()) {
				return new ByteArrayInputStream(contents.getBytes(charset));
			}
			// new File(URI) accepts only an absolute file: URI; anything else throws here and is
			// caught below.
			File file = new File(indexURI);
			if (!file.exists())
				return new ByteArrayInputStream(new byte[0]);
			return new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ByteArrayInputStream(new byte[0]);
	}
}
