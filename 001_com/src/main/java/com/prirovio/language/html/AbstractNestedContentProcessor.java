/*
 * Computes completions for template expressions embedded in HTML, meaning text wrapped in `{{ }}`
 * and directive attribute values such as the for directive. `matches` accepts only the
 * `__html_template` partition, and the entry points strip the braces or the ` in ` prefix and pass
 * the bare expression with its document offset to `computeTemplateExpr`. That method parses the
 * expression and builds a global scope from the Vue instance members, the script root scopes and
 * the enclosing for-loop parameters. It then runs an anonymous JS processor that reuses the
 * already parsed AST. `init` must run first, because every helper reads the stored project and
 * document. `getValueNode` and `getParamValue` work out what a list expression's items hold by
 * walking identifiers, property access and index access.
 */
package com.prirovio.language.html;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Completion;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.JSVueForNode;
import com.prirovio.language.js.strategy.AddIndexPropertyElementStrategy;
import com.prirovio.language.js.strategy.AddPropertyStrategy;
import com.prirovio.language.js.strategy.AddSymbolInScopeStrategy;
import com.prirovio.language.js.strategy.IStrategy;

import io.dcloud.editor.common.CommonUtil;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.inferencing.JSObjectPropertiesCollector;
import io.dcloud.editor.js.inferencing.JSPropertyCollection;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSGetElementNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;

public abstract class AbstractNestedContentProcessor implements INestedContentProcessor {

	/**
	 * Both stay null until `init` runs; every method that reaches the document or project depends
	 * on them.
	 */
	private Project fProject;
	private TextDocument fDocument;
	@Override
	public void init(Project project,TextDocument document){
		this.fProject = project;
		this.fDocument = document;
	}
	protected TextDocument getDocument(){
		return this.fDocument;
	}
	
	protected Project getProject(){
		return this.fProject;
	}
	
	protected IDocument getJFaceDocument(){
		return getDocument().asJFaceDocument();
	}
	
	@Override
	public boolean hasAttrubute(String elementName, String attributeName,IRange range) {
		if(getForDirectiveName().equals(attributeName))
			return true;
		String attrText = this.getDocument().get(range.getStartingOffset(), range.getLength());
		if(StringUtil.isNotEmpty(attrText)
				&& attrText.trim().startsWith("{{") && attrText.trim().endsWith("}}")){
			return true;
		}
		return false;
	}
	
	protected String getForDirectiveName(){
		return "v-for";
	}
	
