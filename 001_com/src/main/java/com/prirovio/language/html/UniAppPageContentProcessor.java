/*
 * Provides content assist for UniApp template pages in the "source.vue.html" and "source.nml"
 * scopes, and does its special work only when isEnableProcess passes. It exposes a Vue instance's
 * members as global JS symbols so that template expressions can be completed. It decides which
 * attribute names count as handled attributes, based on the document scope. For the default slot
 * of uni-clientdb or unicloud-db it builds a ClientDBSlots type and runs a JS processor over the
 * attribute expression. It also lists the components imported by top-level import elements.
 */
package com.prirovio.language.html;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSClientDbNode;
import com.prirovio.language.js.JSContentProcessor;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.core.IMap;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.EventElement;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.index.JSIndexCacher;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class UniAppPageContentProcessor extends AbstractNestedContentProcessor implements INestedContentProcessor {

	/**
	 * Maps the document scope to its loop directive; other scopes use the superclass name.
	 */
	protected String getForDirectiveName() {
		if ("source.vue.html".equals(getDocument().getScope())) {
			return "v-for";
		} else if ("source.nml".equals(getDocument().getScope())) {
			return "for";
		}
		return super.getForDirectiveName();
	}

	public ITypedRegion matches(Project project, IDocument document, Options option) {
		// When processing is disabled this returns null. When the superclass finds no region, the
		// template partitioner is tried at the cursor offset, and a BadLocationException leaves
		// the region null.
		if (this.isEnableProcess()) {
			ITypedRegion region = super.matches(project, document, option);
			if (region == null) {
				try {
					region = getPartitionWithTemplatePartitioner(document, option.offset);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			return region;
		}
		return null;
	}

	/**
	 * Both conditions are required: the project must have the UniApp nature, and the document must
	 * be in one of the two template scopes.
	 */
	protected boolean isEnableProcess() {
		return getProject().hasNature("UniApp")
				&& ("source.nml".equals(getDocument().getScope())
						|| "source.vue.html".equals(getDocument().getScope()));
	}

	public ICompletionProposal[] computeCompletions(Project project, IDocument document, ITypedRegion partition,
			Options option) {
		return super.computeCompletions(project, document, partition, option);
	}

	/**
	 * Symbols are added in a fixed order: methods, data, computed attributes, properties, then the
	 * slot defaults of each client-db node on the page.
	 */
	@Override
	protected void registerGlobalSymbol(JSScope globalScope, VueInstance vue) {

		Map<String, JSNode> methods = vue.getMethods(true);
		for (Entry<String, JSNode> entry : methods.entrySet()) {
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		Map<String, JSNode> datas = vue.getDatas();
		for (Entry<String, JSNode> entry : datas.entrySet()) {
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		Map<String, JSNode> attrs = vue.getComputeAttrs();
		for (Entry<String, JSNode> entry : attrs.entrySet()) {
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		Map<String, JSNode> props = vue.getProperties();
		for (Entry<String, JSNode> entry : props.entrySet()) {
			globalScope.addSymbol(entry.getKey(), entry.getValue());
		}
		VuePage page = vue.getPage();
		List<JSClientDbNode> clientdbNodes = page.getClientDbNodes();
		for (JSClientDbNode node : clientdbNodes) {
			Map<String, JSNode> vslotvars = node.computeVSlotDefaults();
			for (Entry<String, JSNode> entry : vslotvars.entrySet()) {
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
		}

	}

	@Override
	public boolean hasAttrubute(String elementName, String attributeName, IRange activeRange) {
		// In the vue.html scope a name counts if it has a directive prefix: ":title" passes,
		// "title" does not. In the other enabled scope the name is lowercased and looked up among
		// the event names from the HTML index. The client-db slot rule below is reached only when
		// processing is disabled.
		if (this.isEnableProcess()) {
			if ("source.vue.html".equals(getDocument().getScope())) {
				return attributeName.startsWith("v-") || attributeName.startsWith(":") || attributeName.startsWith("@");
			} else {
				HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
				List<EventElement> events = queryHelper.getEvents();
				Set<String> fgEventsMap = new HashSet<>(CollectionsUtil.map(events, new IMap<EventElement, String>() {

					@Override
					public String map(EventElement item) {
						return item.getName();
					}
				}));
				return fgEventsMap.contains(attributeName.toLowerCase());
			}
		}
		if (("uni-clientdb".equals(elementName) || "unicloud-db".equals(elementName))
				&& "v-slot:default".equals(attributeName)) {
			return true;
		}
		return false;
	}

	@Override
	public ICompletionProposal[] computeAttrubuteValues(Project project, IDocument document, IRange activeRange,
			String elementName, String attributeName, Options option) {
		if (("uni-clientdb".equals(elementName) || "unicloud-db".equals(elementName))
				&& "v-slot:default".equals(attributeName)) {
			// An invalid trigger character gives an empty array, not null.
			if (!this.isValidActivateChars(option.activeChar)) {
				return new ICompletionProposal[0];
			}
			try {
				int offset = option.offset;

				int start = activeRange.getStartingOffset();

				// The expression is the attribute text covered by activeRange, and start is its
				// document offset.
				String expr = document.get(start, activeRange.getLength());
				Collection<ICompletionProposal> result = new HashSet<ICompletionProposal>();
				try {
					final LocationInfo info = super.getTemplateLocation(expr, offset, start);
					// A completion context needs all three of the parsed template AST, its active
					// node and the location info; otherwise the result stays empty.
					if (info != null && info.ast != null && info.activeNode != null) {
						JSScope globalScope = info.ast.getGlobals();
						TypeElement type = new TypeElement();
						type.setName("ClientDBSlots");
						// Five slot properties are defined. Types are split on "|", so
						// "Array|Object" gives data the two types Array and Object.
						Map<String, String> properties = new HashMap<>();
						properties.put("data", "Array|Object");
						properties.put("pagination", "Object");
						properties.put("loading", "Boolean");
						properties.put("error", "Error");
						properties.put("options", "Object");
						for (Entry<String, String> entry : properties.entrySet()) {
							PropertyElement property = new PropertyElement();
							property.setName(entry.getKey());
							String[] types = entry.getValue().split("\\|");
							for (String aType : types) {
								property.addType(aType);
							}
							property.setOwningType(type.getName());
							type.addProperty(property);
						}
						// Caching the type in the project index lets the JSDoc on __vue__call
						// below resolve ClientDBSlots.
						JSIndexCacher.getInstance().addIndexCache(getProject().getIndex(), "uniCloud://clientDB",
								type);
						// Widening the global scope to the whole document keeps the added symbol
						// visible at any cursor offset.
						globalScope.setRange(new Range(0, document.getLength()));
						globalScope.addSymbol("__vue__call",
								ParseUtil.toJSNode(
										"/** * @param {ClientDBSlots} options */\n"
												+ "function __vue__call(options){}"));

						// The anonymous subclass returns the template's AST and precomputed
						// location instead of parsing the document, so completion runs on the slot
						// expression.
						JSContentProcessor jsProcessor = new JSContentProcessor() {

							@Override
							protected JSParseRootNode getAst(TextDocument document, int offset, int length) {
								return info.ast;
							}

							public LocationInfo getLocation(JSParseRootNode ast, int offset) {
								return info;
							}

						};
						jsProcessor.init(getDocument(), this.getProject());
						// The options reuse the request offset, and their range is the span of the
						// template AST.
						Options jsoption = new Options();
						jsoption.offset = offset;
						jsoption.autoActivated = false;
						jsoption.range_start = info.ast.getStart();
						jsoption.range_length = info.ast.getLength();
						result.addAll(Arrays.asList(jsProcessor.computeCompletions(jsoption)));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result.toArray(new ICompletionProposal[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new ICompletionProposal[0];
		}
		// Any other element or attribute is handled by the superclass.
		return super.computeAttrubuteValues(project, document, activeRange, elementName, attributeName, option);
	}

	@Override
	public boolean supportComponents() {
		return this.isEnableProcess();
	}

	/**
	 * The whole document is parsed without nested languages. Only direct children of the root are
	 * checked, so an import element nested inside another element is not found. Import elements
	 * with a blank name are skipped, and a parse failure returns the names collected before it.
	 */
	@Override
	public Set<String> getComponents() {
		Set<String> importComps = new HashSet<String>();
		try {
			HTMLParser htmlparser = new HTMLParser();
			HTMLParseState htmlstate = new HTMLParseState(this.getDocument().get());
			htmlstate.setParseNestedLanguage(false);
			IParseRootNode htmlroot = htmlparser.parse(htmlstate).getRootNode();
			for (IParseNode child : htmlroot) {
				if (child instanceof HTMLElementNode) {
					final HTMLElementNode el = (HTMLElementNode) child;
					if ("import".equals(el.getName())) {
						String compName = el.getAttributeValue("name");
						if (StringUtil.isNotBlank(compName)) {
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
