package io.dcloud.editor.css.contentassist.model;

/**
 * A pseudo-class such as :hover.
 */
public class PseudoClassElement extends BaseElement {
}
