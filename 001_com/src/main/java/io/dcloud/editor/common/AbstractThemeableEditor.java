package io.dcloud.editor.common;

/**
 * The editor that the HTML DOM assist interfaces are handed.
 */
public class AbstractThemeableEditor {
}
