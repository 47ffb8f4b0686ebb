package com.prirovio.language.html;

import io.dcloud.parsing.lexer.IRange;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Nested assist of Vue pages: template expressions and directive values (through the base class)
 * and the components the page's Vue instance registers.
 */
public class VuePageContentProcessor extends AbstractNestedContentProcessor {

	/** Vue directive values (v-*, :x, @x), and those the base class takes. */
	@Override
	public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange) {
		return attributeName != null && (attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@"))
				|| super.hasAttrubute(elementName, attributeName, activeRange);
	}

	@Override
	public boolean supportComponents() {
		return true;
	}

	/** The tag names of the components of the page's Vue instance. */
	@Override
	public Set<String> getComponents() {
		Set<String> result = new LinkedHashSet<String>();
		VuePage page = getVuePage();
		if (page != null && page.getVueInstance() != null) {
			for (String name : page.getVueInstance().getComponents()) {
				result.add(VueInstance.convertComponentName(name));
			}
		}
		return result;
	}
}
