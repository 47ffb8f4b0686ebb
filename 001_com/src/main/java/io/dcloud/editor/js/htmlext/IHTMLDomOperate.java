/*
 * Queries that each take the editor, a JavaScript node and a document offset and return a list of
 * strings for the DOM operation named by the method. AbstractHTMLDomOperate supplies null for
 * every query.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.common.AbstractThemeableEditor;
import io.dcloud.editor.js.parsing.ast.JSNode;

import java.util.List;

public interface IHTMLDomOperate {
    
    List<String> getElementById(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    List<String> getElementsByClassName(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    List<String> getElementsByName(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    List<String> getElementsByTagName(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    /**
     * createElement shares the same three inputs as the lookup methods even though it names no
     * existing element.
     */
    List<String> createElement(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    List<String> parentElement(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    List<String> firstChild(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
    
    List<String> lastChild(AbstractThemeableEditor theme, JSNode identifierNode, int offset);
}
