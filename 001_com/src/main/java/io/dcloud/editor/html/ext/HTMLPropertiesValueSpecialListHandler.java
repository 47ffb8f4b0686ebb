/*
 * Suggests attribute values for a DOM property or getAttribute call in JavaScript. The property
 * name comes from the JS node at the caret: the string argument of x.getAttribute('type'), or the
 * name in x.type. Candidate tags come from the injected DomProperties: ID and class inferrers run
 * over the HTML AST of the current document, or of the HTML files referencing a JS document, and
 * any recorded tag names are added. The values of that attribute on those tags become proposals.
 * The setters must run before doComputeSpecialProposals, which reads the node, DOM properties and
 * activation state from fields.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.editor.html.ext.inferrer.HTMLElementClassInferrer;
import io.dcloud.editor.html.ext.inferrer.HTMLElementIDInferrer;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.DomProperties;
import io.dcloud.editor.js.htmlext.IHTMLDomPropertiesAware;
import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * 把[getAttribute('class')]中的class属性的值当做html属性来查找值。
 */
public class HTMLPropertiesValueSpecialListHandler extends
		CommonSpecialListHandler implements IJSCurrentNodeAware,
		IHTMLDomPropertiesAware, IJSActivationCharAware {
	private JSNode currentNode = null;
	private DomProperties domProperties = null;
	private char activationChar;
	private boolean autoActivated;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		if (currentNode != null) {
			JSGetPropertyNode getNode = ParseUtil.getGetPropertyNode(currentNode,
					currentNode.getContainingStatementNode());
			// Falls back to an AST walk when the direct lookup from the containing statement finds
			// no property access.
			if (getNode == null) {
				getNode = ParseUtil.getGetPropertyNodeByVisitAst(currentNode,currentNode.getContainingStatementNode());
			}
			if (getNode != null) {
				IParseNode rhs = getNode.getRightHandSide();
				// A call is handled only as getAttribute with a string literal as its first
				// argument, so el.getAttribute(name) or el.setAttribute('type', v) adds nothing.
				if(getNode.getParent() instanceof JSInvokeNode){
					JSInvokeNode ivkNode=(JSInvokeNode) getNode.getParent();
					if(rhs!=null){
						String property=rhs.getText();
						if("getAttribute".equals(property)){
							IParseNode arguNodes=ivkNode.getArguments();
							JSArgumentsNode arguNode=(JSArgumentsNode) arguNodes;
							if(arguNode!=null&&arguNode.hasChildren()){
								IParseNode child=arguNode.getChild(0);
								if(child instanceof JSStringNode){
									JSStringNode strNode=(JSStringNode) child;
									addPropertiesValue(replaceRange,result,strNode.getString(),isHTML);
								}
							}
						}
					}
				}else if (rhs != null) {
					// Plain property access: el.type uses type as the attribute name.
					String property = rhs.getText();
					addPropertiesValue(replaceRange,result, property,isHTML);
				}
			}
		}
	}

	private void addPropertiesValue(IRange replaceRange,
			Set<ICompletionProposal> result, String property, boolean isHTML) {
		// When completion popped up automatically, checkNeedReContentAssist decides from the
		// property and the trigger character whether to go on.
		if(autoActivated&&!checkNeedReContentAssist(property,activationChar)){
			return;
		}
		// Keyed by value name, so a value offered by several tags appears once, with the
		// description of the last tag visited.
		Map<String, String> values = new HashMap<String, String>();
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper
				.createIndexHelper(getProject(), getDocument());
		// Without DOM properties the tag lookup is skipped and only the fallback below runs.
		if (domProperties != null) {
			Set<String> tags = new HashSet<String>();
			// 1、先处理id
			this.processIds(queryHelper, tags);
			// 2、再处理class
			this.processClasses(queryHelper, tags);
			// 3、加入可能的tag，获取[property]的值列表
			this.processTags(values, tags, property, queryHelper);
		}
		// Fallback when no tag gave values. It uses every element that defines the attribute and
		// prefixes the description with the bold escaped tag, such as "<b>&lt;input&gt;</b><br
		// />". A value name shared by several tags keeps only the last description.
		if (values.isEmpty()) {
			// 4、如果3没有看到值，则直接查看property的属性值
			List<AttributeElement> attrs = queryHelper
					.getAttribute(property);
			if (!CollectionsUtil.isEmpty(attrs)) {
				for (AttributeElement attrElement : attrs) {
					if (attrElement == null) {
						continue;
					}
					List<ValueElement> valueRanges = attrElement.getValues();
					for (ValueElement value: valueRanges) {
						String ownTag = attrElement.getElement();
						if (StringUtil.isNotEmpty(ownTag)) {
							ownTag = StringUtil.toBolder("&lt;" + ownTag + "&gt;")+"<br />";
						} else {
							ownTag = "";
						}
						values.put(value.getName(),ownTag+value.getDescription());
					}
				}
			}
		}
		// Adds every collected value, possibly none, as high-relevance attribute proposals.
		this.addProposals(replaceRange, result, values, Completion.Type.ATTRIBUTE,
				Completion.RELEVANCE_HIGH, isHTML);
	}

	/**
	 * Adds to tags the tag names of elements whose id matches any recorded id. An HTML document
	 * searches only its own AST, a JavaScript document searches the HTML files that reference it,
	 * and any other document type finds nothing.
	 */
	protected void processIds(HTMLIndexQueryHelper queryHelper, Set<String> tags) {
		List<HTMLParseRootNode> rootNodes = new ArrayList<HTMLParseRootNode>();
		if (!domProperties.getIds().isEmpty()) {
			if (getDocument().isHTML()) {
				IParseRootNode rootNode = getDocument().getAST();
				if (rootNode instanceof HTMLParseRootNode) {
					rootNodes.add((HTMLParseRootNode) rootNode);
				}
			} else if (getDocument().isJavascript()) {
				// 解析关联的HTML
				rootNodes.addAll(getHTMLRootNodesByReference(getDocument(),
						queryHelper));
			}
			for (HTMLParseRootNode rootNode : rootNodes) {
				for (String id : domProperties.getIds()) {
					HTMLElementIDInferrer inferrer = new HTMLElementIDInferrer(
							id);
					inferrer.visit(rootNode);
					tags.addAll(inferrer.getTags());
				}
			}
		}
	}

	/**
	 * Same lookup as processIds but matching class names; it builds its own list of root nodes.
	 */
	protected void processClasses(HTMLIndexQueryHelper queryHelper,
			Set<String> tags) {
		List<HTMLParseRootNode> rootNodes = new ArrayList<HTMLParseRootNode>();
		if (!domProperties.getClasses().isEmpty()) {
			if (getDocument().isHTML()) {
				IParseRootNode rootNode = getDocument().getAST();
				if (rootNode instanceof HTMLParseRootNode) {
					rootNodes.add((HTMLParseRootNode) rootNode);
				}
			} else if (getDocument().isJavascript()) {
				// 解析关联的HTML
				rootNodes.addAll(getHTMLRootNodesByReference(getDocument(),
						queryHelper));
			}
			for (HTMLParseRootNode rootNode : rootNodes) {
				for (String cls : domProperties.getClasses()) {
					HTMLElementClassInferrer inferrer = new HTMLElementClassInferrer(
							cls);
					inferrer.visit(rootNode);
					tags.addAll(inferrer.getTags());
				}
			}
		}
	}

	/**
	 * Merges the recorded tag names into the inferred set, then asks the index for the property's
	 * definition on each tag. Tags without that attribute are skipped, and later tags overwrite
	 * earlier descriptions for the same value name.
	 */
	protected void processTags(Map<String, String> values, Set<String> tags,
			String property, HTMLIndexQueryHelper queryHelper) {
		if (!domProperties.getTags().isEmpty()) {
			tags.addAll(domProperties.getTags());
		}
		for (String tag : tags) {
			AttributeElement attr = queryHelper.getAttribute(tag, property);
			if (attr == null) {
				continue;
			}
			List<ValueElement> vals = attr.getValues();
			for (ValueElement val : vals) {
				values.put(val.getName(), val.getDescription());
			}
		}
	}

	@Override
	public void setCurrentNode(JSNode jsnode) {
		this.currentNode = jsnode;
	}

	@Override
	public void setDomProperties(DomProperties domProperties) {
		this.domProperties = domProperties;
	}

	@Override
	public void setActivationChar(char activationChar) {
		this.activationChar = activationChar;
	}

	@Override
	public void setAutoActivated(boolean autoActivated) {
		this.autoActivated = autoActivated;
	}

}
