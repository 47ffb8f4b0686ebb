/*
 * Provides JavaScript content assist for an editor: completion proposals, call-signature details,
 * help links, hover HTML and the name under the cursor. Each entry point first rejects offsets
 * inside comment partitions. It then parses the requested text into a JSParseRootNode with getAst
 * and classifies the cursor with getLocation; completions fall back to token-based classification
 * through getLocationByLexeme. Results come from scope lookups, type inferrers and the project
 * index. For files ending in the JQL suffix, a fixed statement is prepended before parsing, so
 * cursor offsets are shifted by its length when they are used against that AST.
 */
package com.prirovio.language.js;

import beaver.Scanner;

import com.prirovio.language.CLanguageKeyConversionTool;
import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.Help;
import com.prirovio.language.HoverResponse;
import com.prirovio.language.IDocumentProvider;
import com.prirovio.language.Messages;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.strategy.AddCoreLibraryStrategy;
import com.prirovio.language.js.strategy.AddImportPropertyStrategy;
import com.prirovio.language.js.strategy.AddKeywordStrategy;
import com.prirovio.language.js.strategy.AddObjectLiteralPropertyStrategy;
import com.prirovio.language.js.strategy.AddProjectLibraryStrategy;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddSpecSymbolStrategy;
import com.prirovio.language.js.strategy.AddStringValueStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.AddThisPropertyStrategy;
import com.prirovio.language.js.strategy.AddWithPropertyStrategy;
import com.prirovio.language.js.strategy.IStrategy;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.C_HXNLS_Error;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.build.util.TimeoutException;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.JSLocationIdentifier;
import io.dcloud.editor.js.contentassist.LocationType;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.contentassist.model.UserAgentElement;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.inferencing.JSCurrentNodeTypeInferrer;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.JSFlexLexemeProvider;
import io.dcloud.editor.js.parsing.JSFlexScanner;
import io.dcloud.editor.js.parsing.JSParseState;
import io.dcloud.editor.js.parsing.JSParser;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSArrowFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSErrorNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSImportDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNamedImportsNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSNumberNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.parsing.ast.JSThisNode;
import io.dcloud.editor.js.parsing.lexer.JSTokenType;
import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Document, JFace document and project come from inherited CommonContentProcessor state, so every
 * method here works on whatever document that state currently holds.
 */
public class JSContentProcessor extends CommonContentProcessor {
    @Override
    protected IDocumentProvider getDocumentProvider() {
        // Builds a new provider on each call; evaluateName connects one to the JFace document
        // before it reads partitions.
        return new JSDocumentProvider();
    }

    /**
     * getAst prepends this statement to the source of files ending in _specificSuffix, so the
     * parsed text declares db. It is 29 characters long, and computeCompletions adds that length
     * to the cursor offset and subtracts it again when it reads the prefix back from the real
     * document.
     */
    private final String _customSentence = "let db = uniCloud.database();";
    /**
     * Compared with endsWith, so the match is case-sensitive, and only file names ending exactly
     * in this suffix get the prepended statement.
     */
    private final String _specificSuffix = ".jql";
    /**
     * getLocation compares inferred object-literal type names against this value; a match sets the
     * location context to "Vue" for this-property accesses inside that literal.
     */
    private final String _componentOptions = "ComponentOptions";

