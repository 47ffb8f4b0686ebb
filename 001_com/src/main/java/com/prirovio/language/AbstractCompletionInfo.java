/*
 * Base for builders of HTML proposal help text. Subclasses return the text from getProposalInfo
 * and can use getExample to append an example section separated by <br /> line breaks. UA_Images
 * maps user-agent names to icon file names.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCompletionInfo {
	public static Map<String, String> UA_Images = new HashMap<String, String>();

	static {
		UA_Images.put("Android-h5+", "h5_android_icon.png");
		UA_Images.put("Chrome", "chrome_icon.png");
		UA_Images.put("Safari", "safari_icon.png");
		UA_Images.put("IOS-h5+", "h5_ios_icon.png");
		UA_Images.put("Safari/iOS", "ios_icon.png");
		UA_Images.put("Mozilla", "firefox_icon.png");
		UA_Images.put("Android", "android_icon.png");
		UA_Images.put("Netscape", "netscape_icon.png");
		UA_Images.put("Edge", "edge.png");
		UA_Images.put("Opera", "opera_icon.png");
		UA_Images.put("IE", "ie_icon.png");

	}

	public static String NEW_LINE = "<br />";

	public AbstractCompletionInfo() {
	}

	abstract public String getProposalInfo();

	/**
	 * Blank or null input yields "". Otherwise, for example "a()", the result is two breaks, the
	 * bold localized heading, one break, then "<code>a()</code>".
	 */
	protected String getExample(String example) {
		StringBuffer sb = new StringBuffer();
		if (StringUtil.isNotBlank(example)) {
			sb.append(NEW_LINE);
			sb.append(NEW_LINE);
			String mExample = "<b>" + Messages.Language_Example + "</b>";
			sb.append(mExample);
			sb.append(NEW_LINE);
			sb.append("<code>" + example + "</code>");
		}
		return sb.toString();
	}

	protected String getUserAgents(Collection<String> userAgentNames) {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

}
