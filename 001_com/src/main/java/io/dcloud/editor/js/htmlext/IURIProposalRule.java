/*
 * A rule that tests a string literal at an offset in a project document. It also supplies the
 * proposal's icon type and a property name.
 */
package io.dcloud.editor.js.htmlext;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.parsing.ast.JSStringNode;

public interface IURIProposalRule {

	/* 
	 * 判断规则是否成功 
	 */
	boolean match(Project project, TextDocument document, JSStringNode node, int offset);
	
	/* 
	 * 获取的语法辅助的图标类型 
	 */
	String getType();
	
	String getPropertyName();
}
