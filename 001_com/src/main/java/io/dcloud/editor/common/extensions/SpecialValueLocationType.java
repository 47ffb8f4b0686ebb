package io.dcloud.editor.common.extensions;

/**
 * Where a special value is written: an HTML attribute, a CSS value, or a CSS or HTML value inside
 * JavaScript.
 */
public enum SpecialValueLocationType {
	IN_HTML, IN_CSS, IN_JS_CSS, IN_JS_HTML
}
