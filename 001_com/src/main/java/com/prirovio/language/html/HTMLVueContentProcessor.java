/*
 * Gives Vue-aware template assistance inside plain HTML files, but only when the project has the
 * vue.2.x or vue.3.x library; without either, matches returns null, no attribute is claimed and
 * components are unsupported. When enabled it claims the partition typed __html_template at the
 * cursor plus Vue directive attributes, leaving completion work to VuePageContentProcessor.
 */
package com.prirovio.language.html;

import com.prirovio.language.Options;
import com.prirovio.language.Project;

import io.dcloud.parsing.lexer.IRange;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class HTMLVueContentProcessor extends VuePageContentProcessor{
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option) {
		// The library check comes first, so projects without Vue never query the document
		// partitions.
		if(isEnableVuejs() == false) return null;
		//如果打开了vue的开关，要匹配指定的partition id
		try {
			int offset = option.offset;
			ITypedRegion region = document.getPartition(offset);
			// Only the template partition counts; any other partition type at the offset means
			// this processor does not apply.
			if(region ==null || "__html_template".equals(region.getType()) == false) return null;
			return region;
		} catch (BadLocationException e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * 属性判断时，v-、:、@开头的vue指令属性由此处理
	 * @see #matches(Project, IDocument, Options)
	 */
	@Override
	public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange) {
		if(attributeName == null) return false;
		if(isEnableVuejs()){
			// Prefixes are matched literally: "v-if", ":src" and "@click" are claimed, while
			// "class" or "onclick" are not.
			if(attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@")){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region,
			Options option) {
		return super.computeCompletions(project, document, region, option);
	}
	
	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
			String elementName, String attributeName, Options option) {
		return super.computeAttrubuteValues(project, document, activeRange, elementName, attributeName, option);
	}

	@Override
	public boolean supportComponents() {
		return isEnableVuejs();
	}
	
	@Override
	public Set<String> getComponents() {
		return Collections.emptySet();
	}
	
	private boolean isEnableVuejs(){
		return getProject().hasLibrary("vue.2.x") || getProject().hasLibrary("vue.3.x");
	}

}
