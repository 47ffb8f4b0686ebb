package io.dcloud.editor.css.contentassist.model;

/**
 * A pseudo-element such as ::before.
 */
public class PseudoElementElement extends BaseElement {
}
