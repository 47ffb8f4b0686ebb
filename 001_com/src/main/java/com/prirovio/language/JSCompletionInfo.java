/*
 * Builds the HTML help text shown for one JavaScript property or function in completion.
 * getProposalInfo joins a header, owner line, reference link or platform list, description,
 * examples and owning library, then caches the result. When CTranslate reports translation in use,
 * the description and examples take values from CLanguageKeyConversionTool whenever its error code
 * comes back zero.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.C_HXNLS_Error;

import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.UserAgentElement;
import io.dcloud.editor.js.inferencing.JSTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class JSCompletionInfo extends AbstractCompletionInfo {

	private PropertyElement fProperty;

	/**
	 * Filled on the first getProposalInfo call, so later changes to the property do not show.
	 */
	private String fProposalInfoCache = null;

	public JSCompletionInfo(PropertyElement prop) {
		fProperty = prop;
	}

	@Override
	public String getProposalInfo() {
		// A null property caches an empty string, which is non-null, so the build runs once either
		// way.
		if (fProposalInfoCache != null) {
			return fProposalInfoCache;
		}

		StringBuffer sb = new StringBuffer();
		if (fProperty != null) {
			sb.append(getHeader(fProperty));
			sb.append(getSource(fProperty));
			sb.append(getUserAgent(fProperty));
			sb.append(getDesc(fProperty));
			sb.append(getExample(fProperty));
			sb.append(getLibrary(fProperty));
			sb.append(NEW_LINE);
		}
		return fProposalInfoCache = sb.toString();
	}

	public String getLibrary(PropertyElement prop) {
		StringBuffer sb = new StringBuffer();
		List<UserAgentElement> userAgents =prop.getUserAgents();
		for (UserAgentElement element : userAgents) {
			if(element !=null){
				String platform = element.getPlatform();
				// Only entries whose platform is "lib" contribute, and each adds its own line, so
				// two such entries give two lines.
				if(platform.equals("lib")){
					sb.append("<div style='line-height:18px'>"+Messages.Language_Belong_Class+": " + element.getDescription()+"</div>");
				}
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns the description of the first "lib" entry as plain text; with none, sb stays empty
	 * and an empty string comes back.
	 */
	public String getLibraryNew(PropertyElement prop) {
		StringBuffer sb = new StringBuffer();
		List<UserAgentElement> userAgents =prop.getUserAgents();
		for (UserAgentElement element : userAgents) {
			if(element !=null){
				String platform = element.getPlatform();
				if(platform.equals("lib")){
					return element.getDescription();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * With translation on and no error code, the examples are replaced by the one value looked up
	 * for the property.
	 */
	private String getExample(PropertyElement prop) {
		StringBuffer sb = new StringBuffer();
		if (prop.getExamples() != null && !prop.getExamples().isEmpty()) {
			for (String example : prop.getExamples()) {
				// A successful lookup appends one translated paragraph and breaks, dropping the
				// remaining examples. A failed lookup appends the raw example, and the next
				// iteration tries again.
				if (CTranslate.isUseNLS()) {
					C_HXNLS_Error mError = new C_HXNLS_Error();
					String mDesc = CLanguageKeyConversionTool.getTranslateValue(prop,this,false ,mError);
					if(mError.m_ErrorCode == 0){
						sb.append("<p>" + mDesc + "</p>");
						break;
					}
				}
				sb.append("<p>" + example + "</p>");
			}
			// The joined paragraphs go through the String overload of getExample before being
			// returned.
			return getExample(sb.toString());
		}
		return sb.toString();
	}

	private String getDesc(PropertyElement prop) {
		// A null or empty description becomes "", so no empty paragraph is emitted later.
		String desc =StringUtil.isNotEmpty(prop.getDescription())  ? prop.getDescription() : "";
		
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(prop,this,mError);
			if(mError.m_ErrorCode == 0){
				desc = mDesc;
			}
		}
		
		// Wrapped in a paragraph only when non-empty, so a missing description adds nothing to the
		// output.
		if(!StringUtil.isEmpty(desc)){
			desc ="<p>"+desc+"</p>";
		}
		return desc;
	}

	private String getUserAgent(PropertyElement prop) {
		List<UserAgentElement> userAgents = prop.getUserAgents();
		if (userAgents != null) {
			for (UserAgentElement userAgent : userAgents) {
				// The first "url" entry wins, and its version field holds the link. That reference
				// block replaces the platform list entirely.
				if ("url".equals(userAgent.getPlatform())) {
					final String url = userAgent.getVersion();
					return "<br /><br /><b>" + Messages.Language_Reference + "：</b><br /><a href='" + url + "'>" + url
							+ "</a>";
				}
			}
		}
		// Without a "url" entry, the platform names are rendered by the inherited getUserAgents.
		return getUserAgents(prop.getUserAgentNames());
	}

	private String getSource(PropertyElement prop) {
		String type = StringUtil.avoidNull(prop.getOwningType());
		String loc = StringUtil.avoidNull(prop.getSource());

		// Owner "Array" with source "core.js" gives "Array - core.js", owner alone gives "Array",
		// and neither gives None.
		if (StringUtil.isNotEmpty(loc)) {
			loc = " - " + loc; //$NON-NLS-1$
		}
		String result = type + loc;
		if(StringUtil.isEmpty(result)){
			return "<div style='line-height:18px'>"+Messages.Language_Belong_Object+":" + "None" + "</div>";
		}else{
			return "<div style='line-height:18px'>"+Messages.Language_Belong_Object+": " + result + "</div>";
		}
	}

	private String getHeader(PropertyElement prop) {
		String html = "<div style='line-height:18px'><b>" + prop.getName() + "</b></div>";
		// Functions list return types and other properties list value types. Each name passes
		// through JSTypeUtil.getClassType and is comma-joined, and an empty list shows None.
		if (prop instanceof FunctionElement) {
			FunctionElement fn = (FunctionElement) prop;
			List<String> typeNames = new ArrayList<String>();
			for (String type : fn.getReturnTypeNames()) {
				typeNames.add(JSTypeUtil.getClassType(type));
			}
			String typeSignaure = StringUtil.join(",", typeNames);
			if(StringUtil.isEmpty(typeSignaure)){
				typeSignaure = "None";
			}
			return html + "<div style='line-height:18px'>"+Messages.Language_ReturnValue+": " + typeSignaure + "</div>";
		} else {
			List<String> typeNames = new ArrayList<String>();
			for (String type : prop.getTypeNames()) {
				typeNames.add(JSTypeUtil.getClassType(type));
			}
			String typeSignaure = StringUtil.join(",", typeNames);
			if(StringUtil.isEmpty(typeSignaure)){
				typeSignaure = "None";
			}
			return html + "<div style='line-height:18px'>"+Messages.Language_ClassType+": " + typeSignaure + "</div>";
		}
	}

}
