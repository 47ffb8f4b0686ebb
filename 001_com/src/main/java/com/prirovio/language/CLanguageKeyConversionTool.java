package com.prirovio.language;

import com.prirovio.language.css.CSSProposalInfo;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.C_HXNLS_Error;

import io.dcloud.editor.css.contentassist.model.PseudoClassElement;
import io.dcloud.editor.css.contentassist.model.PseudoElementElement;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.contentassist.model.EventElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.UserAgentElement;

/**
 * js 的语法提示key转化工具包
 */
public class CLanguageKeyConversionTool {
	
	/**
	 * Every key joins an owner prefix, this separator and a dot, so keys start with "<owner>_."
	 * and keys with no owner start with "_.".
	 */
	private static String m_Class_Separator = "_";
	private static String m_Dot = ".";
	private static String m_DescStr = "description";
	private static String m_Example = "example";
	private static String m_Element = "element";
	private static String m_AttrStr = "attribute";
	private static String m_Prop = "property";
	private static String m_Param = "parameter";
	private static String m_LanguageNodePath = "defs/";
	
	/**
	 * 根据元素获取JS语法提示语言KEY
	 * 函数元素：(所属类型)_.method.(元素名).description
	 * 其他元素：(所属类型)_.property.(元素名).description
	 * @param AElement 
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @return
	 */
	static String getKey(PropertyElement AElement, boolean AIsDesc) {
		String mKey = "";
		String mHeader = "";
		if (AElement instanceof FunctionElement) {
			mHeader = "method";
		}
		else {
			mHeader = m_Prop;
		}
		String mEnd = m_DescStr;
		if (!AIsDesc) {
			mEnd = m_Example;
		}
		// Example: a FunctionElement "push" owned by "Array" gives
		// "Array_.method.push.description", or "Array_.method.push.example" when AIsDesc is false.
		mKey = AElement.getOwningType() + m_Class_Separator + m_Dot + mHeader + m_Dot + AElement.getName() + m_Dot + mEnd;
		return mKey;
	}
	/**
	 * 作为特殊对象查询时使用的KEY
	 * Class<(所属类型)>_.method|property.(元素名).description
	 * 
	 * @param AElement
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param isSpecial
	 * @return
	 */
	static String getKey(PropertyElement AElement, boolean AIsDesc, boolean isSpecial) {
		String mKey = "";
		String mHeader = "";
		if (AElement instanceof FunctionElement) {
			mHeader = "method";
		}
		else {
			mHeader = m_Prop;
		}
		String mEnd = m_DescStr;
		if (!AIsDesc) {
			mEnd = m_Example;
		}
		// Same layout as the plain key, with the owner wrapped in "Class<...>". For example,
		// "Class<Array>_.method.push.description".
		mKey = "Class<" + AElement.getOwningType() + ">" + m_Class_Separator + m_Dot + mHeader + m_Dot + AElement.getName() + m_Dot + mEnd;
		return mKey;
	}
	
