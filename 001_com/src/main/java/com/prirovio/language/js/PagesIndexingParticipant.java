/*
 * Rebuilds the easycom entries the index holds for one pages.json file. The old entries under its
 * URI are removed first, so rules deleted from the file disappear. Then each rule parsed from the
 * contents is added as a key and value under the same URI.
 */
package com.prirovio.language.js;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.index.JSIndexReader;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.build.BuildContext;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Indexes the easycom rules of a pages.json file.
 */
public class PagesIndexingParticipant implements IFileStoreIndexingParticipant {

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) {
		String location = context.getDocument().getURI().toString();
		index.removeEntries(JSIndexReader.EASYCOM, location);
		for (Map.Entry<String, String> rule : ParseUtil.getEasycomRules(context.getContents()).entrySet()) {
			index.addEntry(JSIndexReader.EASYCOM, rule.getKey(), rule.getValue(), location);
		}
	}
}
