/*
 * Finds script ranges in a document: the one active at an offset, and the list of all of them.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.parsing.lexer.IRange;

import java.util.List;

import org.eclipse.jface.text.IDocument;

public interface IScriptRange {
    
    IRange getActiveRange(IDocument document, int offset);
    
    List<IRange> computeAllScriptsRange(IDocument document, int offset);
}
