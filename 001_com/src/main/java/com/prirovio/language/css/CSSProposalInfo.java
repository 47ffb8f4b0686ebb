/*
 * Builds the HTML help text shown for one CSS metadata element in a completion proposal. Each
 * constructor stores one of five element kinds, and getProposalInfo renders the first non-null
 * field as a bold header div, a user-agent list and a description paragraph. Elements and
 * properties also get an example, and every kind ends with a newline. When NLS translation is on,
 * descriptions and examples come from the key conversion tool; its result is used only when the
 * error code is 0, otherwise the metadata's own text is kept. The getLibrary overloads return the
 * version of the first user agent whose platform is "lib", or an empty string.
 */
package com.prirovio.language.css;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.CLanguageKeyConversionTool;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.C_HXNLS_Error;

import io.dcloud.editor.css.contentassist.model.ElementElement;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.editor.css.contentassist.model.PseudoClassElement;
import io.dcloud.editor.css.contentassist.model.PseudoElementElement;
import io.dcloud.editor.css.contentassist.model.SpecificationElement;
import io.dcloud.editor.css.contentassist.model.UserAgentElement;
import io.dcloud.editor.css.contentassist.model.ValueElement;

import java.util.ArrayList;
import java.util.List;

public class CSSProposalInfo extends AbstractCompletionInfo {
	/**
	 * Each constructor sets exactly one of these fields and leaves the others null.
	 */
	private ElementElement fTagElement;
	private PropertyElement fPropElement;
	private ValueElement fValueElement;
	private PseudoElementElement fPseudoElement;
	private PseudoClassElement fPseudoClass;

	public CSSProposalInfo(ElementElement element) {
		fTagElement = element;
	}

	public CSSProposalInfo(PropertyElement property) {
		fPropElement = property;
	}

	public CSSProposalInfo(ValueElement value) {
		fValueElement = value;
	}

	public CSSProposalInfo(PseudoElementElement pseudo) {
		fPseudoElement = pseudo;
	}
	
	public CSSProposalInfo(PseudoClassElement pseudoClass) {
		fPseudoClass = pseudoClass;
	}

	@Override
	public String getProposalInfo() {
		// The null checks run in a fixed order; if the constructor was given null, no branch
		// matches and the result is an empty string.
		StringBuffer sb = new StringBuffer();
		if (fTagElement != null) {
			sb.append(getHeader(fTagElement));
			sb.append(getUserAgents(fTagElement));
			sb.append(getDesc(fTagElement));
			sb.append(getExampleNew(fTagElement));
			sb.append(NEW_LINE);
		} else if (fPropElement != null) {
			sb.append(getHeader(fPropElement));
			sb.append(getUserAgents(fPropElement));
			sb.append(getDesc(fPropElement));
			sb.append(getExampleNew(fPropElement));
			sb.append(NEW_LINE);
		} else if (fValueElement != null) {
			// Values, pseudo-elements and pseudo-classes get no example section.
			sb.append(getHeader(fValueElement));
			sb.append(getUserAgents(fValueElement));
			sb.append(getDesc(fValueElement));
			sb.append(NEW_LINE);
		}else if (fPseudoElement != null) {
			sb.append(getHeader(fPseudoElement));
			sb.append(getUserAgents(fPseudoElement));
			sb.append(getDesc(fPseudoElement));
			sb.append(NEW_LINE);
		} else if (fPseudoClass != null) {
			sb.append(getHeader(fPseudoClass));
			sb.append(getUserAgents(fPseudoClass));
			sb.append(getDesc(fPseudoClass));
			sb.append(NEW_LINE);
		}
		return sb.toString();
	}

