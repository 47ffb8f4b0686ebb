/*
 * A single yes-or-no rule that flags when the assist mode should switch.
 */
package io.dcloud.editor.js.htmlext;

public interface ISwitchAssistRule {
	
	/* 
	 * 满足该规则将标记需要切换语法辅助的模式
	 */
	boolean match();
}
