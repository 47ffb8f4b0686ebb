/*
 * Finds the string literal that names an attribute by walking an expression: identifiers are
 * followed to the values bound to them in the scope at their offset, and calls to a member named
 * getAttribute have their first argument visited. The first non-empty string literal reached
 * becomes the result, which is read back through getAttrName after the walk. The visitedValues set
 * is shared across the whole walk, so each bound value is walked at most once and cyclic bindings
 * such as a = b; b = a cannot recurse forever.
 */
package io.dcloud.editor.js.inferencing;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.parsing.ast.IParseNode;

import java.util.HashSet;
import java.util.Set;

public class AttrNameInferrer extends JSTreeWalker {
    private String attrName = null;
    private static final String GET_ATTR_METHOD = "getAttribute";
    private final Set<JSNode> visitedValues = new HashSet<JSNode>();

    @Override
    public void visit(JSIdentifierNode node) {

        String varName = node.getText();
        JSScope localScope = ParseUtil.getScopeAtOffset(node, node.getStartingOffset());
        JSPropertyCollection props = localScope.getSymbol(varName);
        if (props != null && props.getValues() != null) {
            for (JSNode value : props.getValues()) {
                // add returns false for a value that has already been walked, so a binding reached
                // again through another variable is skipped rather than re-entered.
                if (visitedValues.add(value)) {
                    value.accept(this);
                }
            }
        }
    }

    @Override
    public void visit(JSInvokeNode node) {
        IParseNode exprNode = node.getExpression();
        if (exprNode instanceof JSGetPropertyNode) {
            JSGetPropertyNode getNode = (JSGetPropertyNode) exprNode;
            // Only the member name is compared, so x.getAttribute('id') matches whatever x is;
            // other callees add nothing.
            if (GET_ATTR_METHOD.equals(getNode.getRightHandSide().getText())) {
                JSArgumentsNode argsNode = (JSArgumentsNode) node.getArguments();
                if (argsNode.hasChildren()) {
                    visit((JSNode) argsNode.getFirstChild());
                }

            }
        }

    }

    @Override
    public void visit(JSStringNode node) {
        setAttrName(node.getString());
    }

    @SuppressWarnings("unused")
    public void setAttrName(String attrName) {
        // The first non-empty name wins and later literals are ignored; an empty name stored
        // earlier can still be replaced.
        if (StringUtil.isEmpty(this.attrName))
            this.attrName = attrName;
    }

    public String getAttrName() {
        return attrName;
    }
}