    /**
     * Returns a list holding at most one map with the keys methodName, parametersInfo,
     * returnTypes, initOffset and isCustom. It returns null inside comments, or when the upward
     * walk reaches a function, arrow function or object literal before any call. It returns an
     * empty list when no node is found. Index-resolved functions use the "~~~" separator and
     * isCustom false; locally resolved ones use "|" and isCustom true.
     */
    @Override
    public List<HashMap<String, Object>> getFuncDetail(Options option) {
        int offset = option.offset;

        //如果处于注释状态分析就跳出
        IDocument document = this.getJFaceDocument();
        try {
            // An offset outside the document throws BadLocationException; the trace is printed and
            // analysis goes on without the comment check.
            ITypedRegion region = document.getPartition(offset);
            // Unlike computeCompletions, documentation comments also end analysis here, together
            // with the other two comment partitions.
            if ("__js_sdoc_comment".equals(region.getType()) || "__js_multiline_comment".equals(region.getType()) || "__js_singleline_comment".equals(region.getType())) {
                return null;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        // 1. 获取ast
        JSParseRootNode ast = getAst(this.getDocument(), option.range_start, option.range_length);

        if (ast != null) {
            // The single-file-component flag is set only when parsing produced an AST, and only
            // for the vue and ux HTML scopes.
            ast.setSFC(("source.vue.html".equals(this.getDocument().getScope())) || ("source.ux.html".equals(this.getDocument().getScope())));
        }

        // 2. 获取活动节点
        LocationInfo location = getLocation(ast, offset);
        // getLocation never returns null, even for a null AST, so these assignments cannot fail on
        // the result object itself.
        location.activeChar = option.activeChar;
        location.autoActivated = option.autoActivated;
        IParseNode node = location.activeNode;
        if (location.activeNode instanceof JSArgumentsNode) {
            node = (JSArgumentsNode) location.activeNode;
        }
        IParseNode statementNode = node;

        // Walks up from the active node to find the call being typed. An argument list is taken
        // directly. An invoke node contributes its last child as the argument list. A property
        // access keeps the active node. If the walk reaches a function, arrow function or object
        // literal first, the cursor is inside a body, so the method returns null. Example: with
        // the cursor in foo(a, |), the walk stops at the arguments node of foo.
        while (statementNode != null) {
            if (statementNode instanceof JSArgumentsNode) {
                node = (JSArgumentsNode) statementNode;
                break;
            } else if (statementNode instanceof JSInvokeNode) {
                // Relies on the last child of a JSInvokeNode being its JSArgumentsNode; any other
                // child type would fail at this cast.
                node = (JSArgumentsNode) statementNode.getLastChild();
                break;
            } else if (statementNode instanceof JSGetPropertyNode) {
                node = location.activeNode;
                break;
            } else if (statementNode instanceof JSFunctionNode || statementNode instanceof JSArrowFunctionNode || statementNode instanceof JSObjectNode) {
                return null;
            } else {
                statementNode = statementNode.getParent();
            }
        }

        // 根据节点偏移返回location
        if (node == null) {
            // Reached when there is no active node at all, for instance when parsing failed.
            return new ArrayList<HashMap<String, Object>>();
        }
        // Re-locates at the character just before the argument list, which lies on the callee.
        // Example: in obj.fn( with the parenthesis at 10, getLocation(9) lands inside fn, so the
        // type becomes IN_PROPERTY_NAME.
        int functionOffset = node.getStartingOffset();
        location = getLocation(ast, functionOffset - 1);

        List<String> typeNames = new ArrayList<String>();
        String methodName = null;
        Collection<PropertyElement> properties = new ArrayList<PropertyElement>();

        switch (location.type) {
            case IN_CONSTRUCTOR:
            // For a bare call or a constructor call, the callee is searched in the file's global
            // type. The method name is the text of the first child of the argument list's parent,
            // so for fn( it is "fn".
            case IN_VARIABLE_NAME: {
                typeNames.add(JSTypeUtil.getGlobalType(this.getProject(), this.getDocument().getFileName()));
                methodName = node.getParent().getFirstChild().getText();
                break;
            }
            case IN_THIS:
            case IN_PROPERTY_NAME: {
                // For member calls, the enclosing property access supplies the member name as its
                // last child and the object on its left for type lookup.
                JSGetPropertyNode propertyNode = ParseUtil.getGetPropertyNode(node, ((JSNode) node).getContainingStatementNode());
                // 获取属性的方法名
                methodName = propertyNode.getLastChild().getText();
                // 根据location获取到parentObject
                List<String> types = new ArrayList<String>(2);
                // Each inferred owner type either already carries the member, which is collected,
                // or is kept by name for the index lookup further down. Owner types with empty
                // names are dropped.
                for (TypeElement typeElement : ParseUtil.getParentObjectTypes(this.getProject(), this.getDocument(), node, propertyNode, functionOffset, true, location.context)) {
                    PropertyElement pe = typeElement.getProperty(methodName);
                    if (pe != null) {
                        properties.add(pe);
                    } else {
                        if (StringUtil.isNotEmpty(typeElement.getName())) {
                            types.add(typeElement.getName());
                        }
                    }
                }
                if (types.size() > 0) {
                    typeNames.addAll(types);
                }
                break;
            }
            default:
                break;

        }
        // Directly found members win: the first FunctionElement among them becomes the result.
        // Only when none were found is the name resolved in the scope at the cursor.
        FunctionElement result = null;
        if (CollectionsUtil.isEmpty(properties) == false) {
            for (PropertyElement property : properties) {
                if (property instanceof FunctionElement) {
                    result = (FunctionElement) property;
                    break;
                }
            }
        } else {
            // 根据methodName获取到funcObject
            JSScope localScope = ParseUtil.getScopeAtOffset(node, offset);
            // Looks up the method name among the symbols visible at the cursor; a symbol with no
            // recorded values leaves result null.
            JSPropertyCollection propertyCollection = localScope.getSymbol(methodName);
            if (propertyCollection != null) {
                List<JSNode> values = propertyCollection.getValues();
                if (!CollectionsUtil.isEmpty(values)) {
                    for (JSNode value : values) {
                        AssistHelper.checkState();
                        // Only values whose node type equals 70 are handled, and they are cast to
                        // JSFunctionNode. Other values continue the loop, and the break after the
                        // switch stops at the first handled value.
                        switch (value.getNodeType()) {
                            // function node
                            case 70: {
                                JSFunctionNode funcNode = (JSFunctionNode) value;

                                // Builds a fresh element from the local declaration. The doc block
                                // fills parameters and description, and every return statement
                                // with an expression adds the types the inferrer finds for it, so
                                // a function returning both a string and a number lists both.
                                result = new FunctionElement();
                                result.setName(methodName);
                                // body infer
                                DocumentationBlock block = funcNode.getDocumentation();
                                if (block != null) {
                                    JSTypeUtil.applyDocumentation(result, funcNode, block);
                                }
                                List<JSReturnNode> returnNodes = funcNode.getReturnNodes();
                                if (!CollectionsUtil.isEmpty(returnNodes)) {
                                    JSScope bodyScope = ParseUtil.getScopeAtOffset(funcNode.getBody(), funcNode.getBody().getStartingOffset());
                                    for (JSReturnNode returnNode : returnNodes) {
                                        // A new inferrer is created for each return statement so
                                        // type names from one return do not carry into the next;
                                        // all of them share the scope at the start of the body.
                                        JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(bodyScope, getProject(), getDocument());
                                        if (returnNode.getExpression() != null && returnNode.getExpression() instanceof JSNode) {
                                            inferrer.visit(returnNode);
                                            List<String> types = inferrer.getTypeNames();
                                            for (String type : types) {
                                                result.addReturnType(type);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                continue;
                        }
                        // Runs only after the handled case, so at most one local function
                        // declaration is used even when the symbol has several values.
                        break;
                    }
                }
            }
        }

        // When the only candidate owner is the global type named "Window", types inferred from
        // each top-level import declaration are added, so members of imported modules can also be
        // found in the index.
        if (typeNames.size() == 1 && typeNames.get(0).equals("Window")) {
            IParseRootNode rootNode = (IParseRootNode) location.activeNode.getRootNode();
            JSScope globalScope = ((JSParseRootNode) rootNode).getGlobals();
            JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(globalScope, this.getProject(), this.getDocument());

            if (inferrer != null) {
                for (IParseNode child : rootNode) {
                    if (child instanceof JSImportDeclarationNode) {
                        inferrer.visit((JSImportDeclarationNode) child);
                        List<TypeElement> elements = inferrer.getTypes();
                        for (TypeElement e : elements) {
                            typeNames.add(e.getName());
                        }
                    }
                }
            }
        }

        List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();

        // The index is queried only when a method name and owner types exist and nothing was
        // resolved yet. Members accumulate across type names, and the first FunctionElement found
        // builds the answer and returns at once.
        if (!typeNames.isEmpty() && methodName != null && result == null) {
            JSIndexQueryHelper indexHelper = JSIndexQueryHelper.createIndexHelper(this.getProject(), this.getDocument());
            for (String typeName : typeNames) {
                AssistHelper.checkState();
                Collection<PropertyElement> elements = indexHelper.getTypeMembers(this.getProject().getIndex(), typeName, methodName);
                properties.addAll(elements);

                if (!CollectionsUtil.isEmpty(properties)) {
                    HashMap<String, Object> funcInfo = new HashMap<String, Object>();
                    List<String> parametersInfo = new ArrayList<String>() ;
                    for (PropertyElement property : properties) {
                        if (property instanceof FunctionElement) {
                            result = (FunctionElement) property;
                            // initOffset is the end of the node at the callee location, not the
                            // cursor offset the caller passed in.
                            int iOffset = location.activeNode.getEndingOffset();
                            List<ParameterElement> parameters = ((FunctionElement) property).getParameters();
                            for (ParameterElement element : parameters) {
                                String parameterName = element.getName();
                                String parameterTypes = element.getTypes().toString();
                                String parameterDesc = element.getDescription();
                                // With NLS enabled, a translated description replaces the indexed
                                // one only when the error code stays 0.
                                if (CTranslate.isUseNLS())  {
                                    C_HXNLS_Error mError = new C_HXNLS_Error();
                                    String mParameterDesc = CLanguageKeyConversionTool.getTranslateValue(element,result, mError);
                                    if (mError.m_ErrorCode == 0)
                                        parameterDesc = mParameterDesc;
                                }
                                // Each entry is name~~~types~~~description, with types as
                                // List.toString. A parameter url of type String described as
                                // target gives "url~~~[String]~~~target".
                                parametersInfo.add(parameterName+"~~~"+parameterTypes+"~~~"+parameterDesc);
                            }
                            List<String> returnTypes = ((FunctionElement) property).getReturnTypeNames();
                            String returnString = returnTypes.toString();

                            funcInfo.put("methodName",methodName);
                            funcInfo.put("parametersInfo",parametersInfo);
                            funcInfo.put("returnTypes",returnString);
                            funcInfo.put("initOffset",iOffset);
                            funcInfo.put("isCustom", false);
                            results.add(funcInfo);
                            return results;
                        }
                    }
                }
            }
        }

        // Reached for a directly found member or a locally built function, because an index hit
        // has already returned. Entries here use "|" as the separator and are not translated.
        if (result != null) {
            HashMap<String, Object> funcInfo = new HashMap<String, Object>();
            List<String> parametersInfo = new ArrayList<String>() ;
            int iOffset = location.activeNode.getEndingOffset();
            List<ParameterElement> parameters = result.getParameters();
            for (ParameterElement element : parameters){
                String parameterName = element.getName();
                String parameterTypes = element.getTypes().toString();
                String parameterDesc = element.getDescription();
                parametersInfo.add(parameterName+"|"+parameterTypes+"|"+parameterDesc);
            }
            List<String> returnTypes = result.getReturnTypeNames();
            String returnString = returnTypes.toString();

            funcInfo.put("methodName",methodName);
            funcInfo.put("parametersInfo",parametersInfo);
            funcInfo.put("returnTypes",returnString);
            funcInfo.put("initOffset",iOffset);
            // Marks results that did not come from the index lookup above.
            funcInfo.put("isCustom", true);
            results.add(funcInfo);
        }

        return results;
    }

    /**
     * Classifies the cursor, chooses completion strategies for that location, records location and
     * snippet types on the document, and sets option.prefix to the text being replaced. It returns
     * null for rejected auto-activation characters and inside comments.
     */
    @Override
    public ICompletionProposal[] computeCompletions(Options option) {
        // Auto-activation by whitespace, ':' or '&' stops here after two location-type updates.
        // Manual invocation is never rejected by this check.
        if (isValidActivateChars(option.activeChar) == false && option.autoActivated) {
            this.getDocument().setLocationType("source.js");
            this.getDocument().setLocationType("none");
            return null;
        }

        // A set merges proposals that several strategies return, as far as the proposals' equality
        // allows.
        Set<ICompletionProposal> result = new HashSet<ICompletionProposal>();
        // 1. 根据options的offset 计算活动节点及类型
        int offset = option.offset;

        //如果处于注释状态就跳出
        IDocument document = this.getJFaceDocument();
        try {
            ITypedRegion region = document.getPartition(offset);
            if ("__js_multiline_comment".equals(region.getType()) || "__js_singleline_comment".equals(region.getType())) {
                return null;
            }

            // Inside documentation comments a comment-block location type is recorded, but no
            // proposals are returned.
            if ("__js_sdoc_comment".equals(region.getType())) {
                this.getDocument().setLocationType("source.js");
                this.getDocument().addLocationType("comment.block.js");
                return null;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        // 1. 获取ast
        JSParseRootNode ast = getAst(this.getDocument(), option.range_start, option.range_length);

        // 2. 获取活动节点
        if (ast != null) {
            ast.setSFC(("source.vue.html".equals(this.getDocument().getScope())) || ("source.ux.html".equals(this.getDocument().getScope())));
        }

        // For JQL files the AST text starts with the prepended statement, so the cursor moves by
        // its 29 characters: document offset 5 becomes 34 in AST coordinates.
        boolean isJQLFile = (this.getDocument().getFileName().endsWith(_specificSuffix));
        // 如果是特殊的文件类型，特殊增加一段代码
        if (isJQLFile) {
            offset += _customSentence.length();
        }

        // Looks one character before the cursor, at the token just typed; getLocation adds the one
        // back when it asks the location identifier.
        LocationInfo location = this.getLocation(ast, offset - 1); // 往前面前一个main-node运行
        location.activeChar = option.activeChar;
        location.autoActivated = option.autoActivated;

        // The AST gives no useful answer for an unknown or plain global location, so the lexemes
        // around the cursor decide instead.
        if (location.type == LocationType.UNKNOWN || location.type == LocationType.IN_GLOBAL) {
            // Re-determine the location from the lexemes when the AST gives no clear result
            location = this.getLocationByLexeme(this.getDocument(), location, option);
        }

        // Maps some document scopes to the scope whose snippets apply: nml to njs, and basic HTML
        // and vue HTML to source.js. The snippet type for the location is then added on top.
        if (location.type != null) {
            String scope = this.getDocument().getScope();
            if ("source.nml".equals(scope)) {
                scope = "source.njs";
            }
            // 增加对html内的js文件关联配置
            else if ("text.html.basic".equals(scope)) {
                scope = "source.js";
            } else if ("source.vue.html".equals(scope)) {
                scope = "source.js";
            }
            this.getDocument().setLocationType(scope);
            this.getDocument().addLocationType(this.getSnippetType(location.type, scope));
        }

        List<IStrategy> strategies = new ArrayList<IStrategy>();
        // 2. 根据引用的活动节点及上下文引用对应的策略 MainCategory配合 subcategory
        switch (location.type) {

            // Constructor positions offer the class keyword, core and project library entries
            // filtered by 4113, and the symbols in scope.
            case IN_CONSTRUCTOR: {
                this.addKeyWordCompletions(result, new String[]{"class"});

                strategies.add(new AddCoreLibraryStrategy(4113));// core类型的construntor
                strategies.add(new AddProjectLibraryStrategy(4113));// 项目类型class类型
                strategies.add(new AddSymbolInScopeStrategy());// 当前范围可以用的类型

                break;
            }
            // 全局单词
            case IN_VARIABLE_NAME: // 生成范围内的变量或类型
            // Argument values, assignment values and global positions get the same variable
            // strategies as plain names.
            case IN_ARGUS_VALUE:
            case IN_ASSIGN_VALUE:
            case IN_GLOBAL: {

                this.addVariableStrategies(strategies);

                break;
            }
            // this关键字
            case IN_THIS: {
                strategies.add(new AddThisPropertyStrategy());
                break;
            }
            // 对象属性名
            case IN_PROPERTY_NAME: {
                this.addGetPropertyStrategies(strategies);
                break;
            }
            case IN_IMPORT_VALUE: {
                strategies.add(new AddImportPropertyStrategy());
                break;
            }
            case IN_OBJECT_LITERAL_PROPERTY: {
                strategies.add(new AddObjectLiteralPropertyStrategy());
                break;
            }
            // ""中的变量
            case IN_STRING_VALUE: {
                strategies.add(new AddStringValueStrategy());
                break;
            }
            // 关键字 get/set/static
            case IN_CLASS_BODY: {
                // A class body offers only the static, set and get keywords; apart from the
                // special-symbol strategy added for every location, no other strategy runs.
                this.addKeyWordCompletions(result, new String[]{"static", "set", "get"});
                break;
            }

            // After new. the only proposal is target, added as an attribute completion.
            case IN_META_PROPERTY: {
                String description = "new.target";
                Completion c = Completion
                        .create(Completion.Type.ATTRIBUTE, "target", description, "keyword", -1, 0);

                result.add(c);
                break;
            }
            default:
                break;
        }
        // 根据不同的contextType加入不同的补全内容
        if (this.getProject().hasNature("QuickApp")) {
            location.context = "Context";
        } else if ("source.vue.html".equals(this.getDocument().getScope()) || ParseUtil.getVueInstance(location.activeNode) != null) {
            location.context = "Vue";
        }

        // 3. 用对应的strategy进行补全
        strategies.add(new AddSpecSymbolStrategy());
        if (!strategies.isEmpty()) {
            // All strategies share one index helper, and each one is initialized with the options,
            // document and project before compute. Their results merge into the set.
            JSIndexQueryHelper indexHelper = createQueryHelper();
            for (IStrategy strategy : strategies) {
                strategy.init(option, this.getDocument(), getProject());
                strategy.setIndexHelper(indexHelper);
                result.addAll(strategy.compute(location, offset));
            }
        }
        try {
            // The prefix is the text from the start of the replace range to the cursor. For JQL
            // files both ends are shifted back. Example: range start 40 and shifted cursor 44 read
            // 4 characters from offset 11, and a negative start is clamped to 0.
            if (location != null && location.range != null) {
                if(isJQLFile){
                    long start = location.range.getStartingOffset() - _customSentence.length();
                    start = start < 0 ? 0 : start;
                    option.prefix = document.get((int) start, offset - location.range.getStartingOffset());
                }
                else{
                    option.prefix = document.get(location.range.getStartingOffset(), offset - location.range.getStartingOffset());
                }
            }
            System.out.println("compute prefix:" + option.prefix);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        // Because proposals come from a set, their order in the returned array is not defined
        // here.
        return result.toArray(new ICompletionProposal[0]);

    }

    // add keywords completions
    protected void addKeyWordCompletions(Set<ICompletionProposal> result, String[] keywords) {
        // Each keyword becomes a KEYWORD completion described as "The 'x' keyword"; for example
        // static yields "The 'static' keyword".
        for (String name : keywords) {
            String description = "The '" + name + "' keyword";
            Completion c = Completion
                    .create(Completion.Type.KEYWORD, name, description, "keyword",
                            -1, 0);

            result.add(c);
        }
    }


    // add property strategies
    protected void addGetPropertyStrategies(List<IStrategy> strategies) {
        strategies.add(new AddPropertyStrategy());
        // Besides the property strategy, this copies the project's full-completion scopes onto the
        // document.
        this.getDocument().setFullCompletions(this.getProject().getFullCompletionScopes());
    }

    // add variable strategies
    protected void addVariableStrategies(List<IStrategy> strategies) {
        // Adds five strategies: keywords, core and project libraries without a filter, scope
        // symbols, and properties from with blocks.
        strategies.add(new AddKeywordStrategy());
        strategies.add(new AddCoreLibraryStrategy(AddCoreLibraryStrategy.ALL));// module类型
        strategies.add(new AddProjectLibraryStrategy(AddProjectLibraryStrategy.ALL));// 项目类型module类型
        strategies.add(new AddSymbolInScopeStrategy());// 当前范围可以用的类型
        strategies.add(new AddWithPropertyStrategy()); // with 代码块
    }

    @Override
    public Help openHelp(final TextDocument doc, int offset, Project project) {

        // Parses the whole document. The parent's help is used only when no AST could be built; a
        // null from getActiveNodeInfo is returned as it is.
        JSParseRootNode rootNode = this.getAst(doc, 0, doc.length());

        if (rootNode != null) {
            return getActiveNodeInfo(doc, offset, project, rootNode);
        }

        return super.openHelp(doc, offset, project);
    }

    /**
     * Finds a help URL for the node at the offset, returning the first non-empty URL from indexed
     * properties, or null. Property accesses, object-literal keys and plain names each use a
     * different lookup.
     */
    public Help getActiveNodeInfo(TextDocument doc, int offset,
                                  Project project, JSParseRootNode rootNode) {

        LocationInfo info = getLocation(rootNode, offset);

        if (info != null) {
            // this.x counts as a property access only when the active node's parent is a
            // property-access node.
            if (info.type == LocationType.IN_PROPERTY_NAME
                    || (info.type == LocationType.IN_THIS
                    && info.activeNode != null && info.activeNode
                    .getParent() instanceof JSGetPropertyNode)) {

                if (info.activeNode != null) {
                    JSNode aNode = (JSNode) info.activeNode;
                    // Infers the types of the object on the left of the access. For each named
                    // type, the index is queried for the member text on the right, and the first
                    // non-empty URL is returned.
                    JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(aNode, aNode.getContainingStatementNode());
                    JSScope scope = rootNode.getGlobals();
                    JSIndexQueryHelper indexHelper = createQueryHelper();
                    JSAssistNodeTypeInferrer infer = new JSAssistNodeTypeInferrer(
                            scope, project, doc, indexHelper);
                    if (project.hasNature("UniApp_Vue")) {
                        infer.setContextType("Vue");
                    }
                    List<TypeElement> types = infer.getTypes(getNode
                            .getLeftHandSide());
                    for (TypeElement type : types) {
                        if (StringUtil.isEmpty(type.getName())) {
                            continue;
                        }
                        Collection<PropertyElement> props = indexHelper
                                .getGlobals(project.getIndex(), project, doc
                                        .getFileName(), type
                                        .getName(), getNode
                                        .getRightHandSide()
                                        .getText());
                        String url = getPropertyUrl(props);

                        if (StringUtil.isNotEmpty(url)) {
                            Help result = new Help();
                            result.url = url;
                            return result;
                        }
                    }
                }
            } else if (info.type == LocationType.IN_OBJECT_LITERAL_PROPERTY) {

                // Climbs from the active node to the nearest enclosing object literal, stopping at
                // the root or at a missing parent.
                JSNode targetNode = (JSNode) info.activeNode;
                JSScope scope = ParseUtil.getScopeAtOffset(info.activeNode, info.activeNode.getStartingOffset());
                JSObjectNode objectNode = null;
                while (true) {
                    if (targetNode instanceof JSObjectNode) {
                        objectNode = (JSObjectNode) targetNode;
                        break;
                    }

                    IParseNode node = targetNode.getParent();
                    if (node == null || node instanceof JSParseRootNode) {
                        break;
                    }
                    targetNode = (JSNode) node;
                }
                if (objectNode != null) {
                    JSIndexQueryHelper indexHelper = createQueryHelper();
                    JSCurrentNodeTypeInferrer advanceInferrer = new JSCurrentNodeTypeInferrer(scope, this.getProject(), this.getDocument(), indexHelper, objectNode);
                    // Maps the type names the literal is inferred to satisfy. Each name is
                    // searched for the key; a string key is used without its quotes.
                    Map<String, List<ValueElement>> results = ParseUtil.getLiteralPropertyType(objectNode, advanceInferrer, project.getIndex(), indexHelper);
                    String propName;
                    if (!results.isEmpty()) {
                        propName = info.activeNode.getText();
                        if (info.activeNode instanceof JSStringNode) {
                            JSStringNode strNode = (JSStringNode) info.activeNode;
                            propName = strNode.getString();
                        }
                        for (String typeName : results.keySet()) {
                            Collection<PropertyElement> props = indexHelper.getGlobals(project.getIndex(), project, doc.getFileName(), typeName, propName);
                            String url = getPropertyUrl(props);
                            if (StringUtil.isNotEmpty(url)) {
                                Help result = new Help();
                                result.url = url;
                                return result;
                            }
                        }
                    }
                }

            } else if (info.type == LocationType.IN_VARIABLE_NAME) {
                // Plain names are first matched exactly against core globals; a match returns a
                // Help even when its URL is missing, using "".
                JSScope scope = rootNode.getGlobals();
                JSIndexQueryHelper indexHelper = createQueryHelper();
                JSAssistNodeTypeInferrer infer = new JSAssistNodeTypeInferrer(
                        scope, project, doc, indexHelper);
                if (project.hasNature("UniApp_Vue")) {
                    infer.setContextType("Vue");
                }

                // 1. 归属对象是全局变量
                Collection<PropertyElement> globals = indexHelper
                        .getCoreGlobals(this.getProject(), doc.getURI()
                                .toString());
                // The URL comes only from globals whose name equals the node text, so another
                // global's URL cannot be used.
                String url = getPropertyUrl(globals.stream().filter(p -> p.getName().equals(info.activeNode.getText()))
                        .collect(java.util.stream.Collectors.toList()));
                for (PropertyElement property : globals) {
                    if (property.getName().equals(info.activeNode.getText())) {
                        Help result = new Help();
                        result.url = url != null ? url : "";
                        return result;
                    }
                }
                // 2. 归属对象是项目中的类型
                List<TypeElement> types = infer.getTypes(info.activeNode);
                for (TypeElement type : types) {
                    // 对象类型为空
                    if (StringUtil.isEmpty(type.getName()))
                        continue;

                    // For each named inferred type the node text is looked up. In .vue and .nvue
                    // files an empty result is retried against the "Vue" type.
                    Collection<PropertyElement> props = indexHelper
                            .getGlobals(project.getIndex(), project, doc
                                            .getFileName(), type.getName(),
                                    info.activeNode.getText());

                    // vue/nvue文件中找不到时回退到Vue类型
                    if (props.size() == 0
                            && (doc.getFileName().endsWith(".vue") || doc
                            .getFileName().endsWith(".nvue"))) {
                        props = indexHelper.getGlobals(project.getIndex(),
                                project, doc.getFileName(), "Vue", info.activeNode
                                        .getText());
                    }

                    // A Help is returned only when a found property's name equals the node text
                    // exactly.
                    url = getPropertyUrl(props);
                    for (PropertyElement property : props) {
                        if (property.getName().equals(
                                info.activeNode.getText())) {
                            Help result = new Help();
                            result.url = url != null ? url : "";
                            return result;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A property's documentation URL is stored as the version of a user agent whose platform is
     * "url". The first non-empty one wins, and null means none was found. Example: agents lib then
     * url with version set return that version.
     */
    protected String getPropertyUrl(Collection<PropertyElement> props) {
        for (PropertyElement prop : props) {
            System.out.println(prop.getSource());
            List<UserAgentElement> userAgents = prop.getUserAgents();
            if (userAgents != null) {
                for (UserAgentElement userAgent : userAgents) {
                    if ("url".equals(userAgent.getPlatform())) {
                        String url = userAgent.getVersion();
                        if (StringUtil.isNotEmpty(url)) {
                            return url;
                        }
                    }
                }
            }
        }
        return null;
    }

    protected JSIndexQueryHelper createQueryHelper() {
        // The project provides the helper for the current document; each caller asks for a new
        // one.
        return this.getProject().getJSIndexQueryHelper(this.getDocument());
    }

    /**
     * False for whitespace, ':' and '&'. Typing a && b therefore does not auto-open completions on
     * the '&'.
     */
    protected boolean isValidActivateChars(char activeChar) {
        return Character.isWhitespace(activeChar) == false // 空格
                && activeChar != ':' // vue html标签
                && activeChar != '&'; // &&
    }

    /**
     * Maps a location to the snippet context added to the document. Property, this and import
     * locations break to the trailing return and give "", the same as the default.
     */
    public String getSnippetType(LocationType location,
                                 final String defaultType) {
        switch (location) {

            case IN_CLASS_BODY:
                return "class.body.js";
            case IN_ARGUS_VALUE:
            case IN_ASSIGN_VALUE:
            case IN_VARIABLE_NAME:
            case IN_GLOBAL:
                return defaultType;
            case IN_OBJECT_LITERAL_PROPERTY:
                return "object.property.js";
            case IN_STRING_VALUE:
                return "string.js";
            case IN_VARIABLE_DECLARATION:
                return "variable.declaration.js";
            case IN_PARAMETERS:
                return "parameter.declaration.js";
            case UNKNOWN:
            case NONE:
                return "error.js";
            case IN_PROPERTY_NAME:
                break;
            case IN_THIS:
                break;
            case IN_IMPORT_VALUE:
                break;
            default:
                return "";
        }
        return "";

    }

    /**
     * Parses the text from startOffset for length characters. Node offsets start at startOffset,
     * so they match document offsets, except in JQL files where the prepended statement shifts
     * them. JSX is enabled for every file not ending in .js, JQL files included. Failures give
     * null, but a TimeoutException is rethrown to the caller.
     */
    protected JSParseRootNode getAst(TextDocument textDocument, int startOffset, int length) {
        JSParseRootNode result = null;

        try {
            String source = textDocument.get(startOffset, length);
            if (textDocument.getFileName().endsWith(_specificSuffix)) {
                source = _customSentence + source;
            }

            JSParseState parseState = new JSParseState(source, startOffset, true, true);

            // The check is on the file name, so a.jsx, a.vue and a.jql all parse with JSX enabled.
            boolean isEnableJsx = !textDocument.getFileName().endsWith(".js");
            parseState.setEnableJsx(isEnableJsx);

            JSParser parser = new JSParser();
            IParseNode ast = parser.parse(parseState).getRootNode();
            if (ast != null && ast instanceof JSParseRootNode) {
                result = (JSParseRootNode) ast;
            }

        } catch (Exception e) {
            if (e instanceof TimeoutException) {
                throw (TimeoutException) e;
            }
        }

        return result;
    }

    /**
     * Never returns null. A missing AST, a missing node or an error node gives UNKNOWN. An offset
     * before or after the AST snaps to the node at its start or end.
     */
    public LocationInfo getLocation(JSParseRootNode ast, int offset) {
        LocationInfo result = new LocationInfo();
        IParseNode activeAstNode = null;
        if (ast != null) {
            activeAstNode = ast.getNodeAtOffset(offset);
            if (activeAstNode == null) {
                if (offset < ast.getStartingOffset()) {
                    activeAstNode = ast.getNodeAtOffset(ast
                            .getStartingOffset());
                } else if (ast.getEndingOffset() < offset) {
                    activeAstNode = ast.getNodeAtOffset(ast
                            .getEndingOffset());
                }
            }
            result.activeNode = activeAstNode;
            result.ast = ast;
        }
        if (activeAstNode == null || activeAstNode instanceof JSErrorNode) {
            result.type = LocationType.UNKNOWN;
            return result;
        }

        // The identifier gets offset + 1, so callers that pass the cursor minus one hand it the
        // cursor again: cursor 20 reaches getLocation as 19 and the identifier as 20.
        JSLocationIdentifier identifier = new JSLocationIdentifier(offset + 1, activeAstNode);
        result.type = identifier.getType();
        result.range = identifier.getReplaceRange();


        // The node class overrides the identifier's type. Strings become IN_STRING_VALUE. Named
        // imports, identifiers under an import declaration, and identifiers under a declaration
        // initialized by a require call all become IN_IMPORT_VALUE, as x in const x =
        // require('m').
        if (activeAstNode instanceof JSStringNode) {
            result.type = LocationType.IN_STRING_VALUE;
        } else if (activeAstNode instanceof JSNamedImportsNode) {
            result.type = LocationType.IN_IMPORT_VALUE;
        } else if (activeAstNode instanceof JSIdentifierNode) {
            IParseNode parentNode = activeAstNode.getParent();
            while (parentNode != null) {
                if (parentNode instanceof JSImportDeclarationNode) {
                    result.type = LocationType.IN_IMPORT_VALUE;
                    break;
                }
                if (parentNode instanceof JSDeclarationNode) {

                    // 获取引用的模块名称
                    IParseNode node = parentNode.getChild(1);
                    if (node != null && node instanceof JSInvokeNode) {
                        JSInvokeNode invokeNode = (JSInvokeNode) node;
                        // Child 0 of an invoke node is its callee, so only a bare require call
                        // matches, not a member call ending in require.
                        String methodName = invokeNode.getChild(0).getText();
                        if (methodName.equals("require")) {
                            result.type = LocationType.IN_IMPORT_VALUE;
                            break;
                        }
                    }
                }
                parentNode = parentNode.getParent();
            }
        } else if (activeAstNode instanceof JSGetPropertyNode) {
            // For this.x the walk visits every ancestor up to the root. Any enclosing object
            // literal inferred as ComponentOptions sets the context to "Vue".
            if (((JSGetPropertyNode) activeAstNode).getLeftHandSide() instanceof JSThisNode) {

                IParseNode node = activeAstNode.getParent();
                while (true) {
                    if (node instanceof JSParseRootNode) {
                        break;
                    }

                    if (node instanceof JSObjectNode) {
                        JSIndexQueryHelper indexHelper = createQueryHelper();
                        JSScope scope = ParseUtil.getScopeAtOffset(result.activeNode, result.activeNode.getStartingOffset());
                        JSCurrentNodeTypeInferrer advanceInferrer = new JSCurrentNodeTypeInferrer(scope, this.getProject(), this.getDocument(), indexHelper, (JSObjectNode) node);
                        Map<String, List<ValueElement>> results = ParseUtil.getLiteralPropertyType((JSObjectNode) node, advanceInferrer, this.getProject().getIndex(), indexHelper);
                        for (String typeName : results.keySet()) {
                            if (typeName.equals(_componentOptions)) {
                                result.context = "Vue";
                            }
                        }

                    }

                    node = node.getParent();
                }
            }
        }
        return result;
    }

    /**
     * Reclassifies the cursor from nearby tokens when the AST was unclear. The passed LocationInfo
     * is changed in place and returned, so its activeNode and range are kept unless a branch
     * resets them.
     */
    protected LocationInfo getLocationByLexeme(TextDocument textDocument, LocationInfo location, Options option) {
        AssistHelper.checkState();
        int offset = option.offset;
        ILexemeProvider<JSTokenType> lexemeProvider = createLexemeProvider(textDocument, location, option);

        // Get candidate for lexemes
        Lexeme<JSTokenType> lexeme;
        LocationInfo info = location;
        // A negative index means no token sits exactly at the cursor, so the nearest token before
        // it is examined instead.
        int index = lexemeProvider.getLexemeIndex(offset);
        if (index < 0) {
            // 找不到与 offset 完全相等的 lexeme，往前推一个
            int candidateIndex = lexemeProvider.getLexemeFloorIndex(offset);
            Lexeme<JSTokenType> _lexeme = lexemeProvider.getLexeme(candidateIndex);
            if (_lexeme != null) {
                // The earlier token is adopted for the switch below when it ends at the cursor or
                // is new or var. A dot or an equals sign settles the type at once.
                if (_lexeme.getEndingOffset() == offset) {
                    index = candidateIndex;
                } else if (_lexeme.getType() == JSTokenType.NEW) {
                    index = candidateIndex;
                } else if (_lexeme.getType() == JSTokenType.VAR) {
                    index = candidateIndex;
                } else if (_lexeme.getType() == JSTokenType.DOT) {
                    info.type = LocationType.IN_PROPERTY_NAME;
                    return info;
                }
                else if (_lexeme.getType() == JSTokenType.EQUAL) {
                    info.type = LocationType.IN_ASSIGN_VALUE;
                    return info;
                }
                // 标识符：根据前面的词法规则判断位置
                else if (_lexeme.getType() == JSTokenType.IDENTIFIER) {
                    // This identifier does not end at the cursor, since that case was adopted
                    // above; the cursor lies past it, for example after a space.
                    try {
                        String prefix = _lexeme.getText();
                        if (StringUtil.isEmpty(prefix)) {
                            info.type = LocationType.UNKNOWN;
                            return info;
                        }

                        JSTokenType t1 = JSTokenType.CLASS;
                        JSTokenType t2 = JSTokenType.IDENTIFIER;
                        JSTokenType t3 = JSTokenType.LCURLY;

                        JSTokenType t4 = JSTokenType.RCURLY;
                        JSTokenType t5 = JSTokenType.COMMA;

                        // Each rule is checked backwards from the identifier. class Name { ident
                        // and } , ident both mean a class body. Example: for class A { foo |, the
                        // tokens before foo are {, A and class, so the result is IN_CLASS_BODY.
                        JSTokenType[][] matchrules = new JSTokenType[][]{
                                new JSTokenType[]{t1, t2, t3},
                                new JSTokenType[]{t4, t5}
                        };

                        for (JSTokenType[] rules : matchrules) {

                            Lexeme<JSTokenType> temp = _lexeme;
                            List<JSTokenType> ruleList = Arrays.asList(rules);
                            // Arrays.asList is backed by the rule array, so the reversal is
                            // written into it; the arrays are built fresh on every call.
                            Collections.reverse(ruleList);

                            boolean matched = true;
                            for (JSTokenType type : ruleList) {
                                // Each step takes the token before the previous one, so any
                                // missing or different token fails the rule.
                                temp = lexemeProvider.getPreviousLexeme(temp.getStartingOffset());
                                if (temp == null) {
                                    matched = false;
                                    break;
                                }
                                if (temp.getType() != type) {
                                    matched = false;
                                    break;
                                }
                            }

                            if (matched) {
                                info.type = LocationType.IN_CLASS_BODY;
                                return info;
                            }
                        }

                        //如果上一个字符是export或者import
                        Lexeme<JSTokenType> prev = lexemeProvider.getPreviousLexeme(_lexeme.getStartingOffset());
                        // export name and import name, including import a b, count as global, and
                        // the export and import a b forms also make the identifier the replace
                        // range. function name gives NONE, since a new function name is being
                        // typed.
                        if (prev != null) {
                            if (prev.getType() == JSTokenType.EXPORT) {
                                info.range = new Range(_lexeme.getStartingOffset(), _lexeme.getEndingOffset());
                                info.type = LocationType.IN_GLOBAL;
                                return info;
                            } else if (prev.getType() == JSTokenType.IMPORT) {
                                info.type = LocationType.IN_GLOBAL;
                                return info;
                            } else if (prev.getType() == JSTokenType.IDENTIFIER) { //过滤掉import xxx from这类的语法
                                prev = lexemeProvider.getPreviousLexeme(prev.getStartingOffset());
                                if (prev != null && prev.getType() == JSTokenType.IMPORT) {
                                    info.range = new Range(_lexeme.getStartingOffset(), _lexeme.getEndingOffset());
                                    info.type = LocationType.IN_GLOBAL;
                                    return info;
                                }
                            } else if (prev.getType() == JSTokenType.FUNCTION) {
                                info.type = LocationType.NONE;
                                return info;
                            }
                        }

                    } catch (Exception e) {
                        // Failures during the token checks are printed and classification
                        // continues with the index test below.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Classifies from the chosen token. An identifier takes its type from the token before it:
        // dot means property, new means constructor, var means declaration, and anything else
        // means variable name. Example: new Fo with the cursor at its end gives IN_CONSTRUCTOR.
        if (index >= 0) {
            lexeme = lexemeProvider.getLexeme(index);
            switch (lexeme.getType()) {
                case IDENTIFIER:
                    if (index > 0) {
                        Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);
                        switch (previousLexeme.getType()) {
                            case DOT:
                                info.type = LocationType.IN_PROPERTY_NAME;
                                break;
                            case NEW:
                                info.type = LocationType.IN_CONSTRUCTOR;
                                break;
                            case VAR:
                                info.type = LocationType.IN_VARIABLE_DECLARATION;
                                break;
                            default:
                                info.type = LocationType.IN_VARIABLE_NAME;
                                break;
                        }
                    }
                    else {
                        info.type = LocationType.IN_VARIABLE_NAME;
                    }
                    break;
                case DOT:
                    info.type = LocationType.IN_PROPERTY_NAME;
                    break;
                case NEW:
                    info.type = LocationType.IN_CONSTRUCTOR;
                    break;
                case VAR:
                    info.type = LocationType.IN_VARIABLE_DECLARATION;
                    break;
                // A semicolon right after an identifier makes the position global; after other
                // tokens the type stays as it was.
                case SEMICOLON:
                    if (index > 0) {
                        Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);
                        switch (previousLexeme.getType()) {
                            case IDENTIFIER:
                                info.type = LocationType.IN_GLOBAL;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // A '(' that ends at the cursor with a non-identifier before it, as in if(, opens
                // a global position. foo( keeps the earlier type.
                case LPAREN:
                    // 在.(变量时
                    if (offset == lexeme.getEndingOffset()) {
                        Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);
                        if (previousLexeme != null
                                && previousLexeme.getType() != JSTokenType.IDENTIFIER) {
                            info.type = LocationType.IN_GLOBAL;
                        }
                    }
                    break;
                // With the cursor right before ')', a preceding identifier or in keyword becomes
                // the replace range, and the type is global whenever a previous token exists.
                case RPAREN:
                    // 在)一起时如:if()
                    if (offset == lexeme.getStartingOffset()) {
                        Lexeme<JSTokenType> previousLexeme = lexemeProvider.getLexeme(index - 1);
                        if (previousLexeme != null) {
                            switch (previousLexeme.getType()) {
                                case IDENTIFIER:
                                case IN:
                                    info.range = new Range(previousLexeme.getStartingOffset(), previousLexeme.getEndingOffset());
                                    break;
                                default:
                                    break;
                            }
                            info.type = LocationType.IN_GLOBAL;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (lexemeProvider.size() == 0) {
            info.type = LocationType.IN_GLOBAL;
            info.range = new Range(offset, offset - 1);
        }

        return info;
    }

    /**
     * Scans the JFace document over an explicit range from range_start to range_start plus
     * range_length when range_start is positive. Otherwise it uses the location's statement if
     * there is one, and else the area around the cursor. A range_start of 0 therefore never
     * selects the explicit range.
     */
    private ILexemeProvider<JSTokenType> createLexemeProvider(TextDocument textDocument, LocationInfo location, Options option) {
        ILexemeProvider<JSTokenType> result;
        int offset = option.offset;
        Scanner scanner = new JSFlexScanner();

        if( option.range_start > 0)
        {
            result = new JSFlexLexemeProvider(getJFaceDocument(), new  Range(option.range_start, option.range_start + option.range_length), scanner);
        }else if (location.statement != null) {
            result = new JSFlexLexemeProvider(getJFaceDocument(), location.statement, scanner);
        } else {
            result = new JSFlexLexemeProvider(getJFaceDocument(), offset, scanner);
        }

        return result;
    }

    public ICompletionProposal[] computeEvents(Options option) {
        // Event completion uses the same path as normal completion, with no separate filtering.
        return computeCompletions(option);
    }

    @Override
    public String evaluateName(TextDocument doc, int offset) {
        IDocument document = doc.asJFaceDocument();
        // The provider is connected first so the document has partitions before getPartition is
        // called.
        getDocumentProvider().connect(document);
        try {
            ITypedRegion region = document.getPartition(offset);
            if ("__js_multiline_comment".equals(region.getType()) || "__js_singleline_comment".equals(region.getType())) {
                return "";
            }

            if ("__js_sdoc_comment".equals(region.getType())) {
                return "";
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        JSParseRootNode ast = getAst(doc, 0, doc.length());
        if (ast != null) {
            IParseNode activeAstNode = null;
            activeAstNode = ast.getNodeAtOffset(offset);
            if (activeAstNode == null) {
                if (offset < ast.getStartingOffset()) {
                    activeAstNode = ast.getNodeAtOffset(ast
                            .getStartingOffset());
                } else if (ast.getEndingOffset() < offset) {
                    activeAstNode = ast.getNodeAtOffset(ast
                            .getEndingOffset());
                }
            }
            if (activeAstNode != null) {
                IParseNode parentNode = activeAstNode.getParent();
                // 属性访问返回整个表达式，数字、字符串返回空
                if (parentNode instanceof JSGetPropertyNode && activeAstNode != parentNode.getChild(0)) {
                    return ((JSGetPropertyNode) parentNode).toString();
                } else if (activeAstNode instanceof JSNumberNode) {
                    return "";
                } else if (activeAstNode instanceof JSStringNode) {
                    return "";
                }

                return activeAstNode.getText();
            }
        }
        return null;
    }

    @Override
    public HoverResponse hoverResult(final TextDocument doc, int offset, Project project) {
        IDocument document = doc.asJFaceDocument();
        try {
            ITypedRegion region = document.getPartition(offset);
            if ("__js_multiline_comment".equals(region.getType()) || "__js_singleline_comment".equals(region.getType())) {
                return null;
            }

            if ("__js_sdoc_comment".equals(region.getType())) {
                return null;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        JSParseRootNode ast = getAst(doc, 0, doc.length());

        return hoverInfo(doc, offset, ast, project);

    }

    private String getHTMLdescription(PropertyElement property) {

        // Hover HTML is the same text as the proposal info.
        return getProposalInfo(property);
    }

    /**
     * Builds the HTML in a fixed order: header, owner, reference link, description, examples,
     * library and a closing break.
     */
    public String getProposalInfo(PropertyElement property) {
        StringBuffer sb = new StringBuffer();

        sb.append(getHeader(property));
        sb.append(getSource(property));
        sb.append(getUserAgent(property));
        sb.append(getDesc(property));
        sb.append(getExample(property));
        sb.append(getLibrary(property));
        sb.append("<br />");

        return sb.toString();
    }

    /**
     * Lists only lib user agents whose description starts with "vue"; null entries are skipped.
     */
    private String getLibrary(PropertyElement prop) {

        StringBuffer sb = new StringBuffer();
        for (UserAgentElement element : prop.getUserAgents()) {

            if (element != null && element.getPlatform().equals("lib")
                    && element.getDescription().startsWith("vue")) {
                sb.append("<div style='line-height:18px'>" + Messages.Language_Belong_Class + ": "
                        + element.getDescription() + "</div>");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the description of the first lib user agent, or "" when there is none. The NLS
     * lookups use it as the library argument.
     */
    private String getLibraryNew(PropertyElement prop) {
        StringBuffer sb = new StringBuffer();
        for (UserAgentElement element : prop.getUserAgents()) {

            if (element != null && element.getPlatform().equals("lib")) {
                return element.getDescription();
            }
        }
        return sb.toString();
    }

    /**
     * With NLS enabled, the first successful translation is appended once and ends the loop. Until
     * then each failed attempt appends the raw example, so a failure on every try prints all
     * examples.
     */
    private String getExample(PropertyElement prop) {
        StringBuffer sb = new StringBuffer();
        if (prop.getExamples() == null || prop.getExamples().isEmpty()) {
            return sb.toString();
        }
        for (String example : prop.getExamples()) {
            if (CTranslate.isUseNLS()) {
                C_HXNLS_Error mError = new C_HXNLS_Error();
                String mDesc = CLanguageKeyConversionTool.getTranslateValue(prop,getLibraryNew(prop),false,mError);
                if (mError.m_ErrorCode == 0) {
                    sb.append("<p>" + mDesc + "</p>");
                    break;
                }
            }
            sb.append("<p>" + example + "</p>");
        }

        return sb.toString();
    }

    /**
     * A successful translation replaces the indexed description. An empty description yields "",
     * with no paragraph tags.
     */
    private String getDesc(PropertyElement prop) {
        String desc = StringUtil.isNotEmpty(prop.getDescription()) ? prop
                .getDescription() : "";
        if (CTranslate.isUseNLS()) {
            C_HXNLS_Error mError = new C_HXNLS_Error();
            String mDesc = CLanguageKeyConversionTool.getTranslateValue(prop,getLibraryNew(prop),mError);
            if (mError.m_ErrorCode == 0)
                desc = mDesc;
        }
        if (!StringUtil.isEmpty(desc)) {
            desc = "<p>" + desc  + "</p>";
        }
        return desc;
    }

    /**
     * The first user agent with platform "url" yields a reference link even when its version is
     * empty or null, unlike getPropertyUrl, which skips empty values.
     */
    private String getUserAgent(PropertyElement prop) {
        List<UserAgentElement> userAgents = prop.getUserAgents();
        if (userAgents != null) {
            for (UserAgentElement userAgent : userAgents) {
                if ("url".equals(userAgent.getPlatform())) {
                    String url = userAgent.getVersion();
                    return "<br /><br /><b>" + Messages.Language_Reference + "：</b><br /><a href='" + url + "'>"
                            + url + "</a>";
                }
            }
        }
        return "";
    }

    /**
     * Joins owner type and source with " - ": owner Array and source core give "Array - core".
     * When both are empty the text reads None.
     */
    private String getSource(PropertyElement prop) {
        String type = StringUtil.avoidNull(prop.getOwningType());
        String loc = StringUtil.avoidNull(prop.getSource());

        if (StringUtil.isNotEmpty(loc)) {
            loc = " - " + loc;
        }
        String result = type + loc;
        if (StringUtil.isEmpty(result)) {
            return "<div style='line-height:18px'>" + Messages.Language_Belong_Object + ":None</div>";
        }

        return "<div style='line-height:18px'>" + Messages.Language_Belong_Object + ": " + result + "</div>";
    }

    /**
     * The bold header is the property's toString. Functions then show return types and other
     * properties show their types, each mapped through getClassType, joined by commas, with "None"
     * when empty.
     */
    private String getHeader(PropertyElement prop) {
        String html = "<div style='line-height:18px'><b>" + prop.toString() + "</b></div>";
        if (prop instanceof FunctionElement) {
            FunctionElement fn = (FunctionElement) prop;

            List<String> typeNames = new ArrayList<String>();
            for (String type : fn.getReturnTypeNames()) {
                typeNames.add(JSTypeUtil.getClassType(type));
            }
            String typeSignaure = StringUtil.join(",", typeNames);
            if (StringUtil.isEmpty(typeSignaure)) {
                typeSignaure = "None";
            }

            html += "<div style='line-height:18px'>" + Messages.Language_ReturnValue + ": " + typeSignaure + "</div>";
        } else {
            List<String> typeNames = new ArrayList<String>();
            for (String type : prop.getTypeNames()) {
                typeNames.add(JSTypeUtil.getClassType(type));
            }
            String typeSignaure = StringUtil.join(",", typeNames);
            if (StringUtil.isEmpty(typeSignaure)) {
                typeSignaure = "None";
            }
            html += "<div style='line-height:18px'>" + Messages.Language_ClassType + ": " + typeSignaure + "</div>";
        }
        return html;
    }

    /**
     * Classifies the offset as getActiveNodeInfo does, but returns hover HTML plus a URL, with ""
     * when the URL is missing, for the first property found; otherwise it returns null.
     */
    public HoverResponse hoverInfo(TextDocument doc, int offset,
                                   JSParseRootNode rootNode, Project project) {

        LocationInfo info = getLocation(rootNode, offset);

        if (info != null) {
            if (info.type == LocationType.IN_PROPERTY_NAME
                    || (info.type == LocationType.IN_THIS
                    && info.activeNode != null && info.activeNode
                    .getParent() instanceof JSGetPropertyNode)) {

                if (info.activeNode != null) {
                    JSNode aNode = (JSNode) info.activeNode;
                    JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(aNode, aNode.getContainingStatementNode());
                    JSScope scope = rootNode.getGlobals();
                    JSIndexQueryHelper indexHelper = createQueryHelper();
                    JSAssistNodeTypeInferrer infer = new JSAssistNodeTypeInferrer(
                            scope, project, doc, indexHelper);
                    if (project.hasNature("UniApp_Vue")) {
                        infer.setContextType("Vue");
                    }
                    List<TypeElement> types = infer.getTypes(getNode
                            .getLeftHandSide());
                    for (TypeElement type : types) {
                        if (StringUtil.isEmpty(type.getName())) {
                            continue;
                        }
                        Collection<PropertyElement> props = indexHelper
                                .getGlobals(project.getIndex(), project, doc
                                        .getFileName(), type
                                        .getName(), getNode
                                        .getRightHandSide()
                                        .getText());
                        String url = getPropertyUrl(props);
                        // The loop returns on its first element, so the first indexed member for
                        // the first named type is shown without checking its name.
                        for (PropertyElement prop : props) {
                            HoverResponse response = new HoverResponse();
                            response.html = getHTMLdescription(prop);
                            response.url = url != null ? url : "";

                            return response;
                        }
                    }
                }
            } else if (info.type == LocationType.IN_OBJECT_LITERAL_PROPERTY) {
                // Climbs to the nearest enclosing object literal, the same way getActiveNodeInfo
                // does.
                JSNode targetNode = (JSNode) info.activeNode;
                JSScope scope = ParseUtil.getScopeAtOffset(info.activeNode, info.activeNode.getStartingOffset());
                JSObjectNode objectNode = null;
                while (true) {
                    if (targetNode instanceof JSObjectNode) {
                        objectNode = (JSObjectNode) targetNode;
                        break;
                    }

                    IParseNode node = targetNode.getParent();
                    if (node == null || node instanceof JSParseRootNode) {
                        break;
                    }
                    targetNode = (JSNode) node;
                }

                if (objectNode != null) {
                    JSIndexQueryHelper indexHelper = createQueryHelper();
                    JSCurrentNodeTypeInferrer advanceInferrer = new JSCurrentNodeTypeInferrer(scope, this.getProject(), this.getDocument(), indexHelper, objectNode);
                    Map<String, List<ValueElement>> results = ParseUtil.getLiteralPropertyType(objectNode, advanceInferrer, project.getIndex(), indexHelper);
                    String propName;
                    if (!results.isEmpty()) {
                        propName = info.activeNode.getText();
                        if (info.activeNode instanceof JSStringNode) {
                            JSStringNode strNode = (JSStringNode) info.activeNode;
                            propName = strNode.getString();
                        }
                        for (String typeName : results.keySet()) {
                            Collection<PropertyElement> props = indexHelper.getGlobals(project.getIndex(), project, doc.getFileName(), typeName, propName);
                            String url = getPropertyUrl(props);
                            // Shows the first property found for the first inferred literal type
                            // that has any match for the key.
                            for (PropertyElement prop : props) {
                                HoverResponse response = new HoverResponse();
                                response.html = getHTMLdescription(prop);
                                response.url = url != null ? url : "";

                                return response;
                            }
                        }
                    }
                }

            } else if (info.type == LocationType.IN_VARIABLE_NAME) {
                JSScope scope = rootNode.getGlobals();
                JSIndexQueryHelper indexHelper = createQueryHelper();
                JSAssistNodeTypeInferrer infer = new JSAssistNodeTypeInferrer(
                        scope, project, doc, indexHelper);
                if (project.hasNature("UniApp_Vue")) {
                    infer.setContextType("Vue");
                }

                // 1. 归属对象是全局变量
                Collection<PropertyElement> globals = indexHelper
                        .getCoreGlobals(this.getProject(), doc.getURI()
                                .toString());
                String url = getPropertyUrl(globals.stream().filter(p -> p.getName().equals(info.activeNode.getText()))
                        .collect(java.util.stream.Collectors.toList()));
                // Core globals are checked first by exact name, so a global shadows project types
                // with the same name.
                for (PropertyElement property : globals) {
                    if (property.getName().equals(info.activeNode.getText())) {
                        HoverResponse response = new HoverResponse();
                        response.html = getHTMLdescription(property);
                        response.url = url != null ? url : "";

                        return response;
                    }
                }
                // 2. 归属对象是项目中的类型
                List<TypeElement> types = infer.getTypes(info.activeNode);
                for (TypeElement type : types) {
                    // 对象类型为空
                    if (StringUtil.isEmpty(type.getName()))
                        continue;

                    // In .vue and .nvue files an empty lookup falls back to the "Vue" type before
                    // the name check below.
                    Collection<PropertyElement> props = indexHelper
                            .getGlobals(project.getIndex(), project, doc
                                            .getFileName(), type.getName(),
                                    info.activeNode.getText());

                    // vue/nvue文件中找不到时回退到Vue类型
                    if (props.size() == 0
                            && (doc.getFileName().endsWith(".vue") || doc
                            .getFileName().endsWith(".nvue"))) {
                        props = indexHelper.getGlobals(project.getIndex(),
                                project, doc.getFileName(), "Vue", info.activeNode
                                        .getText());
                    }
                    url = getPropertyUrl(props);
                    for (PropertyElement property : props) {
                        if (property.getName().equals(
                                info.activeNode.getText())) {

                            HoverResponse response = new HoverResponse();
                            response.html = getHTMLdescription(property);
                            response.url = url != null ? url : "";

                            return response;
                        }
                    }
                }
            }
        }
        return null;
    }

}
