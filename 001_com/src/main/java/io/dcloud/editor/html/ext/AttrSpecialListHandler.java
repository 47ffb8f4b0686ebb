/*
 * Offers HTML attribute-name completions, narrowed when DOM properties (ids, classes, tags) are
 * known. With properties set, elements matching the ids and classes are found either in the
 * current document's AST or in the HTML documents it references. Attributes that the index lists
 * for the given tags and for each matched element's tag are merged into one name-to-description
 * map, together with each matched element's own attribute values. When that yields nothing and no
 * tags were given, the shared map of every indexed attribute is offered instead. setPrefix or
 * setDomProperties sets the narrowing before a compute call, and a null domProperties means no
 * narrowing.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.css.htmlext.IPrefixAttributeSelectors;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.ext.inferrer.GetElementByIdInferrer;
import io.dcloud.editor.html.ext.inferrer.GetElementsByClassNameInferrer;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.js.htmlext.DomProperties;
import io.dcloud.editor.js.htmlext.IHTMLDomPropertiesAware;
import io.dcloud.parsing.ast.IParseNodeAttribute;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AttrSpecialListHandler extends CommonSpecialListHandler
		implements IHTMLDomPropertiesAware,IPrefixAttributeSelectors {
	/**
	 * Shared by all instances and filled once, on first use; its entries then stay for the life of
	 * the class.
	 */
	private static Map<String, String> allAttrs = new HashMap<>();
	protected DomProperties domProperties = null;
	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange,
										  Set<ICompletionProposal> result,boolean isHTML) {
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		if (allAttrs.isEmpty()) {
			initAttrs(queryHelper, allAttrs);
		}
		Map<String, String> resultMap = new HashMap<>();
		if (domProperties != null) {
			Set<HTMLElementNode> elements = new HashSet<>();
			Set<ElementElement> els = new HashSet<>();
			// For an HTML document its own AST is searched; otherwise elements come from the HTML
			// files that the document references.
			if(getDocument().isHTML()){
				processScriptAttrResults(elements);
			}else{
				processScriptAttrResults(queryHelper,elements);
			}
			
			// Tag attributes go in first, so values from matched elements, written later, win on a
			// shared name.
			initReferenceTags(queryHelper, resultMap, els);
			processHTMLElementNodeAttrs(queryHelper, resultMap, elements);
		}
		// The fallback needs both an empty result and no tags, so tags that matched nothing in the
		// index still suppress it.
		if (resultMap.isEmpty() && (domProperties == null || CollectionsUtil.isEmpty(domProperties.getTags()))) {
			resultMap = allAttrs;
		}
		addProposals(replaceRange, result, resultMap, Completion.Type.ATTRIBUTE, -1, isHTML);
	}
	protected void processScriptAttrResults(HTMLIndexQueryHelper queryHelper, Set<HTMLElementNode> elements) {
		List<HTMLParseRootNode> rootNodes = getHTMLRootNodesByReference(getDocument(), queryHelper);
		for(HTMLParseRootNode rootNode : rootNodes){
			for (String domId : domProperties.getIds()) {
				GetElementByIdInferrer inferrer = new GetElementByIdInferrer(domId);
				inferrer.visit(rootNode);
				elements.addAll(inferrer.getElements());
			}
			for (String domCls : domProperties.getClasses()) {
				GetElementsByClassNameInferrer inferrer = new GetElementsByClassNameInferrer(domCls);
				inferrer.visit(rootNode);
				elements.addAll(inferrer.getElements());
			}
		}
		
	}
	protected void processHTMLElementNodeAttrs(HTMLIndexQueryHelper queryHelper, Map<String, String> resultMap,
			Set<HTMLElementNode> elements) {
		for (HTMLElementNode elNode : elements) {
			String tag = elNode.getName();
			ElementElement el = queryHelper.getElement(tag);
			List<AttributeElement> attrElements = queryHelper.getAttributes(el);
			if (attrElements != null) {
				for (AttributeElement attr : attrElements) {
					resultMap.put(attr.getName(), attr.getDescription());
				}
			}
			// The element's own attributes overwrite the index description for the same name: a
			// non-empty value becomes the description, e.g. title="t" gives value = "t", while an
			// empty value is stored unchanged.
			IParseNodeAttribute[] attrs = elNode.getAttributes();
			if(attrs != null) {
				for(IParseNodeAttribute attr : attrs){
					String description = attr.getValue();
					if(StringUtil.isNotEmpty(description)){
						description = "value = \"" + description+"\"" ;
					}
					resultMap.put(attr.getName(), description);
				}
			}
		}
	}
	protected void initReferenceTags(HTMLIndexQueryHelper queryHelper, Map<String, String> resultMap,
			Set<ElementElement> els) {
		for (String tag : domProperties.getTags()) {
			// Tags that the index does not know are skipped.
			ElementElement el = queryHelper.getElement(tag);
			if (el != null) {
				els.add(el);
			}
		}
		for (ElementElement ee : els) {
			List<AttributeElement> attrs = queryHelper.getAttributes(ee);
			for (AttributeElement attr : attrs) {
				resultMap.put(attr.getName(), attr.getDescription());
			}
		}
	}
	protected void processScriptAttrResults(Set<HTMLElementNode> elements) {
		IParseRootNode rootNode = getDocument().getAST();
		// Only a parsed HTML root is searched; any other AST leaves elements untouched.
		if (rootNode instanceof HTMLParseRootNode) {
			HTMLParseRootNode htmlRootNode = (HTMLParseRootNode) rootNode;
			for (String id : domProperties.getIds()) {
				GetElementByIdInferrer inferrer = new GetElementByIdInferrer(id);
				inferrer.visit(htmlRootNode);
				elements.addAll(inferrer.getElements());
			}
			for (String domCls : domProperties.getClasses()) {
				GetElementsByClassNameInferrer inferrer = new GetElementsByClassNameInferrer(domCls);
				inferrer.visit(rootNode);
				elements.addAll(inferrer.getElements());
			}
		}

	}
	protected List<AttributeElement> initAttrs(HTMLIndexQueryHelper queryHelper, Map<String, String> allAttrs) {
		List<AttributeElement> attrs = queryHelper.getAttributes();
		for (AttributeElement attr : attrs) {
			// Names starting with _DC_ are kept out of the fallback map.
			if(attr.getName().startsWith("_DC_")){
				continue;
			}
			allAttrs.put(attr.getName(), attr.getDescription());
		}
		return attrs;
	}

	@Override
	public void setDomProperties(DomProperties domProperties) {
		this.domProperties = domProperties;
	}

	@Override
	public void setPrefix(String prefix) {
		if (StringUtil.isBlank(prefix)) {
			this.domProperties = null;
		} else {
			this.domProperties = new DomProperties();
			// A leading # marks an id, and the whole prefix, # included, is stored as the id;
			// anything else, e.g. div, is taken as a tag name.
			if (prefix.startsWith("#")) {
				this.domProperties.addId(prefix);
			} else {
				this.domProperties.addTag(prefix);
			}
		}
	}

}
