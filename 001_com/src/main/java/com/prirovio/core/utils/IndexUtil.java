/*
 * Answers which files a given file references, through an index query helper that is created once
 * and then shared.
 */
package com.prirovio.core.utils;

import com.prirovio.core.index.IIndexQueryHelper;
import com.prirovio.language.Project;

import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;

import java.util.Collections;
import java.util.Set;

public class IndexUtil {

	/**
	 * Set on the first getQueryHelper call that yields a helper, and returned from then on
	 * whatever project is passed.
	 */
	private static IIndexQueryHelper queryHelper = null;

	public static Set<String> getFileReference(Project project, String filePath) {
		IIndexQueryHelper indexQuery =getQueryHelper(project);
		if (indexQuery != null) {
			return indexQuery.getFileReference(project, filePath);
		}
		// If creating the helper gave null, the caller gets an empty set and the next call tries
		// creation again.
		return Collections.emptySet();
	}

	public static IIndexQueryHelper getQueryHelper(Project project) {
		if (queryHelper != null) {
			return queryHelper;
		}
		queryHelper = HTMLIndexQueryHelper.createIndexHelper(project,null);
		return queryHelper;
	}
}
