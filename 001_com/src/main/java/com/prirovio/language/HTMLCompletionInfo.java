/*
 * Builds the HTML help text shown beside an HTML completion from one of four model elements: a
 * tag, attribute, event or value. getProposalInfo joins a header, a reference link or user-agent
 * list, a description and, for tags only, an example. When CTranslate reports NLS in use,
 * descriptions and the tag example come from CLanguageKeyConversionTool. The code falls back to
 * the model text whenever that lookup's error code is not zero.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.C_HXNLS_Error;

import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.contentassist.model.EventElement;
import io.dcloud.editor.html.contentassist.model.SpecificationElement;
import io.dcloud.editor.html.contentassist.model.UserAgentElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HTMLCompletionInfo extends AbstractCompletionInfo {

	/**
	 * Each constructor sets one of these four fields and leaves the others null.
	 */
	ElementElement fTagElement;
	AttributeElement fAttrElement;
	EventElement fEventElement;

	private ValueElement fValueElement;

	public HTMLCompletionInfo(ElementElement element) {
		fTagElement = element;
	}

	public HTMLCompletionInfo(AttributeElement attribute) {
		fAttrElement = attribute;
	}

	public HTMLCompletionInfo(EventElement event) {
		fEventElement = event;
	}
	
	public HTMLCompletionInfo(ValueElement value)
	{
		fValueElement = value;
	}

	@Override
	public String getProposalInfo() {
		// With all four fields null the result is an empty string.
		StringBuffer sb = new StringBuffer();

		// The first non-null field in this order decides which sections are built.
		if (fTagElement != null) {
			sb.append(getHeader(fTagElement));
			sb.append(getUserAgents(fTagElement));
			sb.append(getDesc(fTagElement));
			sb.append(getExampleNew(fTagElement));
			sb.append(NEW_LINE);
		} else if (fAttrElement != null) {
			sb.append(getHeader(fAttrElement));
			sb.append(getUserAgents(fAttrElement));
			sb.append(getDesc(fAttrElement));
			sb.append(NEW_LINE);
		} else if (fEventElement != null) {
			sb.append(getHeader(fEventElement));
			sb.append(getUserAgents(fEventElement));
			sb.append(getDesc(fEventElement));
			sb.append(NEW_LINE);
		}else if(fValueElement != null){
			sb.append(getHeader(fValueElement));
			sb.append(getUserAgents(fValueElement));
			sb.append(getDesc(fValueElement));
			sb.append(NEW_LINE);
		}

		return sb.toString();
	}
	
	private Object getExampleNew(ElementElement el) {
		String mExample="";
		
			// Starts from the model example formatted by the inherited getExample.
			mExample = getExample(el.getExample());
	
		
		if(CTranslate.isUseNLS()){
			
			C_HXNLS_Error mError= new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el,this,false,mError);
			// A zero error code means the translation succeeded, and the translated text then
			// replaces the example entirely.
			if(mError.m_ErrorCode==0){
				mExample = mDesc;
			}
		}
		
		
		return mExample;
	}
	
	/**
	 * Value descriptions are never translated; a non-empty description is wrapped in a paragraph,
	 * and an empty one stays empty.
	 */
	private Object getDesc(ValueElement el) {
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
        		: "";
        if (StringUtil.isNotEmpty(desc)) {
            desc = "<p>" + desc + "</p>";
        }
        return desc;
	}

	private Object getUserAgents(ValueElement el)
	{
		// Value elements get no reference-link check; their user-agent names come from the keys of
		// the name-with-version map.
		Set<String> names = el.getUserAgentsNameWithVersion().keySet();
		return getUserAgents(names);
	}
	
	/**
	 * Returns a div with a library label and the element's description when any user agent has
	 * platform lib, otherwise an empty string.
	 */
	private String getLibrary(ValueElement el)
	{
		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib"))
			{
				return "<div style='line-height:18px'>所属类库: " + el.getDescription() + "</div>";
			}
		}
		return "";
	}

	private Object getHeader(ValueElement el)
	{
		return "<div style='line-height:18px'><b>" + el.getName() + "</b></div>";
	}

	private Object getDesc(EventElement el) {
		
		String mDesc;
		String desc = "";
		// Translation is tried first, and on any non-zero error code the model description is
		// used, e.g. description Fires on click becomes <p>Fires on click</p>.
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			mDesc = CLanguageKeyConversionTool.getTranslateValue(el,this,mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
						: "";
			}
		}else{
			desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
					: "";
		}     
        if (StringUtil.isNotEmpty(desc)) {
            desc = "<p>" + desc + "</p>";
        }
        return desc;
	}
	
	private Object getUserAgents(EventElement el)
	{
		List<UserAgentElement> userAgents = el.getUserAgents();
		if (userAgents != null)
		{
			// The first agent with platform url short-circuits: its version string is used as both
			// href and link text, and the user-agent list is then not shown.
			for (UserAgentElement userAgent : userAgents)
			{
				if("url".equals(userAgent.getPlatform()))
				{
					String url = userAgent.getVersion();
					return "<br /><br /><b>" + Messages.Language_Reference + "："
									+ "</b><br /><a href='" + url + "'>" + url + "</a>";
				}
			}
		}
        // Reached when the list is null or has no url agent.
        Set<String> names = el.getUserAgentsNameWithVersion().keySet();
        return getUserAgents(names);
	}
	
	/**
	 * Returns the version of the first agent whose platform is lib, or an empty string if there is
	 * none.
	 */
	String getLibrary(EventElement el)
	{
		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib"))
			{
				return element.getVersion();
			}
		}
		return "";
	}

	private Object getHeader(EventElement el)
	{
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications())
		{
			specNames.add(spec.getName());
		}
        // Specification names are joined with a bar, e.g. name onclick, specs HTML5 and DOM and
        // type Function give onclick:HTML5|DOM - Function in bold.
        String desc = StringUtil.join("|", specNames);
        return "<div style='line-height:18px'><b>" + el.getName() + ":" + desc + " - " + el.getType() + "</b></div>";
	}
	
	private Object getDesc(AttributeElement el) {
		String mDesc;
		String desc = "";
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			mDesc = CLanguageKeyConversionTool.getTranslateValue(el,this,mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
						: "";
			}
		}else{
	        desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
	        		: "";
		}
        if (StringUtil.isNotEmpty(desc)) {
            desc = "<p>" + desc + "</p>";
        }
        return desc;
	}
	
	private Object getUserAgents(AttributeElement el)
	{
		List<UserAgentElement> userAgents = el.getUserAgents();
		if (userAgents != null)
		{
			for (UserAgentElement userAgent : userAgents)
			{
				if("url".equals(userAgent.getPlatform()))
				{
					String url = userAgent.getVersion();
					return "<br /><br /><b>" + Messages.Language_Reference + "："
									+ "</b><br /><a href='" + url + "'>" + url + "</a>";
				}
			}
		}

		// Attributes and elements use getUserAgentNames rather than the name-with-version keys
		// used for events and values.
		Set<String> names = el.getUserAgentNames();
		return getUserAgents(names);
	}
	
	String getLibrary(AttributeElement el)
	{
		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib"))
			{
				return element.getVersion();
			}
		}
		return "";
	}

	private Object getHeader(AttributeElement el)
	{
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications())
		{
			specNames.add(spec.getName());
		}
        String desc = StringUtil.join("|", specNames);
        return "<div style='line-height:18px'><b>" + el.getName() + ":" + desc + " - " + el.getType() + "</b></div>";
	}

	/**
	 * Always returns an empty string; the element-specific getLibrary overloads are separate
	 * methods.
	 */
	public String getLibrary() {
		
		String mValue="";
		
		return mValue;
	}

	private String getDesc(ElementElement el)
	{
		
		
		String desc = "";
		// Follows the same translate-then-fall-back rule as for events and attributes, but passes
		// true as the extra lookup flag where the example lookup passes false.
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el,
						this,true,mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
						: "";
			}
		}else{
			 desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()
			               : "";
		}
        if (StringUtil.isNotEmpty(desc)) {
            desc = "<p>" + desc + "</p>";
        }
        return desc;
	}
	
	private String getUserAgents(ElementElement el)
	{
		List<UserAgentElement> userAgents = el.getUserAgents();
		if (userAgents != null) {
			for (UserAgentElement userAgent : userAgents) {
				// Follows the same reference-link rule as for attributes and events.
				if ("url".equals(userAgent.getPlatform())) {
					String url = userAgent.getVersion();
					return "<br /><br /><b>" + Messages.Language_Reference
							+ "：" + "</b><br /><a href='" + url + "'>" + url
							+ "</a>";
				}
			}
		}
		Set<String> names = el.getUserAgentNames();
        return getUserAgents(names);
	}
	
	String getLibrary(ElementElement el)
	{
		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib"))
			{
				return element.getVersion();
			}
		}
		return "";
	}

	private String getHeader(ElementElement el)
	{
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications())
		{
			specNames.add(spec.getName());
		}
        String desc = StringUtil.join("|", specNames);
        // Tags show their related class where attributes and events show their type.
        return "<div style='line-height:18px'><b>" + el.getName() + ":" + desc + " - " + el.getRelatedClass() + "</b></div>";
	}
	
	

	
}
