package io.dcloud.editor.js.utils;

import io.dcloud.editor.js.htmlext.IHTMLDomAssist;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Looks up the DOM assists registered as services of IHTMLDomAssist.
 */
public class DOMAssistUtils {

	public static List<IHTMLDomAssist> getDOMAssists() {
		List<IHTMLDomAssist> result = new ArrayList<IHTMLDomAssist>();
		for (IHTMLDomAssist assist : ServiceLoader.load(IHTMLDomAssist.class)) {
			result.add(assist);
		}
		return result;
	}
}
