/*
 * Limits file-path completions to multimedia files, taking the allowed extensions from the HTML
 * index helper and adding one plain file proposal per accepted file.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MultimediaSpecialListHandler extends FileSpecialListHandler {

	private String[] fileExts = null;

	public MultimediaSpecialListHandler() {

		// The helper is created once with null project and document, so the extension list is
		// fixed for this handler's lifetime.
		fileExts = HTMLIndexQueryHelper.createIndexHelper(null, null).getMultiMediaExtendValueList();
	}


	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		// Input is lowercased before the lookup, e.g. "MP3" is checked as "mp3"; a match calls
		// addCount.
		boolean result = StringUtil.contains(fileExts, extend.toLowerCase());
		if(result) {
			addCount();
		}
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
}
