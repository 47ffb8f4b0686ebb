/*
 * Suggests the identifiers visible at the cursor: the arguments object inside functions, names
 * brought in by ES6 import declarations, and the symbols of each scope from the innermost outward.
 * Scopes are walked through getParentScope, and inside a project the global scope is skipped
 * unless the constructor asked to include it. Each symbol gets full type inference while the walk
 * stays within a 100 ms budget; after that, and whenever the file has imports, a description built
 * from the symbol's assigned values is used instead. setFilterSymbols names symbols for the scope
 * walk to leave out.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.core.util.TimeLogUtils;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistSymbolTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSSimpleNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportClauseNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierListNode;
import io.dcloud.editor.js.parsing.ast.JSImportSpecifierNode;
import io.dcloud.editor.js.parsing.ast.JSNamedImportsNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 作用域内符号的提示策略
 */
public class AddSymbolInScopeStrategy extends CommonStrategy
{

    /**
     * Milliseconds, measured from the start of the symbol walk, after which full per-symbol
     * inference is turned off for the rest of the call.
     */
    public static final long MAX_SYMBOL_IN_SCOPE_COST_TIME = 100L;
	/**
	 * Symbols named here are skipped only in the scope walk, not among imported names; null means
	 * nothing is filtered.
	 */
	private List<String> fFilterSymbols;

	public AddSymbolInScopeStrategy()
    {
    }
	/**
	 * When true, the global scope's symbols are listed even for files inside a project.
	 */
	private boolean fIncludeGlobalSymbol = false;
    public AddSymbolInScopeStrategy(boolean includeGlobalSymbol) {
        this.fIncludeGlobalSymbol = includeGlobalSymbol;
    }

    /**
     * 加入函数的arguments参数
     * @param result
     * @param offset
     */
    private void addFnArgsSymbol(Collection<ICompletionProposal> result, int offset)
    {
        // Offered with priority -1 whenever the cursor's scope is not the global one; the offset
        // argument is not used.
        String argument = "arguments";
        result.add(this.createCompletion(argument, "arguments object", "object", Completion.Type.ATTRIBUTE, -1));
    }


