/*
 * Offers JavaScript files as URI completions. The extension list is read once from the HTML index
 * helper. checkFileExtend accepts a non-blank extension found in that list after lower-casing and
 * counts each match, and each accepted file becomes a plain file proposal.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class JSURISpecialListHandler extends FileSpecialListHandler{

	private String[] jsExtends = null;
	public JSURISpecialListHandler(){
		HTMLIndexQueryHelper helper = HTMLIndexQueryHelper.createIndexHelper(null, null);
		jsExtends = helper.getJSUriExtendValueList();
	}
	
	@Override
	public boolean checkFileExtend(String extend) {
		if(StringUtil.isBlank(extend)){
			return false;
		}
		boolean result = StringUtil.contains(jsExtends,extend.toLowerCase());
		if(result){
			addCount();
		}
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list,
			File file, String fname, String extend, boolean isHTML) {
		// Unlike image proposals, no type or preview info is attached.
		ICompletionProposal proposal = createFileProposal(file,fname,isHTML);
		list.add(proposal);
	}
}
