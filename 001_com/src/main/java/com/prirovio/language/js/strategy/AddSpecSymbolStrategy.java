/*
 * In the Vue context, offers the Vue prop constructor names (String, Number, Boolean and the like)
 * as completions when the cursor sits on a type entry inside a props definition. doCompute checks
 * the context and the shape of the active node, then addVuePropsType walks up the ancestors to a
 * props key and confirms, through type inference at the cursor, that a component-option or
 * props-attribute type is involved before adding the names.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddSpecSymbolStrategy extends CommonStrategy {
	/**
	 * Names offered as completions, each with description props type, empty type text and priority
	 * 9999.
	 */
	private final static Set<String> VUE_PROPTYPES = CollectionsUtil.newSet(
			"String","Number", "Boolean", "Array", "Object", "Date", "Function", "Symbol");
	/**
	 * Inferred type names that mark the cursor as inside a props definition; a match on any one of
	 * them triggers the completions.
	 */
	private final static Set<String> PROP_TYPES = CollectionsUtil.newSet(
			"ComponentOptions", "PropsAttr", "Map<String,PropsAttr>");
    private void addVuePropsType(Collection<ICompletionProposal> result,
                                 LocationInfo location, int offset, IParseNode parentNode) {
        // An object literal whose own key is not props returns at once; an object literal directly
        // under a props key, or any other node, goes on to the ancestor walk.
        if (location.activeNode instanceof JSObjectNode) {
            IParseNode node = location.activeNode.getParent();
            if (node instanceof JSNameValuePairNode) {
                node = node.getChild(0);
                if (!node.getText().equals("props")) {
                    return;
                }
            }
        }
        // Every ancestor name/value pair keyed props is checked on the way up, until the parse
        // root is reached.
        while (!(parentNode instanceof JSParseRootNode)) {
            if (parentNode instanceof JSNameValuePairNode) {
                IParseNode keyNode = parentNode.getChild(0);
                if (keyNode.getText().equals("props")) {
                    String desc = "props type";
                    // 推导出类型
                    Map<String, List<ValueElement>> typeValues = ParseUtil.infererCurrentNodeType(location.activeNode, offset, new ArrayList<>(), getProject(), getDocument());
                    // Only the key set of the inference result is used; the first key found in
                    // PROP_TYPES adds all the names and stops the scan for that ancestor.
                    for (String type : typeValues.keySet()) {
                        if (PROP_TYPES.contains(type)) {
                            // 加入props的类型
                            for (String name2 : VUE_PROPTYPES) {
                                Completion c = createCompletion(name2, desc, "",
								Completion.Type.ATTRIBUTE, 9999);
                                result.add(c);
                            }
                            break;
                        }
                    }
                }
            }
            parentNode = parentNode.getParent();
        }
    }

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		// Only the Vue context is handled; a null location or context adds nothing.
		if (location == null || location.context == null || !location.context.equals("Vue")) {
			return;
		}
		JSScope globalScope = ParseUtil.getGlobalScope(location.activeNode);
		if (globalScope != null) {
            // Two cursor shapes are handled: a name/value pair keyed type, e.g. type: |, passes
            // its parent to the walk, while an identifier or object literal passes its parent only
            // when that parent is a name/value pair.
            if (location.activeNode instanceof JSNameValuePairNode) {
                JSNameValuePairNode nameValuePairNode = (JSNameValuePairNode)location.activeNode;
                IParseNode nameNode = nameValuePairNode.getChild(0);
                if (nameNode.getText().equals("type")) {
                    IParseNode parentNode = location.activeNode.getParent();
                    addVuePropsType(result, location, offset, parentNode);
                }
            } else if (location.activeNode instanceof JSIdentifierNode || location.activeNode instanceof JSObjectNode) {
                IParseNode parentNode = location.activeNode.getParent();
                if (parentNode instanceof JSNameValuePairNode) {
                    addVuePropsType(result, location, offset, parentNode);
                }
            }
		}
	}
}