	/**
	 * Whitespace, `:` and `&` suppress attribute-value completion; every other character activates
	 * it.
	 */
	protected boolean isValidActivateChars(char activeChar){
		return !Character.isWhitespace(activeChar) && activeChar != ':' && activeChar != '&';
	}
	/**
	 * Returns the partition at the cursor only when its type is `__html_template`; a bad offset is
	 * printed and gives null.
	 */
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option) {
		try {
			int offset = option.offset;
			ITypedRegion region = document.getPartition(offset);
			if(region == null || !"__html_template".equals(region.getType())){
				return null;
			}
			return region;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region, Options option) {
		try {
			if("__html_template".equals(region.getType())){
				return computeTemplateExpr(document, option.offset, region);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return new ICompletionProposal[0];
	}
	
	
	
	protected ICompletionProposal[] computeTemplateExpr(IDocument document,int offset,ITypedRegion region) throws BadLocationException {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// The region must start with `{{` and end with `}}`; e.g. a region at 100 holding `{{ a.b
		// }}` yields ` a.b ` starting at 102.
		String templateStr = document.get(region.getOffset(), region.getLength());
		if(StringUtil.isNotEmpty(templateStr) 
				&& templateStr.startsWith("{{") && templateStr.endsWith("}}")){
			String template_expr = templateStr.substring(2, templateStr.length()-2);
			int startingOffset = region.getOffset()+2;
			computeTemplateExpr(document, offset, result, template_expr, startingOffset);
		}
		return result.toArray(new ICompletionProposal[0]);
	}
	
	/**
	 * 当前上下文中合法的变量
	 */
	protected void addForBlockVars(Map<String,JSNode> datas,List<JSVueForNode> forNodes){
		for(JSVueForNode node:forNodes){
			if(node != null && node.getParams() != null){
				for(IParseNode param : node.getParams()){
					if(!datas.containsKey(param.getText())){
						datas.put(param.getText(), (JSNode)param);
					}
				}
			}
		}
	}
	
	com.prirovio.language.js.LocationInfo getTemplateLocation(String template_expr, int offset,
			int startingOffset) {
		return VuePage.parseTemplateExpr(template_expr, offset,
				startingOffset);
	}
	
	/**
	 * 计算模版表达式自动完成
	 */
	public void computeTemplateExpr(
			IDocument document, int offset,
			Collection<ICompletionProposal> result, String template_expr,
			int startingOffset) {
		try {
			//计算模版节点
			com.prirovio.language.js.LocationInfo info = getTemplateLocation(template_expr, offset,
					startingOffset);
			if (info != null && info.ast != null && info.activeNode != null) {
				JSScope globalScope = info.ast.getGlobals();
				//将模版根节点的作用域的范围声明非常大
				globalScope.setRange(new Range(0,document.getLength()));
				// The page is parsed again on every call, and the active offset is recorded on
				// that fresh page before it is used.
				VuePage page = getVuePage();
				VueInstance vue = page.getVueInstance(offset);
				page.setActiveOffset(offset);
				//注册全局变量
				registerGlobalSymbol(globalScope, vue);
				// A placeholder symbol that the variable strategy below filters out again, so it
				// never appears as a proposal.
				JSEmptyNode templateVueNode = new JSEmptyNode(0);
				globalScope.addSymbol("__template_vue",templateVueNode);

				// Script root scopes become child scopes, making top-level script declarations
				// visible to the expression.
				for(JSParseRootNode rootNode:page.getScriptRootNodes()){
					globalScope.addScope(rootNode.getGlobals());
				}
				//处理 for 属性值
				List<JSVueForNode> forNodes =  page.getForBlockNodes(getForDirectiveName(),offset);
				
				for(JSVueForNode forNode:forNodes){
					// A for node directly under a parse root receives copies of every symbol
					// registered so far, which means Vue members plus parameters of earlier for
					// nodes, so its list expression resolves data names. Its scope is then nested
					// into the global scope.
					if(forNode.getParent() instanceof JSParseRootNode){
						JSParseRootNode forRootNode = (JSParseRootNode)forNode.getParent();
						//给for 属性值表达式添加 data 属性
						List<String> names = globalScope.getSymbolNames();
						for(String name :names){
							JSPropertyCollection property = globalScope.getSymbol(name);
							if(property != null){
								for(JSNode value:property.getValues()){
									forRootNode.getGlobals().addSymbol(name, value);
								}
							}
						}
						globalScope.addScope(forRootNode.getGlobals());
					}
					// Only plain identifier parameters become symbols; any other parameter node is
					// skipped.
					JSParametersNode params = forNode.getParams();
					if (params != null) {
						for (IParseNode child : params) {
							if (child instanceof JSIdentifierNode) {
								globalScope.addSymbol(child.getText(),(JSNode)child);
							}
						}
					}
				}
				// The overrides return the prebuilt AST and location whatever the arguments, so
				// the processor never re-parses the template text.
				JSContentProcessor jsProcessor = new JSContentProcessor() {
					@Override
					protected JSParseRootNode getAst(TextDocument textDocument, int startOffset, int length) {
						return info.ast;
					}
					@Override
					public com.prirovio.language.js.LocationInfo getLocation(JSParseRootNode ast, int offset) {
						return info;
					}
					
					@Override
					protected void addVariableStrategies(List<IStrategy> strategies)
					{
						AddSymbolInScopeStrategy add = new AddSymbolInScopeStrategy(true);
						add.setFilterSymbols("__template_vue");
						strategies.add(add);
						strategies.add(new AddIndexPropertyElementStrategy("Vue"));
					}
					@Override
					protected void addGetPropertyStrategies(List<IStrategy> strategies){
						strategies.add(new AddPropertyStrategy(false));
					}
				};
				jsProcessor.init(this.getDocument(), this.getProject());

				// The completion range is the template AST's own span, not the surrounding HTML.
				Options option = new Options();
				option.offset = offset;
				option.autoActivated = false;
				
				option.range_start = info.ast.getStart();
				option.range_length = info.ast.getLength();
				result.addAll(Arrays.asList(jsProcessor.computeCompletions(option)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the page from the current project and document on each call; nothing is cached.
	 */
	protected VuePage getVuePage(){
		VuePage page =  VuePage.parse(this.getProject(), this.getDocument());
		return page;
	}
	
	/**
	 * Registers methods, data, computed attributes, properties and setup values in that order; the
	 * instance's variants are added only for setup-style instances.
	 */
	protected void registerGlobalSymbol(JSScope globalScope,VueInstance vue){
		for (Map.Entry<String, JSNode> method : vue.getMethods().entrySet()) {
			globalScope.addSymbol(method.getKey(), method.getValue());
		}
		for (Map.Entry<String, JSNode> method : vue.getDatas().entrySet()) {
			globalScope.addSymbol(method.getKey(), method.getValue());
		}
		for (Map.Entry<String, JSNode> method : vue.getComputeAttrs().entrySet()) {
			globalScope.addSymbol(method.getKey(), method.getValue());
		}
		for (Map.Entry<String, JSNode> method : vue.getProperties().entrySet()) {
			globalScope.addSymbol(method.getKey(), method.getValue());
		}
		for (Map.Entry<String, JSNode> method : vue.getSetupValues().entrySet()) {
			globalScope.addSymbol(method.getKey(), method.getValue());
		}
		if(vue.isSetup()){
			for (Map.Entry<String, JSNode> variant : vue.getVariants().entrySet()) {
				globalScope.addSymbol(variant.getKey(), variant.getValue());
			}
		}
	}
	
	/**
	 * Looks up the members of `typeName` in the project index; constructors are skipped, functions
	 * become FUNCTION proposals and the rest stay ATTRIBUTE.
	 */
	protected void addType(
			Collection<ICompletionProposal> result,String typeName) {
		JSIndexQueryHelper indexHelper =this.getProject().getJSIndexQueryHelper(getDocument());
		Collection<PropertyElement> properties = indexHelper
				.getTypeMembers(this.getProject().getIndex(), typeName);
		for (PropertyElement prop : properties) {
			Completion completion = Completion.create(Completion.Type.ATTRIBUTE,
					prop.getName(), prop.getDescription(), "", -1, -1);
			if(prop instanceof FunctionElement){
				FunctionElement func = (FunctionElement)prop;
				if(func.isConstructor()){
					continue;
				}
				completion.type = Completion.Type.FUNCTION;
			}
			result.add(completion);
		}
	}
	
	/**
	 * 返回 listNode 代表的属性值
	 */
	protected JSNode getValueNode(JSNode listNode,JSObjectNode dataObjectNode,Map<String,JSNode> datas,VuePage page){
		if(listNode instanceof JSIdentifierNode){
			String varName = listNode.getText();
			JSObjectPropertiesCollector datacollector = new JSObjectPropertiesCollector();
			datacollector.setCollectArrayType(true);
			dataObjectNode.accept(datacollector);
			Map<String,JSNode> datapropertiesNode = datacollector.getProperties();
			
			if(datapropertiesNode.containsKey(varName)){
				return datapropertiesNode.get(varName);
			}else{
				if(datas == null){
					IParseNode forElNode = listNode.getParent();
					while(forElNode!= null && !(forElNode instanceof HTMLElementNode)){
						forElNode = forElNode.getParent();
					}
					//for element
					if(forElNode != null){
						datas = new HashMap<String,JSNode>();
						try {
							List<JSVueForNode> forNodes = page.getForBlockNodes(getForDirectiveName(),forElNode.getStartingOffset());
							this.addForBlockVars(datas, forNodes);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(datas !=null){
					if(datas.containsKey(varName)){
						JSNode listVar = datas.get(varName);
						return getParamValue(page,dataObjectNode, listVar);
					}
				}
			}
		}else if(listNode instanceof JSGetPropertyNode){
			JSGetPropertyNode getNode = (JSGetPropertyNode)listNode;
			String propertyName = getNode.getRightHandSide().getText();
			JSNode valueNode = getValueNode((JSNode)getNode.getLeftHandSide(),dataObjectNode,datas,page);
			if(valueNode == null){
				return null;
			}
			
			JSObjectPropertiesCollector datacollector = new JSObjectPropertiesCollector();
			datacollector.setCollectArrayType(true);
			valueNode.accept(datacollector);
			Map<String,JSNode> datapropertiesNode = datacollector.getProperties();
			
			if(datapropertiesNode.containsKey(propertyName)){
				return datapropertiesNode.get(propertyName);
			}
		}else if(listNode instanceof JSGetElementNode){
			JSGetElementNode getNode = (JSGetElementNode)listNode;
			JSNode valueNode = getValueNode((JSNode)getNode.getLeftHandSide(),dataObjectNode,datas,page);
			if(valueNode instanceof JSArrayNode){
				JSArrayNode arrNode = (JSArrayNode)valueNode;
				if(arrNode.hasChildren()){
					return (JSNode)arrNode.getFirstChild();
				}
			}
		}
		return null;
	}
	
	/**
	 *  获取函数参数的值
	 */
	protected JSNode getParamValue(VuePage page,JSObjectNode dataObjectNode,JSNode var){
		// Only the first loop parameter (the item, not the index) resolves. It resolves the loop's
		// list with `datas` null, which makes `getValueNode` search enclosing loops again, so
		// nested loops chain. For example, `cell` in `v-for="cell in row.cells"` resolves
		// `row.cells`, then `row` through the outer loop's list, then that array's first element.
		JSNode listVar = var;
		if(listVar.getParent() instanceof JSParametersNode){
			JSParametersNode params = (JSParametersNode)listVar.getParent();
			if(params.getFirstChild() != listVar){
				return null;
			}
			if(params.getParent() instanceof JSVueForNode){
				JSVueForNode forNode = (JSVueForNode)params.getParent();
				if(forNode.getList() != null){
					JSNode valueNode = getValueNode(forNode.getList(),dataObjectNode,null,page);
					if(valueNode instanceof JSArrayNode){
						JSArrayNode arrNode = (JSArrayNode)valueNode;
						if(arrNode.hasChildren()){
							return (JSNode)arrNode.getFirstChild();
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange, String elementName, String attributeName, Options option) { 
		if(!isValidActivateChars(option.activeChar)){
			return new ICompletionProposal[0];
		}
		try {
			int offset = option.offset;
			int start = activeRange.getStartingOffset();
			String expr = document.get(start, activeRange.getLength());
			// For the for directive only the text after ` in ` is completed; e.g. `item in items`
			// gives index 4, so the expression is `items` starting at `start+8`. Without ` in `,
			// the whole value is used.
			if(getForDirectiveName().equalsIgnoreCase(attributeName)){
				String inOper = " in ";
				int index = expr.indexOf(inOper);
				int startingOffset = 0;
				if(index != -1){
					startingOffset = index + inOper.length();
				}
				// A HashSet drops proposals that compare equal, which can arise when several
				// scopes supply the same symbol.
				Collection<ICompletionProposal> result = new HashSet<ICompletionProposal>();
				computeTemplateExpr(document, offset, result, expr.substring(startingOffset), start+startingOffset);
				return result.toArray(new ICompletionProposal[0]);
			}
			// Other attributes use the text between the first `{{` and the first `}}` when both
			// exist, and the offset shifts past the braces; otherwise the whole value is treated
			// as an expression.
			int templateStart = expr.indexOf("{{");
			int templateEnd = expr.indexOf("}}");
			if(templateStart != -1 && templateEnd!=-1){
				expr = expr.substring(templateStart+2,templateEnd);
				start = start+templateStart+2;
			}
			Collection<ICompletionProposal> result = new HashSet<ICompletionProposal>();
			computeTemplateExpr(document, offset, result, expr,start);
			return result.toArray(new ICompletionProposal[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return new ICompletionProposal[0];
		}
	}

	/**
	 * Partitions a copy of the text, so the caller's document keeps its own partitioner.
	 * SingleLineRule means a `{{ }}` pair spanning lines is not a template partition, and an
	 * offset outside one gives null.
	 */
	public static ITypedRegion getPartitionWithTemplatePartitioner(IDocument document,int offset) throws BadLocationException {
		IDocument doc =  new Document(document.get());
		RuleBasedPartitionScanner ruleScanner = new RuleBasedPartitionScanner();
		ruleScanner.setPredicateRules(
				new IPredicateRule[] { new SingleLineRule("{{", "}}",CommonUtil.getToken("__html_template")) });
		IDocumentPartitioner partitioner = new FastPartitioner(ruleScanner, new String[] { "__html_template" });
		partitioner.connect(doc);
        doc.setDocumentPartitioner(partitioner);
        ITypedRegion region = doc.getPartition(offset);
        if(region == null || !"__html_template".equals(region.getType())){
			return null;
		}
		return region;
	}
	
}
