/*
 * Offers completions for an attribute's value. setAttrName names the attribute before a compute
 * call, and the compute call resets it to null afterwards, so each request must set it again.
 * Candidate tags come from the DOM properties and from elements matched by their ids and classes.
 * For each tag that declares the attribute, handlers registered for the attribute's value types
 * add their own proposals to the same result, and the attribute's enumerated values are added.
 * getAttrType maps an attribute name to a value type; for src and href it also replaces the DOM
 * properties with ones inferred from the assigned expression.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.extensions.ISpecialListHandler;
import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.css.htmlext.IAttrName;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.IAttrNameAware;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AttrValueSpecialListHandler extends AttrSpecialListHandler implements IAttrNameAware, IAttrName {
	private String attrName = null;
	private HTMLIndexQueryHelper queryHelper = null;
	
	@Override
	public void init(TextDocument document, Project project) {
		super.init(document, project);
		// The index helper is created here, so init must run before getAttrType or a compute call.
		queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
	}

	@Override
	public String inferrerAttrName(JSNode equalsNode) {
		return ParseUtil.inferrerAttrName(equalsNode, getProject(), getDocument());
	}
	
	@Override
	public String getAttrType(String attrName, JSNode equalsExpressNode){
		String attrType = "String";
		if ("id".equals(attrName)) {
			attrType = "IDString";
		} else if ("class".equals(attrName)) {
			attrType = "ClassString";
		} else if ("color".equals(attrName)) {
			attrType = "ColorString";
		} else if ("face".equals(attrName)) {
			attrType = "FontString";
		} else if ("action".equals(attrName)) {
			attrType = "URIString";
		} else if ("src".equals(attrName) || "href".equals(attrName)) {
			attrType = "URIString";
			// Overwrites the inherited domProperties, which a later compute call then uses; the
			// result may be null.
			domProperties = ParseUtil.inferrerDomProperties(equalsExpressNode, null);
			if(domProperties != null){
				Set<HTMLElementNode> elements = new HashSet<>();
				if(getDocument().isHTML()){
					processScriptAttrResults(elements);
				}else{
					processScriptAttrResults(queryHelper,elements);
				}
				for (HTMLElementNode element : elements) {
					domProperties .addTag(element.getElementName());
				}
				// Each tag's attribute picks its first type other than String. The break leaves
				// only the inner loop, so a later tag with such a type replaces an earlier choice:
				// types [String, X] give X, while types [String] keep URIString.
				for (String tag : domProperties.getTags()) {
					AttributeElement attr = queryHelper.getAttribute(tag, attrName);
					if(attr == null){
						continue;
					}
					for(String type : attr.getTypes()){
						if("String".equals(type)){
							continue;
						}
						attrType = type;
						break;
					}
				}
			}
		}
		
		return attrType;
	}
	
	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange,  Set<ICompletionProposal> result,boolean isHTML) {
		if(StringUtil.isNotEmpty(attrName)){
			Map<String, String> resultMap = new HashMap<>();
			Set<String> tags = new HashSet<>();
			if(domProperties != null){
				Set<HTMLElementNode> elements = new HashSet<>();
				if(getDocument().isHTML()){
					processScriptAttrResults(elements);
				}else{
					processScriptAttrResults(queryHelper, elements);
				}
				tags.addAll(domProperties.getTags());
				for (HTMLElementNode elNode : elements) {
					String tag = elNode.getName();
					if(StringUtil.isNotEmpty(tag)){
						tags.add(tag);
					}
				}
				for(String tag : tags){
					ElementElement el = queryHelper.getElement(tag);
					// The tag must be indexed and must list the attribute; other tags add nothing.
					if (el != null && el.getAttributes().contains(attrName)) {
						AttributeElement attrElement = queryHelper.getAttribute(tag, attrName);
						if(attrElement != null){
							List<String> types = attrElement.getTypes();
							for(String type : types){
								ISpecialListHandler handler = CommonContentProcessor.SPEC_MAPS.get(type);
								if(handler == null) {
									continue;
								}
								// Registered handlers are told the value sits in HTML and are
								// initialised with this document before computing.
								if(handler instanceof ISpecialValueListLocationType){
									((ISpecialValueListLocationType)handler).setLocationType(SpecialValueLocationType.IN_HTML);
								}
								handler.init(getDocument(), getProject());
								handler.doComputeSpecialProposals(offset, replaceRange, result, isHTML);
							}
							List<ValueElement> values = attrElement.getValues();
							for (ValueElement value : values) {
								resultMap.put(value.getName(), value.getDescription());
							}
						}
						
					}
				}
			}
			// As a fallback, when nothing was found and no tags are known, the attribute's values
			// are collected across every element that defines it.
			if (resultMap.isEmpty() && (domProperties == null || CollectionsUtil.isEmpty(domProperties.getTags()))) {
				List<AttributeElement> attrs = queryHelper.getAttribute(attrName);
				if(!CollectionsUtil.isEmpty(attrs)){
					for(AttributeElement attrElement : attrs){
						if(attrElement != null){
							List<ValueElement> values = attrElement.getValues();
							for (ValueElement value : values) {
								// The owning tag is prefixed as an escaped, bolded <tag> followed
								// by a line break, e.g. <input> above the value description; a
								// value name shared by several elements keeps the last description
								// written.
								String ownTag = StringUtil.isNotEmpty(attrElement.getElement()) ? StringUtil.toBolder("&lt;"+attrElement.getElement() + "&gt;") + "<br />" : "";
								resultMap.put(value.getName(), ownTag + value.getDescription());
							}
						}
						
					}
				}
				
			}
			addProposals(replaceRange, result, resultMap, Completion.Type.ATTRIBUTE, -1, isHTML);
		}
		// This runs even when no attribute name was set, clearing it for the next request.
		setAttrName(null);
	}

	@Override
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

}
