/*
 * Accepts files whose extension is among the CSS URI extensions from the query helper, and turns
 * each accepted file into a plain file proposal.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.core.util.StringUtil;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSURISpecialListHandler extends FileSpecialListHandler {
	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend))
			return false;
		// The lower-cased extension is compared, and each match bumps the shared count.
		boolean result =StringUtil.contains(_queryHelper.getCSSUriExtendValueList(), extend.toLowerCase());
		if(result)addCount();
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
}
