package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.common.AbstractThemeableEditor;
import io.dcloud.parsing.lexer.IRange;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Content assist for an HTML region. initHTMLContentAssist gives it the editor and range before
 * proposals are computed, and dispose ends that use.
 */
public interface IHTMLContentAssist {
	/**
	 * 返回HTML区域相对应的鼠标获取到的CompletionProposal
	 * @return {@link ICompletionProposal}对象
	 */
	ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,int offset, 
			char activationChar, boolean autoActivated, boolean toggleInfoCtrl);

	/**
	 * 设置HTML Region对应的Editor
	 * @param editor {@link AbstractThemeableEditor}对象，该对象为ContentAssist所在Region对应的Editor
	 * @param script {@link IRange}对象，该对象为HTML Region对应的范围
	 */
	void initHTMLContentAssist(AbstractThemeableEditor editor, IRange script);

	/**
	 * 返回文档类型
	 * @return 文档类型
	 */
	List<String> getContentType();

	/**
	 * 销毁
	 */
	void dispose();
}
