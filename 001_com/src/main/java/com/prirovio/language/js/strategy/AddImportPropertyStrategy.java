/*
 * Offers the properties brought in by the import statement that encloses the cursor. Starting from
 * the active node's parent, doCompute walks up the tree to the nearest node that is either an ES
 * import declaration or a declaration whose second child is a call to "require". When it finds
 * one, it hands that node and its global scope to the inherited addPropertyFromImport, which adds
 * the proposals to result. getDisplayName is overridden so that each proposal shows only the bare
 * property name.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.js.LocationInfo;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddImportPropertyStrategy extends CommonStrategy {
    @Override
    protected void doCompute(Collection<ICompletionProposal> result,
            LocationInfo location, int offset) {
        AssistHelper.checkState();
        // With no node at the cursor there is no import to search from.
        if (location.activeNode == null) {
            return;
        }
        IParseNode nearestImport = null;
        IParseNode parentNode = location.activeNode.getParent();
        // The loop breaks at the first match, so the innermost enclosing import or require
        // declaration wins; reaching the root without a match adds nothing.
        while (parentNode != null) {
            if (parentNode instanceof JSImportDeclarationNode) {
                nearestImport = parentNode;
                break;
            } else if (parentNode instanceof JSDeclarationNode) {
                // For a declaration such as `x = require('m')`, the child at index 1 is expected
                // to be the invocation, and its first child is the callee whose text is compared.
                IParseNode firstNode = parentNode.getChild(1);
                if (firstNode instanceof JSInvokeNode) {
                    String methodName = ((JSInvokeNode) firstNode)
                            .getFirstChild().getText();
                    // Only a callee whose text is exactly "require" counts; any other call in a
                    // declaration is passed over and the walk continues upward.
                    if (methodName.equals("require")) {
                        nearestImport = parentNode;
                        break;
                    }
                }
            }
            parentNode = parentNode.getParent();
        }
        if (nearestImport != null) {
            JSScope currentScope = ParseUtil.getGlobalScope(nearestImport);
            // The name list starts empty for each computation and is filled by
            // addPropertyFromImport.
            List<String> importNames = new ArrayList<String>();
            importNames.clear();
            addPropertyFromImport(currentScope, getProject(),
                    getDocument(), offset,
                    nearestImport, result, importNames);
        }
    }

    /**
     * Shows the property's plain name, without the decoration the inherited display name may add.
     */
    @Override
    protected String getDisplayName(PropertyElement p) {
        return p.getName();
    };
}
