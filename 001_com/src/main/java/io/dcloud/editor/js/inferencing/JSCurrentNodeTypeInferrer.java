/*
 * Infers which types and values are expected at a target node by looking at the context around it:
 * module specifiers in from clauses, export declarations, the left side of an assignment or
 * equality test, the matching parameter of a call or new expression, the options object passed to
 * defineComponent, and typeof. The caller visits the context node, then reads getTypeValues, a map
 * from type name to the allowed values (null when only the type is known), and getParentTypes, the
 * owning types of the members or functions used. addType does the shared work of typing a node,
 * and most visitors end in it or in a parameter lookup.
 */
package io.dcloud.editor.js.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.FunctionTypeElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSAssignmentNode;
import io.dcloud.editor.js.parsing.ast.JSBinaryBooleanOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSExportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSFromClauseNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSGroupNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSPreUnaryOperatorNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.editor.js.parsing.lexer.JSTokenType;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ast.IParseNode;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSCurrentNodeTypeInferrer extends JSTreeWalker {

    /**
     * Compared by identity with the right-hand sides of assignments and comparisons, and by
     * starting offset with call arguments.
     */
    private JSNode targetNode = null;
    private Set<String> parentTypes = new HashSet<String>();
    private Map<String, List<ValueElement>> valueTypes = null;
    private JSScope _scope = null;
    private JSIndexQueryHelper _queryHelper = null;
    private Project _project;
    private TextDocument _document;

    public JSCurrentNodeTypeInferrer(JSScope scope, Project project, TextDocument document, JSIndexQueryHelper queryHelper,
            JSNode targetNode) {
        _scope = scope;
        _project = project;
        _document = document;
        _queryHelper = queryHelper;
        this.targetNode = targetNode;

        parentTypes.clear();

        valueTypes = new HashMap<String, List<ValueElement>>();

    }

    @Override
    public void visit(JSIdentifierNode node) {
        addType(node);
    }

    @Override
    protected void visitChildren(JSNode node) {
        addType(node);
    }

    @Override
    public void visit(JSFromClauseNode node) {
        if (getProject() != null) {
            // Project natures add more specific types: a QuickApp project also expects
            // ModuleString.
            valueTypes.put("ModuleURIString", null);
            if (getProject().hasNature("QuickApp")) {
                valueTypes.put("ModuleString", null);
            }
        }
    }

    @Override
    public void visit(JSExportDeclarationNode node) {
        // A default export in a QuickApp project gets only _PageOptions, even inside a Vue
        // document.
        if (node.isDefault() && getProject() != null && getProject().hasNature("QuickApp")) {
            valueTypes.put("_PageOptions", null);
        } else if ("source.vue.html".equals(getDocument().getScope())) {
            valueTypes.put("ComponentOptions", null);
            if (getProject() != null && getProject().hasNature("UniApp_Vue")) {
                URI relative = getProject().getRelativeDocumentPath(getDocument().getURI());
                // UniAppOptions is added only for the App.vue document at the project root,
                // compared against the path relative to the project.
                if (relative != null && relative.toString().equals("App.vue"))
                    valueTypes.put("UniAppOptions", null);
            }

        }

    }

    @Override
    public void visit(JSNameValuePairNode node) {
        super.visit(node);
    }

    /**
     * Types a node in one of two ways: a property access is typed as the member it names, and any
     * other node is typed by its own inferred types with no values.
     */
    private void addType(JSNode node) {
        AssistHelper.checkState();

        if (node != null) {
            JSAssistNodeTypeInferrer nodeTypeInferrer = new JSAssistNodeTypeInferrer(_scope, getProject(), getDocument(),
                    _queryHelper);

            switch (node.getNodeType()) {
                // property access node
                case 48:
                    JSGetPropertyNode getPropertyNode = (JSGetPropertyNode) node;
                    // Each inferred type of the receiver is searched for a member with this name;
                    // for example, a receiver of type T whose member m has types X and Y maps X
                    // and Y to m's values and adds T to parentTypes.
                    String memberName = getPropertyNode.getRightHandSide().getText();
                    List<TypeElement> types = nodeTypeInferrer.getTypes(getPropertyNode.getLeftHandSide());

                    for (TypeElement type : types) {

                        Collection<PropertyElement> properties = _queryHelper.getTypeMembers(getIndex(), type.getName(),
                                memberName);

                        for (PropertyElement prop : properties) {
                            for (String typeName : prop.getTypeNames()) {
                                valueTypes.put(typeName, prop.getValues());
                            }
                        }
                        // The receiver type is recorded even when it has no member with this name.
                        parentTypes.add(type.getName());
                    }
                    break;
                default:
                    // Other nodes contribute only type names, so their values are null.
                    for (TypeElement type : nodeTypeInferrer.getTypes(node)) {
                        valueTypes.put(type.getName(), null);
                    }
                    break;
            }
        }
    }

    @Override
    public void visit(JSAssignmentNode node) {
        // Only an assignment whose right side is the target counts, as in a.b = target; the
        // expected type is then the left side's.
        if (node.getRightHandSide() == this.targetNode) {
            addType((JSNode) node.getLeftHandSide());
        }
    }

    @Override
    public void visit(JSGroupNode node) {
        // Only top-level groups are considered, so nested parenthesised expressions are ignored.
        IParseNode root = node.getParent();
        if (root instanceof JSParseRootNode) {
            int currentIndex = node.getIndex();
            if (currentIndex > 0) {
                IParseNode exportNode = root.getChild(currentIndex - 1);// -1只有是exportnode少了defineComponent的","分隔，node和export是同级的,index无法准确判断
                // 有defineComponent
                if (exportNode instanceof JSExportDeclarationNode) {
                    exportNode = exportNode.getChild(0);
                    if (exportNode instanceof JSIdentifierNode) {
                        String exportText = exportNode.getText();
                        // Matched by text, so any identifier named defineComponent directly after
                        // an export qualifies.
                        if (exportText.equals("defineComponent")) {
                            JSAssistNodeTypeInferrer nodeTypeInferrer = new JSAssistNodeTypeInferrer(_scope, getProject(),
                                    getDocument(), _queryHelper);
                            List<TypeElement> types = nodeTypeInferrer.getTypes(exportNode);

                            for (TypeElement type : types) {
                                if (type instanceof FunctionTypeElement) {
                                    FunctionTypeElement funcType = (FunctionTypeElement) type;
                                    FunctionElement func = funcType.toFunction();
                                    if (func != null) {
                                        // The group is the options argument, so the first
                                        // parameter of the function gives the expected types.
                                        if (func.getParameters().size() > 0) {
                                            ParameterElement param = func.getParameters().get(0);
                                            List<String> typeNames = param.getTypes();
                                            for (String typeName : typeNames) {
                                                valueTypes.put(typeName, param.getValues());
                                            }
                                        }
                                        parentTypes.add(func.getOwningType());
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

    }

    @Override
    public void visit(JSArgumentsNode node) {
        // 取出当前是第几个节点
        int arguIndex = 0;
        IParseNode[] childs = node.getChildren();
        // The loop stops at the first argument that contains the target's start; with a null
        // target the index stays 0, and for f(a, target) it is 1.
        for (IParseNode child : childs) {
            if (targetNode == null || child.contains(targetNode.getStartingOffset())) {
                break;
            }
            arguIndex++;
        }
        IParseNode ivkNode = node.getParent();
        IParseNode callExpr = null;
        if (ivkNode instanceof JSInvokeNode) {
            JSInvokeNode invoke = (JSInvokeNode) ivkNode;
            callExpr = invoke.getExpression();
        } else if (ivkNode instanceof JSConstructNode) {
            JSConstructNode constructNode = (JSConstructNode) ivkNode;
            callExpr = constructNode.getExpression();
        }
        // A callee with no function type adds nothing, and parent types are added only for callees
        // typed as functions.
        if (callExpr != null) {
            JSAssistNodeTypeInferrer nodeTypeInferrer = new JSAssistNodeTypeInferrer(_scope, getProject(), getDocument(),
                    _queryHelper);
            List<TypeElement> types = nodeTypeInferrer.getTypes(callExpr);
            for (TypeElement type : types) {
                if (type instanceof FunctionTypeElement) {
                    FunctionTypeElement funcType = (FunctionTypeElement) type;
                    FunctionElement func = funcType.toFunction();
                    if (func != null) {
                        // If the target sits beyond the declared parameters, no value types are
                        // added, but the owning type is still recorded below.
                        if (func.getParameters().size() > arguIndex) {
                            ParameterElement param = func.getParameters().get(arguIndex);
                            List<String> typeNames = param.getTypes();
                            for (String typeName : typeNames) {
                                valueTypes.put(typeName, param.getValues());
                            }
                        }
                        parentTypes.add(func.getOwningType());
                    }
                }
            }
        }
    }

    @SuppressWarnings("incomplete-switch")
    @Override
    public void visit(JSBinaryBooleanOperatorNode node) {
        JSTokenType token = JSTokenType.get((String) node.getOperator().value);
        // Only equality and inequality operators give an expected type; for x === target the
        // target is expected to match x, and other operators add nothing.
        switch (token) {
            case EQUAL_EQUAL:
            case EQUAL_EQUAL_EQUAL:
            case EXCLAMATION_EQUAL:
            case EXCLAMATION_EQUAL_EQUAL:
                if (node.getRightHandSide() == this.targetNode) {
                    addType((JSNode) node.getLeftHandSide());
                }
                break;
        }
    }

    @Override
    public void visit(JSPreUnaryOperatorNode node) {
        // typeof operator
        if (node.getNodeType() == 56) {
            valueTypes.put("TypeString", null);
        }
    }

    public Collection<String> getParentTypes() {
        return parentTypes;
    }

    public Map<String, List<ValueElement>> getTypeValues() {
        return valueTypes;
    }

    /**
     * Used by the property-access lookups in addType, so typing a property access needs a non-null
     * project.
     */
    public Index getIndex() {
        return getProject().getIndex();
    }

    public URI getLocation() {
        return _document.getURI();
    }

    public TextDocument getDocument() {
        return _document;
    }

    public Project getProject() {
        return _project;
    }
}
