/*
 * An ISwitchAssistRule whose match always returns false, so it never applies.
 */
package io.dcloud.editor.js.contentassist.rule;

import io.dcloud.editor.js.htmlext.ISwitchAssistRule;

/**
 * 在JS里多余html搜索代码提示
 */
public class SwitchHTMLAssistRule implements ISwitchAssistRule {

	@Override
	public boolean match() {
		return false;
	}
}
