/*
 * Supplies template completion for quick-app ux pages, active only when the project has the
 * QuickApp nature and the document scope is source.ux.html. It builds on the shared
 * nested-processor logic. It adds a fallback template partition lookup and a flat global scope of
 * the page's methods, data, computed values and props. It also handles for loops with implicit
 * $idx and $item names, event attributes taken from the index, and component names read from
 * import tags.
 */
package com.prirovio.language.html;

import beaver.Symbol;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.js.JSVueForNode;

import io.dcloud.core.IMap;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.EventElement;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 快应用页面(ux)模版中的代码提示，组件取自import标签引入的组件
 *
 */
public class QuickAppPageContentProcessor extends AbstractNestedContentProcessor implements INestedContentProcessor{
	@Override
	public ITypedRegion matches(Project project, IDocument document, Options option) {
		if(isEnableProcess() == false) return null;
		// The inherited partition match is tried first; only when it finds nothing is the template
		// partitioner asked, and a failed lookup leaves the result null.
		ITypedRegion region = super.matches(project, document, option);
		if(region == null){
			try {
				region = getPartitionWithTemplatePartitioner(document, option.offset);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		return region;
	}


	@Override
	protected void registerGlobalSymbol(JSScope globalScope,VueInstance vue) {
		//methods
		for(Map.Entry<String, JSNode> entry:vue.getMethods(true).entrySet()){
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		//datas
		for(Map.Entry<String, JSNode> entry:vue.getDatas().entrySet()){
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		//computed
		for(Map.Entry<String, JSNode> entry:vue.getComputeAttrs().entrySet()){
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		//props
		for(Map.Entry<String, JSNode> entry:vue.getProperties().entrySet()){
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
	}
	@Override
	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion region,
			Options option) {
		return super.computeCompletions(project, document, region, option);
	}


	@Override
	protected JSNode getParamValue(VuePage page, JSObjectNode dataObjectNode, JSNode var) {
		//如果idx是第一个参数，则设置为null
		if(var.getParent() instanceof JSParametersNode){
			JSParametersNode params = (JSParametersNode)var.getParent();
			if(params.getChildCount()==2 && params.getLastChild() != var){
				return null;
			}
			else if(params.getParent() instanceof JSVueForNode){
				JSVueForNode forNode = (JSVueForNode) params.getParent();
				if(forNode.getList() != null ){
					//通过值获取
					JSNode valueNode = getValueNode(forNode.getList(),dataObjectNode,null,page);
					if(valueNode instanceof JSArrayNode){
						JSArrayNode arrNode = (JSArrayNode) valueNode;
						if(arrNode.hasChildren()){
							//取数组的第一个元素
							return (JSNode)arrNode.getFirstChild();
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void addForBlockVars(Map<String, JSNode> datas, List<JSVueForNode> forNodes) {
		for (JSVueForNode node : forNodes) {
			if (node != null) {
				if(node.getParams() != null){
					for(IParseNode param:node.getParams()){
						if (!datas.containsKey(param.getText())) {
							datas.put(param.getText(), (JSNode) param);
						}
					}
				}
			}
		}
		for (JSVueForNode node : forNodes) {
			if (node != null) {
				if(node.getParams() != null){
					// This mutates the AST. One parameter gets "$idx" placed before it as the first, and
					// a loop with none gets "$idx, $item". Later calls on the same nodes see these
					// added parameters.
					if(node.getParams().getChildCount() == 1){
						IParseNode itemParam = node.getParams().getFirstChild();
						JSParametersNode params = new JSParametersNode();
						params.addChild(new JSIdentifierNode(new Symbol("$idx")));
						params.addChild(itemParam);
						node.setParams(params);
					}
				}else{
					JSParametersNode params = new JSParametersNode();
					params.addChild(new JSIdentifierNode(new Symbol("$idx")));
					params.addChild(new JSIdentifierNode(new Symbol("$item")));
					node.setParams(params);
				}
				// A loop written as for="item in list" thus contributes item in the first pass and
				// $idx here.
				for(IParseNode param:node.getParams()){
					if (!datas.containsKey(param.getText())) {
						datas.put(param.getText(), (JSNode) param);
					}
				}
			}
		}
	}
	@Override
	protected String getForDirectiveName() {
		return "for";
	}
	
	// ---------------
	// 快应用的事件提示
	// ---------------
	@Override
	public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange) {
		// Builds the set of event names from the index on each call and compares the lower-cased
		// attribute name, so Click matches an event stored as click.
		if(isEnableProcess()){
			HTMLIndexQueryHelper queryHelper =  HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
			
			List<EventElement> events =  queryHelper.getEvents();
			Set<String> fgEventsMap=new HashSet<String>(CollectionsUtil.map(events, new IMap<EventElement,String>() {
				@Override
				public String map(EventElement item) {
					return item.getName();
				}
			}));
			return fgEventsMap.contains(attributeName.toLowerCase());
		}
		return false;
	}
	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
			String elementName, String attributeName, Options option) {
		return super.computeAttrubuteValues(project, document, activeRange, elementName, attributeName, option);
	}

	@Override
	public boolean supportComponents() {
		return isEnableProcess();
	}
	private boolean isEnableProcess(){
		// Both conditions are required, so a QuickApp project's documents in any other scope get
		// nothing from this processor.
		return getProject().hasNature("QuickApp") && "source.ux.html".equals(getDocument().getScope());
	}
	@Override
	public Set<String> getComponents() {
		Set<String> importComps = new HashSet<String>();
		try {
			HTMLParser htmlparser = new HTMLParser();
			HTMLParseState htmlstate = new HTMLParseState(getDocument().get());
			htmlstate.setParseNestedLanguage(false);
			IParseRootNode htmlroot = htmlparser.parse(htmlstate).getRootNode();
			for (IParseNode child : htmlroot) {
				if (child instanceof HTMLElementNode){
					HTMLElementNode el = (HTMLElementNode) child;
					if("import".equals(el.getName())){
						//import标签上寻找name属性
						String compName = el.getAttributeValue("name");
						if(StringUtil.isNotBlank(compName)){
							importComps.add(compName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return importComps;
	}
}
