/*
 * Static rule tables for JS content assist: an empty URI rule array, and a map from type names to
 * member names.
 */
package io.dcloud.editor.js.contentassist.rule;

import io.dcloud.editor.js.htmlext.IURIProposalRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS代码提示的规则
 */
public final class JSContentAssistRules {

	/**
	 * uri路径提示规则
	 */
	public final static IURIProposalRule[] uriRules = new IURIProposalRule[] { };

	/**
	 * Only Document is registered, with getElementById and getElementsByClassName; the capacity of
	 * 2 is only a sizing hint.
	 */
	public final static Map<String, List<String>> reOpenContentAssistRules = new HashMap<String, List<String>>(2);
	static {
		List<String> propertys= new ArrayList<String>();
		propertys.add("getElementById");
		propertys.add("getElementsByClassName");
		reOpenContentAssistRules.put("Document", propertys);
	}
}
