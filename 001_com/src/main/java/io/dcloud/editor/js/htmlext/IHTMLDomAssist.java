/*
 * Contract for DOM type assistance. It checks inferred type names with matches and maps a call, or
 * a list of tag names, to DOM type names.
 */
package io.dcloud.editor.js.htmlext;

import io.dcloud.editor.common.AbstractThemeableEditor;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;

import java.util.List;

public interface IHTMLDomAssist {
    public static final String ID = "com.aptana.editor.js.domAssist"; //$NON-NLS-1$
    
    public static final String[] DOM_TYPES = new String[] {"HTMLElement", "Node", "NodeList" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    
    boolean matches(List<String> types);
    
    List<String> getDOMTypes(AbstractThemeableEditor theme, JSInvokeNode invokeNode, JSNode identifierNode);
    
    List<String> getDOMTypesByTags(List<String> tags);
}