    /**
     * Only direct children of the root are checked, so only top-level import declarations count.
     */
    private boolean hasImportModule(IParseNode root) {
        IParseRootNode rootNode = (IParseRootNode)root.getRootNode();
        for (IParseNode child : rootNode) {
            if (child instanceof JSImportDeclarationNode) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset)
    {
        AssistHelper.checkState();
        if (location.activeNode == null)
        {
            return;
        }

        TimeLogUtils log = TimeLogUtils.getTimeLog();
        JSScope globalScope = ParseUtil.getGlobalScope(location.activeNode);
        log.logTaskCostTime("建立符号表", true);
        if (globalScope == null)
        {
            return;
        }

        // The innermost scope that contains the offset; it equals the global scope when the cursor
        // is outside any function.
        JSScope localScope = globalScope.getScopeAtOffset(offset);

        if (localScope != globalScope)
        {
            this.addFnArgsSymbol(result, offset);
        }

        // 在工程内则isWorkspaceFile为true
        boolean isWorkspaceFile = !this.getProject().isNull();

        // 按照scope循环所有的符号变量，并进行添加：
        TimeLogUtils log1 = TimeLogUtils.getTimeLog();
        // One start time serves the whole walk, so the budget covers all scopes together rather
        // than each scope.
        long startTime = System.currentTimeMillis();
        boolean inferrerPropertyType = true;

        IParseNode root = location.activeNode.getRootNode();

        boolean hasImportModule = hasImportModule(root);

        if (hasImportModule) // ES6规范的import模块导入
        {
            // For each import declaration, all proposals it yields go into a temporary set, and
            // only those whose display name matches a named import specifier are kept; e.g. import
            // { foo } from 'x' keeps foo and foo() and drops every other name.
            for (IParseNode child : root.getChildren())
            {
                if (child instanceof JSImportDeclarationNode)
                {
                    List<String> symbols = globalScope.getLocalSymbolNames();
                    Collection<ICompletionProposal> tmpResult = new HashSet<ICompletionProposal>();
                    this.addPropertyFromImport(globalScope, this.getProject(), this.getDocument(), offset, child, tmpResult, symbols);


                    Set<String> imports = new HashSet<String>();
                    // Expected shape: declaration, import clause, named imports, specifier list,
                    // then specifiers whose first child is the imported identifier. A clause
                    // without named imports skips the declaration, and a declaration without a
                    // clause leaves the name set empty, so it adds nothing.
                    child = child.getChild(0);
                    if (child instanceof JSImportClauseNode)
                    {
                        child = child.getChild(0);
                        if (child instanceof JSNamedImportsNode == false)
                        {
                            continue;
                        }
                        child = child.getChild(0);
                        if (child instanceof JSImportSpecifierListNode == false)
                        {
                            continue;
                        }
                        for (IParseNode node : child.getChildren())
                        {
                            if (node instanceof JSImportSpecifierNode)
                            {
                                IParseNode tmpNode = node.getChild(0);
                                if (tmpNode instanceof JSIdentifierNode)
                                {
                                    imports.add(tmpNode.getText());
                                }
                            }
                        }
                    }
                    for (ICompletionProposal proposal : tmpResult) {
                        String displayString = proposal.getDisplayString();
                        // A display string that contains () has its last two characters cut before
                        // it is compared with the imported names.
                        if (displayString.contains("()"))
                        {
                            displayString = displayString.substring(0, displayString.length() - 2);
                        }
                        if (!imports.contains(displayString))
                        {
                            continue;
                        }
                        result.add(proposal);
                    }
                }
            }
        }

        while (localScope != null)
        {
            // Inside a project the walk stops before the global scope unless global symbols were
            // requested; outside a project the global scope is listed too.
            if (isWorkspaceFile && fIncludeGlobalSymbol == false && localScope == globalScope)
            {
                // 在工程内， 不考虑全局域内的部分
                break;
            }
            if (hasImportModule && localScope == globalScope) { // 带有import导入模块
                localScope = globalScope;
            }

            // 返回局部变量名列表
            List<String> symbols = localScope.getLocalSymbolNames();

            // Both inferrers are built for each scope, because each one is tied to the scope it
            // was given.
            JSAssistSymbolTypeInferrer inferrer = new JSAssistSymbolTypeInferrer(localScope, getProject(), getDocument(), false);
            JSSimpleNodeTypeInferrer simpleInferrer = new JSSimpleNodeTypeInferrer(localScope, getProject(), getDocument());
            for (String symbol : symbols)
            {

                AssistHelper.checkState();
                if (fFilterSymbols != null && fFilterSymbols.contains(symbol))
                {
                    continue;
                }

                long timeGap = System.currentTimeMillis() - startTime;
                // Once the elapsed time passes the budget, the flag stays off for every later
                // symbol and scope.
                if (inferrerPropertyType && timeGap > AddSymbolInScopeStrategy.MAX_SYMBOL_IN_SCOPE_COST_TIME)
                {
                    inferrerPropertyType = false;
                }

                if (!inferrerPropertyType || hasImportModule)
                {
                    // The first function value wins and becomes a FunctionElement with its doc
                    // comment applied. If no value is a function, a plain PropertyElement gets the
                    // signature of every type inferred from the values.
                    JSPropertyCollection property = inferrer.getSymbolProperty(localScope.getObject(), symbol);

                    PropertyElement prop = null;
                    Set<String> typeNames = new HashSet<String>();
                    for (JSNode value : property.getValues())
                    {
                        if (value instanceof JSFunctionNode == false)
                        {
                            List<String> valueTypeNames = simpleInferrer.getTypes(value);
                            typeNames.addAll(valueTypeNames);
                            continue;
                        }

                        prop = new FunctionElement();
                        DocumentationBlock block = value.getDocumentation();
                        if (block != null)
                        {
                            JSTypeUtil.applyDocumentation((FunctionElement)prop, value, block);
                        }
                        break;
                    }
                    if (prop == null)
                    {
                        prop = new PropertyElement();
                        for (String typeName : typeNames)
                        {
                            JSTypeUtil.applySignature(prop, typeName);
                        }
                    }

                    prop.setName(symbol);
                    // Symbols described this way get priority 999, below the 9999 given to fully
                    // inferred symbols.
                    result.add(this.createCompletion(prop, 999));
                }
                else
                {
                    // Full inference may return null, and such a symbol is left out.
                    PropertyElement prop = inferrer.getSymbolPropertyElement(symbol);
                    if (prop != null) {
                        result.add(this.createCompletion(prop, 9999));
                    }
                }
            }

            // Moves one scope outward; the walk ends when getParentScope returns null or at the
            // project global-scope check.
            localScope = localScope.getParentScope();
        }
        log1.logTaskCostTime("查询变量类型", true);
    }
    
    
    
    public void setFilterSymbols(String ...filterSymbols) {
    	// Replaces any earlier filter; the list comes from Arrays.asList over the varargs array,
    	// so it has a fixed size.
    	fFilterSymbols = Arrays.asList(filterSymbols);
    }
}
