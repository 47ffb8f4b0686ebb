package io.dcloud.editor.css.parsing.ast;

/**
 * Base of the visitors that walk a CSS parse tree.
 */
public class CSSTreeWalker {
}
