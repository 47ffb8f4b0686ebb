package com.prirovio.language.html;

import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**在html文档中的嵌套内容的contentassist等功能
 * 
 *
 */
public interface INestedContentProcessor{
	/**初始化
	 * @param project
	 * @param document
	 */
	void init(Project project, TextDocument document);
	
	/**当前文档的offset，是否匹配此处理器的范围
	 * @return 匹配范围的ITypedRegion，如果为null，表示不需要执行此contentassist的
	 */
	ITypedRegion matches(Project project,IDocument document, Options option);
	
	/**匹配范围内的代码提示
	 * @param project
	 * @param document
	 * @param region 上面matches返回的region
	 * @param option
	 */
	ICompletionProposal[] computeCompletions(Project project,IDocument document, ITypedRegion region, Options option);
	
	/**检测是否是支持的属性
	 * @param elementName 当前元素名称
	 * @param attributeName 当前属性名称
	 * @param activeRange 属性的范围
	 */
	boolean hasAttrubute(String elementName, String attributeName, IRange activeRange);
	
	/**
	 * 属性的值的代码提示
	 * @param project
	 * @param document
	 * @param activeRange 属性的范围
	 * @param elementName 当前元素名称
	 * @param attributeName 当前属性名称
	 * @param option
	 */
	ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
			String elementName, String attributeName, Options option);
	
	/**是否支持组件化的功能
	 */
	boolean supportComponents();
	
	/**获取所有可用的组件名称
	 */
	Set<String> getComponents();
	
}
