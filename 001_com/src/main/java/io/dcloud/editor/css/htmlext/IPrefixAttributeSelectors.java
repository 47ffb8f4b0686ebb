package io.dcloud.editor.css.htmlext;

/**
 * A handler of CSS attribute selectors, told the tag or #id written before the bracket.
 */
public interface IPrefixAttributeSelectors {
	void setPrefix(String prefix);
}
