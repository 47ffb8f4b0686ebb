package io.dcloud.editor.css.contentassist.model;

/**
 * A specification that defines a property.
 */
public class SpecificationElement extends io.dcloud.editor.html.contentassist.model.SpecificationElement {
}
