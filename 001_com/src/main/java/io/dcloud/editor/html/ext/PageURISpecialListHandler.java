/*
 * Proposes page paths without their extension for files whose extension is in the list given to
 * the constructor. setCurrentNode looks for a "root" string in the object that owns the page
 * entry's array and stores it with a trailing slash in fRootPath. createFileSpecialProposal then
 * keeps only names under that root and strips it. Because fRootPath persists between calls, it
 * reflects the node from the latest setCurrentNode call.
 */
package io.dcloud.editor.html.ext;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class PageURISpecialListHandler extends FileSpecialListHandler implements IJSCurrentNodeAware {

	private List<String> pageExtends = new ArrayList<String>();
	private String fRootPath;

	public PageURISpecialListHandler(String...pageExts) {
		super();
		pageExtends.addAll(Arrays.asList(pageExts));
	}

	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		boolean result = StringUtil.contains(pageExtends.toArray(new String[0]), extend.toLowerCase());
		if(result) {
			addCount();
		}
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend, boolean isHTML) {
		// Compared against the whole name, so App.vue is skipped only when it has no directory
		// part.
		if("App.vue".equals(fname)) {
			return;
		}
		if(com.prirovio.core.utils.StringUtil.isNotEmpty(fRootPath)) {
			if(!fname.startsWith(fRootPath)) {
				return;
			}
			// Example: root "sub/" and name "sub/detail.vue" give "detail.vue"; a name outside the
			// root was already dropped above.
			fname = fname.substring(fRootPath.length());
		}
		// Cuts at the last dot, e.g. "detail.vue" becomes "detail".
		int lastIndex = fname.lastIndexOf(".");
		fname = fname.substring(0,lastIndex);
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}

	// Walks up from the value node to the enclosing object and takes its "root" entry as the path prefix
	@Override
	public void setCurrentNode(JSNode jsnode) {
		 // Reset first so a node outside the expected shape yields no root filter.
		 fRootPath = "";
		if(jsnode!=null && jsnode.getParent() instanceof JSNameValuePairNode) {
			// Expected chain upward: value, its name/value pair, the page object, the array, the
			// pair holding that array, then the object that may carry "root".
			IParseNode path = jsnode.getParent();
			if(path!=null && path.getParent() instanceof JSObjectNode) {
				IParseNode subpage = path.getParent();
				if(subpage!=null && subpage.getParent() instanceof JSArrayNode) {
					IParseNode pages = subpage.getParent();
					if(pages!=null && pages.getParent() instanceof JSNameValuePairNode) {
						IParseNode subPkg = pages.getParent().getParent();
						if(subPkg!=null && subPkg instanceof JSObjectNode) {
							Map<String, JSNode> pairs = JSTypeUtil.getNameValuePairs((JSObjectNode) subPkg);
							if(pairs!=null && pairs.containsKey("root")) {
								JSNode node = pairs.get("root");
								if(node instanceof JSStringNode) {
									String rootPath = ((JSStringNode) node).getString();
									// Example: root "pagesA" becomes "pagesA/".
									fRootPath = rootPath+"/";
								}
							}
						}
					}
				}
			}
		}
	}
}
