/*
 * Offers file-path completions limited to vue, nvue and js files. It switches to absolute paths
 * when the typed text begins with "/" or "@/". checkComputeAbsoluteOrRelative sets
 * fComputeAbsolutePath and fAbsolutePrefix from the replace range, and getPathPrefix reads both,
 * so the prefix follows the last range checked. init rebuilds fPages from the pages list in the
 * project's pages.json, and createFileSpecialProposal then drops any file in that list. fPages
 * stays empty until init runs.
 */
package io.dcloud.editor.html.ext;

import com.google.gson.Gson;
import com.prirovio.language.Project;

import io.dcloud.core.util.StringUtil;
import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ModuleURISpecialListHandler extends FileSpecialListHandler {

	private List<String> pageExtends = new ArrayList<String>();

	/**
	 * Prefix kept from the last checked replace range: "/", "@/" or empty; getPathPrefix reads it
	 * only while fComputeAbsolutePath is true.
	 */
	private String fAbsolutePrefix;
	private List<String> fPages;

	public ModuleURISpecialListHandler() {
		super();
		pageExtends.add("vue");
		pageExtends.add("nvue");
		
		pageExtends.add("js");
		fPages = new ArrayList<String>();
	}

	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		// The extension is lowercased before the lookup, so "VUE" matches "vue"; each match bumps
		// the inherited count through addCount.
		boolean result = StringUtil.contains(pageExtends.toArray(new String[0]), extend.toLowerCase());
		if(result) {
			addCount();
		}
		return result;
	}
	@Override
	protected void checkComputeAbsoluteOrRelative(IRange repalceRange) {
		fComputeAbsolutePath = false;
		String prefix = getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());
		if (prefix.startsWith("/")) {
			this.fComputeAbsolutePath = true;
			fAbsolutePrefix = "/";

		}else if(prefix.startsWith("@/")) {
			this.fComputeAbsolutePath = true;
			fAbsolutePrefix = "@/";
		}
		else {
			// Any other text, e.g. "comp", stays in relative mode with an empty prefix.
			fAbsolutePrefix = "";
		}
	}

	@Override
	protected String getPathPrefix() {
		if (fComputeAbsolutePath) {
			return StringUtil.avoidNull(fAbsolutePrefix);
		}
		return super.getPathPrefix();
	}

	@Override
	protected String computeInJSFileName(File file, String fname) {
		// Returns the given name as is and ignores the file.
		return fname;
	}

	@Override
	protected String computeFileNameWithCurrentFile(File resource) {
        return super.computeFileNameWithCurrentFile(resource);
	}

	// Collects the page files registered in pages.json so they are left out of the proposals
	@Override
	public void init() {
		super.init();
		// Cleared first so pages from an earlier init don't linger when pages.json changes or is
		// gone.
		fPages.clear();
		Project pro = getProject();
		if (pro != null && pro.hasNature("UniApp_Vue")) {
			File pagesJson = pro.getFile("pages.json");
			if (pagesJson.exists()) {
				Gson gson = new Gson();
				try {
					Map<?, ?> pages = gson.fromJson(FileUtils.readFileToString(pagesJson), Map.class);
					if (pages.containsKey("pages")) {
						Object pageObjects = pages.get("pages");
						if (pageObjects instanceof List<?>) {
							List<?> pageObjectList = (List<?>) pageObjects;
							for (Object pageObject : pageObjectList) {
								if (pageObject instanceof Map<?, ?>) {
									Map<?, ?> page = (Map<?, ?>) pageObject;
									if (page.containsKey("path")) {
										String path = page.get("path").toString();
										// Each entry's path gets ".vue" appended, e.g.
										// "pages/index" maps to pages/index.vue; entries whose
										// file doesn't exist are skipped.
										File pageFile = pro.getFile(path + ".vue");
										if (pageFile.exists()) {
											fPages.add(pageFile.getAbsolutePath());
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {

					// A read or parse failure is printed and keeps whatever pages were collected
					// before it.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
			// Matched by absolute path, so files listed in pages.json never appear as proposals.
			if (fPages.contains(file.getAbsolutePath())) {
				return;
			}
			ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
			list.add(proposal);
	}
}
