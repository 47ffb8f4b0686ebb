/*
 * Proposes color values from two places: the fixed list of color attribute values from the HTML
 * index helper, and the colors the CSS index helper returns from the index. Index colors are
 * always color completions. When the index has none, only the fixed list is offered.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.css.CSSColors;
import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.parsing.lexer.IRange;

import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * @function 匹配html和csss中颜色值
 *
 */
public class ColorSpecialListHandler extends CommonSpecialListHandler{
	IRange _replaceRange;	
	@Override
	public void doComputeSpecialProposals(int offset,IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
		_replaceRange = repalceRange;
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());		
		String[] colorValues = queryHelper.getColorAttributeValueList();
		for(String value : colorValues){
			Completion.Type type = Completion.Type.ATTRIBUTE;
			// A value is marked COLOR only when its RGB lookup gives exactly three comma-separated
			// parts, such as "255,0,0"; otherwise it stays an attribute.
			String rgbValue = CSSColors.getRGBByName(value);
			
			if(StringUtil.isNotBlank(rgbValue)){
				String[] rgbs = rgbValue.split(",");
				if(rgbs.length == 3){
					type = Completion.Type.COLOR;
				}
			}
			
			ICompletionProposal proposal = createCompletion(type, value, "", _replaceRange, "", -1);
			if(proposal != null){
				result.add(proposal);
			}
		}
		
		CSSIndexQueryHelper helper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Set<String> colors = helper.getColors(getIndex());
		if(colors == null || colors.isEmpty()){
			return;
		}		

		for(String color : colors){
			Completion.Type type = Completion.Type.COLOR;
			ICompletionProposal proposal = createCompletion(type, color, "", _replaceRange, "", -1);
			if(proposal != null){
				result.add(proposal);
			}
		}				
	}
}