	/**
	 * Key for a parameter in the "Class<...>" form. It always ends in description, because
	 * parameters have no example key.
	 */
	private static String getKey(ParameterElement AElement, FunctionElement AFuncElement, boolean isSpecial) {
		
		String mKey = "";
		String mHeader = "";
		if (AFuncElement != null) {
			mHeader = "method";
		}
		mKey = "Class<" + AFuncElement.getOwningType() + ">" + m_Class_Separator + m_Dot + mHeader + m_Dot + 
				AFuncElement.getName() + m_Dot + m_Param + m_Dot + AElement.getName() + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 获取嵌套在FunctionElement中的ParameterElement的KEY
	 * 
	 * @param AElement
	 * @param AFuncElement
	 * @return
	 */
	private static String getKey(ParameterElement AElement, FunctionElement AFuncElement) {
		
		String mKey = "";
		String mHeader = "";
		if (AFuncElement != null) {
			mHeader = "method";
		}
		// Example: parameter "start" of "splice" owned by "Array" gives
		// "Array_.method.splice.parameter.start.description".
		mKey = AFuncElement.getOwningType() + m_Class_Separator + m_Dot + mHeader + m_Dot + 
				AFuncElement.getName() + m_Dot + m_Param + m_Dot + AElement.getName() + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 根据HTML元素获取语言KEY
	 * _.element.(元素名).description
	 * 
	 * @param AElement
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @return
	 */
	static String getKey(ElementElement AElement, boolean AIsDesc) {
		String mKey = "";
		String mEnd = m_DescStr;
		if (!AIsDesc) {
			mEnd = m_Example;
		}
		// No owner prefix, so all HTML elements under one root share a single namespace. For
		// example, "_.element.div.example".
		mKey = m_Class_Separator + m_Dot + m_Element + m_Dot + AElement.getName() + m_Dot + mEnd;
		return mKey;
	}
	
	/**
	 * 根据HTML属性元素获取语言KEY
	 * 所属为json：json_.attribute.menuID.description
	 * or _.attribute.menuID.description
	 * 
	 * @param AElement
	 * @return
	 */
	static String getKey(AttributeElement AElement) {
		String mKey = "";
		String mHeader = "";
		// getElement() must be non-null because equals is called on it. An empty owner gives
		// "_.attribute.<name>.description".
		if (!AElement.getElement().equals("")) {
			mHeader = AElement.getElement();
		}
		mKey = mHeader + m_Class_Separator + m_Dot + m_AttrStr + m_Dot + AElement.getName() + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 获取定义在HTML标签上的事件元素的KEY
	 * 所属为json：json_.attribute.menuID.description
	 * or _.attribute.menuID.description
	 * 
	 * @param AElement
	 * @return
	 */
	private static String getKey(EventElement AElement) {
		String mKey = "";
		String mHeader = "";
		if (!AElement.getElement().equals("")) {
			mHeader = AElement.getElement();
		}
		// Events use the attribute segment, so an event and an attribute with the same owner and
		// name resolve to the same key.
		mKey = mHeader + m_Class_Separator + m_Dot + m_AttrStr + m_Dot + AElement.getName() + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 根据HTML值元素的KEY
	 * _.attribute.getBanner.description
	 * 
	 * @param AElement
	 * @return
	 */
	private static String getKey(ValueElement AElement) {
		String mKey = "";
		String mHeader = "";
		// The header is always empty, so a value key equals the key of an ownerless attribute with
		// the same name.
		mKey = mHeader + m_Class_Separator + m_Dot + m_AttrStr + m_Dot + AElement.getName() + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 根据CSS元素获取语言KEY
	 * 
	 * @param AElement
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @return
	 */
	private static String getKey(io.dcloud.editor.css.contentassist.model.ElementElement AElement, boolean AIsDesc) {
		String mKey = "";
		String mEnd = m_DescStr;
		if (!AIsDesc) {
			mEnd = m_Example;
		}
		// The name comes before the separator. For example, "div_.description" or "div_.example".
		mKey = AElement.getName() + m_Class_Separator + m_Dot + mEnd;
		return mKey;
	}
	
	/**
	 * 根据CSS属性元素获取语言KEY
	 * _.property.border-radius.description
	 * 
	 * @param AElement
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @return
	 */
	static String getKey(io.dcloud.editor.css.contentassist.model.PropertyElement AElement, boolean AIsDesc) {
		String mKey = "";
		String mEnd = m_DescStr;
		if (!AIsDesc) {
			mEnd = m_Example;
		}
		// Example: "border-radius" gives "_.property.border-radius.description".
		mKey = m_Class_Separator + m_Dot + m_Prop + m_Dot + AElement.getName() + m_Dot + mEnd;
		return mKey;
	}
	
	/**
	 * 根据CSS伪类元素获取语言KEY
	 * (元素名)_.description
	 * 
	 * @param AElement
	 * @return
	 */
	static String getKey(PseudoClassElement AElement) {
		String mKey = "";
		// Example: "hover" gives "hover_.description".
		mKey = AElement.getName() + m_Class_Separator + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 根据CSS伪元素元素获取语言KEY
	 * _.(元素名).description
	 * 
	 * @param AElement
	 * @return
	 */
	static String getKey(PseudoElementElement AElement) {
		String mKey = "";
		// Example: "before" gives "_.before.description".
		mKey = m_Class_Separator + m_Dot + AElement.getName() + m_Dot + m_DescStr;
		return mKey;
	}
	
	/**
	 * 根据KEY获取语言信息
	 * 
	 * @param ARoot 根
	 * @param AKey 主键
	 * @param AError 错误信息
	 * @return
	 */
	public static String getValueByKey(String ARoot, String AKey, C_HXNLS_Error AError) {
		String mValue = "";
		CTranslate mTranslate = CTranslate.getInstance();
		// An empty root skips the lookup and returns "", and AError is left untouched. An empty
		// result is how callers detect a miss and trigger their fallback.
		if (mTranslate != null && !ARoot.isEmpty()) {
			mValue = mTranslate.getValueByKey(ARoot, AKey, AError);
		}
		return mValue;
	}
	
	/**
	 * 获取JS注释文档语言信息
	 * 
	 * @param AElement
	 * @param AInfo
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(PropertyElement AElement, JSCompletionInfo AInfo, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibraryNew(AElement);
		// The root becomes "defs/js/<library>". If the library is empty, the root is just
		// "defs/js/".
		mRoot = m_LanguageNodePath + "js/" + mRoot;
		String mValue = "";
		String mKey = getKey(AElement, true);
		mValue = getValueByKey(mRoot, mKey, AError);
		// 尝试作为特殊对象查询
		if (mValue.isEmpty()) {
			mKey = getKey(AElement, true, true);
			mValue = getValueByKey(mRoot, mKey, AError);
		}
		return mValue;
	}
	
	/**
	 * 获取JS注释文档语言信息
	 * 
	 * @param AElement
	 * @param ARoot
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(PropertyElement AElement, String ARoot, C_HXNLS_Error AError) {
		String mRoot = ARoot;
		mRoot = m_LanguageNodePath + "js/" + mRoot;
		String mValue = "";
		String mKey = getKey(AElement, true);
		mValue = getValueByKey(mRoot, mKey, AError);
		// 尝试作为特殊对象查询
		if (mValue.isEmpty()) {
			mKey = getKey(AElement, true, true);
			mValue = getValueByKey(mRoot, mKey, AError);
		}
		return mValue;
	}

	/**
	 * 获取JS注释文档语言信息
	 * 
	 * @param AElement
	 * @param AInfo
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(PropertyElement AElement, JSCompletionInfo AInfo, boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibraryNew(AElement);
		mRoot = m_LanguageNodePath + "js/" + mRoot;
		String mValue = "";
		String mKey = getKey(AElement, AIsDesc);
		mValue = getValueByKey(mRoot, mKey, AError);
		// 尝试作为特殊对象查询
		if (mValue.isEmpty()) {
			mKey = getKey(AElement, AIsDesc, true);
			mValue = getValueByKey(mRoot, mKey, AError);
		}
		return mValue;
	}

	/**
	 * 获取JS注释文档语言信息
	 * 
	 * @param AElement
	 * @param ARoot
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(PropertyElement AElement, String ARoot, boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = ARoot;
		mRoot = m_LanguageNodePath + "js/" + mRoot;
		String mValue = "";
		String mKey = getKey(AElement, AIsDesc);
		mValue = getValueByKey(mRoot, mKey, AError);
		// 尝试作为特殊对象查询
		if (mValue.isEmpty()) {
			mKey = getKey(AElement, AIsDesc, true);
			mValue = getValueByKey(mRoot, mKey, AError);
		}
		return mValue;
	}
	
	/**
	 * 获取嵌套在FunctionElement中的ParameterElement的语言信息
	 * 
	 * @param AElement
	 * @param AFuncElement
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(ParameterElement AElement, FunctionElement AFuncElement, C_HXNLS_Error AError) {
		// The library comes from the element's "lib" user agent, not from a completion info.
		String mRoot = getLibraryByElement(AFuncElement);
		mRoot = m_LanguageNodePath + "js/" + mRoot;
		String mValue = "";
		String mKey = getKey(AElement, AFuncElement);
		mValue = getValueByKey(mRoot, mKey, AError);
		// 尝试作为特殊对象查询
		if (mValue.isEmpty()) {
			// A second try uses the "Class<...>"-wrapped owner form.
			mKey = getKey(AElement, AFuncElement, true);
			mValue = getValueByKey(mRoot, mKey, AError);
		}
		return mValue;
	}

	/**
	 * 获取HTML注释文档语言信息
	 * 
	 * @param AElement
	 * @param AInfo
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(ElementElement AElement, HTMLCompletionInfo AInfo, Boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		// HTML roots resolve under "defs/html/".
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement, AIsDesc);
		return getValueByKey(mRoot, mKey, AError);
	}
	
	/**
	 * 获取HTML注释文档语言信息
	 * 
	 * @param AElement
	 * @param ARoot
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(ElementElement AElement, String ARoot, Boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = ARoot;
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement, AIsDesc);
		return getValueByKey(mRoot, mKey, AError);
	}

	/**
	 * 获取HTML注释文档语言信息
	 * 
	 * @param AElement
	 * @param AInfo
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(AttributeElement AElement, HTMLCompletionInfo AInfo, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement);
		return getValueByKey(mRoot, mKey, AError);
	}
	
	/**
	 * 获取HTML注释文档语言信息
	 * 
	 * @param AElement
	 * @param ARoot
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError
	 * @return
	 */
	public static String getTranslateValue(AttributeElement AElement, String ARoot, boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = ARoot;
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement);
		return getValueByKey(mRoot, mKey, AError);
	}
	
	/**
	 * 根据根获取HTML事件元素的语言信息
	 * 
	 * @param AElement 事件元素
	 * @param ARoot 根
	 * @param AError 错误信息
	 * @return
	 */
	public static String getTranslateValue(EventElement AElement, String ARoot, C_HXNLS_Error AError) {
		String mRoot = ARoot;
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement);
		return getValueByKey(mRoot, mKey, AError);
	}

	/**
	 * 获取HTML事件元素的语言信息
	 * 
	 * @param AElement 事件元素
	 * @param AInfo HTML注释文档语言信息
	 * @param AError 错误信息
	 * @return
	 */
	public static String getTranslateValue(EventElement AElement, HTMLCompletionInfo AInfo, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement);
		return getValueByKey(mRoot, mKey, AError);
	}

	/**
	 * 获取CSS注释文档语言信息
	 * 
	 * @param AElement CSS元素
	 * @param AInfo CSS注释文档语言信息
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError 错误信息
	 * @return
	 */
	public static String getTranslateValue(io.dcloud.editor.css.contentassist.model.ElementElement AElement, CSSProposalInfo AInfo, Boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		mRoot = m_LanguageNodePath + "html/" + mRoot;
		String mKey = getKey(AElement, AIsDesc);
		return getValueByKey(mRoot, mKey, AError);
	}
	
	/**
	 * 获取CSS注释文档语言信息
	 * 
	 * @param AElement CSS元素
	 * @param AInfo CSS注释文档语言信息
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError 错误信息
	 * @return
	 */
	public static String getTranslateValue(io.dcloud.editor.css.contentassist.model.PropertyElement AElement, CSSProposalInfo AInfo, Boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		// CSS property roots resolve under "defs/css/".
		mRoot = m_LanguageNodePath + "css/" + mRoot;
		String mKey = getKey(AElement, AIsDesc);
		return getValueByKey(mRoot, mKey, AError);
	}

	/**
	 * 获取CSS注释文档语言信息
	 * 
	 * @param AElement CSS元素
	 * @param ARoot 根
	 * @param AIsDesc 是否获取描述：true 描述，false 例子
	 * @param AError 错误信息
	 * @return
	 */
	public static String getTranslateValue(io.dcloud.editor.css.contentassist.model.PropertyElement AElement, String ARoot, Boolean AIsDesc, C_HXNLS_Error AError) {
		String mRoot = ARoot;
		mRoot = m_LanguageNodePath + "css/" + mRoot;
		String mKey = getKey(AElement, AIsDesc);
		return getValueByKey(mRoot, mKey, AError);
	}

	/**
	 * 根据元素解析出其所属的库
	 * 
	 * @param AElement
	 * @return
	 */
	private static String getLibraryByElement(PropertyElement AElement) {
		// The first non-null user agent whose platform is "lib" wins, and its description is used
		// as the library name. If none matches, the result is "".
		String mValue = "";
		for (UserAgentElement uela : AElement.getUserAgents()) {
			if (uela != null && uela.getPlatform().equals("lib")) {
				return uela.getDescription();
			}
		}
		return mValue;
	}

	/**
	 * Pseudo-class lookups resolve under "defs/css/" with the "(name)_.description" key.
	 */
	public static String getTranslateValue(PseudoClassElement AElement,
			CSSProposalInfo AInfo, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		mRoot = m_LanguageNodePath + "css/" + mRoot;
		String mKey = getKey(AElement);
		return getValueByKey(mRoot, mKey, AError);
	}
	
	public static String getTranslateValue(PseudoElementElement AElement,
			CSSProposalInfo AInfo, C_HXNLS_Error AError) {
		String mRoot = AInfo.getLibrary(AElement);
		mRoot = m_LanguageNodePath + "css/" + mRoot;
		String mKey = getKey(AElement);
		return getValueByKey(mRoot, mKey, AError);
	}

	
}