	/**
	 * Starts from the base class's formatting of the element's example. The translation call
	 * passes false where the description lookup passes true, and a successful translation replaces
	 * the example entirely. The declared type is Object, but the value is always a String.
	 */
	private Object getExampleNew(ElementElement el) {
		String mExample = ""; // $NON-NLS-1$
		mExample = this.getExample(el.getExample());

		if (CTranslate.isUseNLS()) {

			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el, this, false, mError);
			if (mError.m_ErrorCode == 0) {
				mExample = mDesc;
			}
		}
		return mExample;
	}

	private Object getExampleNew(PropertyElement el) {
		String mExample = ""; // $NON-NLS-1$
		mExample = this.getExample(el.getExample());

		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el, this, false, mError);
			if (mError.m_ErrorCode == 0) {
				mExample = mDesc;
			}
		}
		return mExample;
	}

	/**
	 * Pseudo-elements use the translation overload without a flag; the paragraph tags are added
	 * only to non-empty text, so no empty paragraph is emitted.
	 */
	private String getDesc(PseudoElementElement el) {

		String desc;
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el, this, mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				// Falls back to the metadata description when translation reports an error, and to
				// an empty string when that is empty too.
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : ""; // $NON-NLS-1$
			}
		} else {
			desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()  : ""; // $NON-NLS-1$
		}
		if (StringUtil.isNotEmpty(desc)) {
			desc = "<p>" + desc + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		return desc;
	}

	private String getHeader(PseudoElementElement el) {
		return "<div style='line-height:18px'><b>" + el.getName() + "</b></div>";
	}

	/**
	 * Only the keys of the name-to-version map are passed, so versions never appear in the list.
	 */
	private String getUserAgents(PseudoElementElement el) {
		return this.getUserAgents(el.getUserAgentsNameWithVersion().keySet());
	}

	private String getDesc(PseudoClassElement el) {

		String desc;
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el, this, mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : ""; // $NON-NLS-1$
			}
		} else {
			desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : ""; // $NON-NLS-1$
		}
		if (StringUtil.isNotEmpty(desc)) {
			desc = "<p>" + desc + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$

		}

		return desc;
	}

	private String getHeader(PseudoClassElement el) {
		return "<div style='line-height:18px'><b>" + el.getName() + "</b></div>";
	}

	private String getUserAgents(PseudoClassElement el) {
		return this.getUserAgents(el.getUserAgentsNameWithVersion().keySet());
	}

	private String getDesc(ValueElement el) {

		// Value descriptions are never translated, whatever the NLS setting.
		String desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (StringUtil.isNotEmpty(desc)) {
			desc = "<p>" + desc + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return desc;
	}

	private String getUserAgents(ValueElement el) {
		return this.getUserAgents(el.getUserAgentsNameWithVersion().keySet());
	}

	private String getHeader(ValueElement el) {
		String propName = el.getName();
		return "<div style='line-height:18px'><b>" + propName + "</b></div>";
	}

	private String getDesc(PropertyElement el) {
		String desc;
		if (CTranslate.isUseNLS()) {

			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el, this, true, mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription() : ""; // $NON-NLS-1$
			}
		} else {
			desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()  : ""; // $NON-NLS-1$
		}
		if (StringUtil.isNotEmpty(desc)) {
			desc = "<p>" + desc + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return desc;
	}

	private String getUserAgents(PropertyElement el) {
		return this.getUserAgents(el.getUserAgentNames());
	}

	/**
	 * Header is name, colon, specification names joined by "|", a dash and the type; specs "css2"
	 * and "css3" on "color" give "color:css2|css3 - " followed by the type.
	 */
	private String getHeader(PropertyElement el) {
		List<String> specNames = new ArrayList<String>();
		for (SpecificationElement spec : el.getSpecifications()) {
			specNames.add(spec.getName());
		}
		String desc = StringUtil.join("|", specNames);
		return "<div style='line-height:18px'><b>" + el.getName() + ":" + desc + " - " + el.getType() + "</b></div>";
	}

	private String getDesc(ElementElement el) {
		String desc;
		if (CTranslate.isUseNLS()) {
			C_HXNLS_Error mError = new C_HXNLS_Error();
			String mDesc = CLanguageKeyConversionTool.getTranslateValue(el, this, true, mError);
			if (mError.m_ErrorCode == 0) {
				desc = mDesc;
			} else {
				desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()  : ""; // $NON-NLS-1$
			}
		} else {
			desc = StringUtil.isNotEmpty(el.getDescription()) ? el.getDescription()  : ""; // $NON-NLS-1$
		}
		if (StringUtil.isNotEmpty(desc)) {
			desc = "<p>" + desc + "</p>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return desc;
	}

	private String getUserAgents(ElementElement el) {
		return this.getUserAgents(el.getUserAgentNames());
	}

	private String getHeader(ElementElement el) {
		return "<div style='line-height:18px'><b>" + el.getName() + "</b></div>";
	}

	/**
	 * Null agents are skipped and the first "lib" match wins; the other four overloads below
	 * repeat this lookup for their element kinds.
	 */
	public String getLibrary(ValueElement el) {

		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib")) {
				return element.getVersion();
			}
		}
		return "";
	}

	public String getLibrary(ElementElement el) {

		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib")) {
				return element.getVersion();
			}
		}
		return "";
	}

	public String getLibrary(PropertyElement el) {

		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib")) {
				return element.getVersion();
			}
		}
		return "";
	}

	public String getLibrary(PseudoElementElement el) {

		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib")) {
				return element.getVersion();
			}
		}
		return "";
	}

	public String getLibrary(PseudoClassElement el){
		
		for (UserAgentElement element : el.getUserAgents()) {
			if (element != null && element.getPlatform().equals("lib")) {
				return element.getVersion();
			}
		}
		return "";
	}
}
