/*
 * Produces CSS value completions for a JavaScript style property access, such as el.style.color,
 * inside an HTML page. The host first injects the current JS node, the activation character and
 * the auto-activation flag through the setters. doComputeSpecialProposals then finds the enclosing
 * JSGetPropertyNode and takes its right-hand property name. It maps that name with
 * RegularUtils.matchHumpName and looks the result up in the CSS index. Values of the property and
 * of any sub-properties become proposals, typed NUMBER when the property accepts a numeric value
 * type and ATTRIBUTE otherwise.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.core.utils.RegularUtils;
import com.prirovio.language.Completion;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.editor.css.contentassist.model.ValueElement;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * [Class].HTMLStyleObjectSpecialListHandler
 * 主要处理html页面中，在引号内style.* style[''] 或 setStyle('')的支持，
 * 由于这类支持，都是根据css model中的PropertyElement来处理，所以在这一切单不做过多处理，将特殊处理
 * 交由对应扩展处理
 *
 */
public class HTMLStyleObjectSpecialListHandler extends CommonSpecialListHandler
		implements IJSCurrentNodeAware,IJSActivationCharAware {
	
	/**
	 * CSS value type names that checkTypesContainsNumber treats as numeric; a property whose types
	 * include any of them gets NUMBER-typed proposals.
	 */
	public static final String NUMBER_STRING[] =
		new String[]{ "LengthString", "NumberString", "TimeString", "AngleString", "FrequencyString" };

	/**
	 * Returns true as soon as one non-blank entry of types is in NUMBER_STRING; null, empty or
	 * all-blank lists give false. For example, ["Color", "LengthString"] returns true on the
	 * second entry.
	 */
	private static boolean checkTypesContainsNumber(List<String> types)
	{
		if(types==null||types.isEmpty()){
			return false;
		}
		for(String t:types){
			if(StringUtil.isNotBlank(t)){
				if(StringUtil.contains(NUMBER_STRING,t)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Set by setCurrentNode before each computation; while it is null the handler adds nothing.
	 */
	private JSNode currentNode = null;
	/**
	 * The character that triggered assist; it is consulted only when autoActivated is true.
	 */
	private char activationChar;
	private boolean autoActivated;
	public void doComputeSpecialProposals(int offset,
			IRange repalceRange, Set<ICompletionProposal> result,boolean isHTML) {
		if(currentNode==null){
			return;
		}
		//JSGetPropertyNode($currentNode)
		JSGetPropertyNode getNode=ParseUtil.getGetPropertyNode(this.currentNode,this.currentNode.getContainingStatementNode());
		// The direct lookup is tried first, then a walk over the AST of the containing statement;
		// without a get-property node there is no CSS name to query.
		if(getNode==null){
			getNode=ParseUtil.getGetPropertyNodeByVisitAst(this.currentNode,this.currentNode.getContainingStatementNode());
		}
		if(getNode==null){
			return;
		}
		// This is the text of the accessed member; for el.style.fontSize it is fontSize.
		IParseNode parseNode=getNode.getRightHandSide();
		String jsCssProp=parseNode.getText();
		//根据css属性名称 获得css属性名称附近有效的值，，放入css建议列表
		//做严格限制，仅在css 属性字符串后面一个非英文字母等字符键入的时候才显示特殊提示
		if(this.autoActivated && !checkNeedReContentAssist(jsCssProp, this.activationChar)){
			return;
		}
		String cssProp=RegularUtils.matchHumpName(jsCssProp);
		// A new index helper is created on each call, bound to the current project and document.
		CSSIndexQueryHelper queryHelper=CSSIndexQueryHelper.createIndexHelper(this.getProject(), this.getDocument());
		PropertyElement prop=queryHelper.getProperty(cssProp);
		if(prop==null){
			//可能是有些css3的属性名称是以”-“开始的，所以在头部添加一个“-”试试
			prop=queryHelper.getProperty("-"+cssProp);
		}
		if(prop != null)
		{
		    List<String> types=prop.getTypes();
		    // Each property is classified separately, so a shorthand and its sub-properties may
		    // get different proposal types.
		    boolean containsNumber=checkTypesContainsNumber(types);
		    addAllProposals(repalceRange, result, prop, isHTML, containsNumber);
		    if(!CollectionsUtil.isEmpty(prop.getSubs())){
		    	//如果有subs，需要还需要将所有的subs的属性 values都添加到提示列表中
		    	List<PropertyElement> subPropertys = queryHelper.getSubProperties(prop);
		    	if(!CollectionsUtil.isEmpty(subPropertys)){
		    		for(PropertyElement subProperty:subPropertys){
		    			// Null entries in the sub-property list are skipped.
		    			if(subProperty!=null){
		    				types=subProperty.getTypes();
			    			containsNumber=checkTypesContainsNumber(types);
		    				addAllProposals(repalceRange, result, subProperty, isHTML, containsNumber);
		    			}
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * 这里主要是将所有的key value值设置为 CompletionProposal 添加到scope中去
	 * @param repalceRange
	 * @param result
	 * @param subProperty
	 * @param isHTML
	 * @param containsNumber
	 */
	private void addAllProposals(IRange repalceRange,
			Set<ICompletionProposal> result,PropertyElement subProperty,boolean isHTML,boolean containsNumber){
		// Builds a name-to-description map from the property's values. Values with empty names are
		// dropped, and double quotes are removed from names, so "auto" with quotes becomes auto.
		// Names that are equal after stripping keep the last description, because later puts
		// overwrite earlier ones.
		List<ValueElement> subsValues = subProperty.getValues();
		Map<String, String> subsValueResults = new HashMap<String, String>();
		if(subsValues!=null && !subsValues.isEmpty()){
			for(ValueElement val : subsValues){
				if(StringUtil.isEmpty(val.getName())){
					continue;
				}
				subsValueResults.put(val.getName().replace("\"", ""), val.getDescription());
			}
			
		}
		// All values of one property are added with high relevance; only the type differs,
		// depending on whether the property accepts numbers.
		addProposals(repalceRange, result, subsValueResults, containsNumber?Completion.Type.NUMBER:Completion.Type.ATTRIBUTE, Completion.RELEVANCE_HIGH, isHTML);
	}


	@Override
	public void setCurrentNode(JSNode jsnode) {
		this.currentNode=jsnode;
	}


	@Override
	public void setActivationChar(char activationChar) {
		this.activationChar=activationChar;		
	}


	@Override
	public void setAutoActivated(boolean autoActivated) {
		this.autoActivated =autoActivated;
	}

}
