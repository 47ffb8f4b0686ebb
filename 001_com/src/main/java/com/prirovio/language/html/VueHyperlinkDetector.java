/*
 * Resolves go-to-definition requests in Vue-style templates: template expressions, event and
 * binding attribute values, and component tag names. The outer gotoDefinitions skips script and
 * style partitions, then delegates to the nested detector registered for doc.getScope(). It falls
 * back to the plain HTML lookup when no detector is registered or the detector returns null. A
 * detector parses the expression text with VuePage.parseTemplateExpr and fills the expression's
 * global scope with symbols from the VueInstance at the offset. processTemplateExpr then runs a
 * JSHyperlinkCollector over the active node. Subclasses differ only through hooks for recognizing
 * attributes, registering methods and naming the loop attribute.
 */
package com.prirovio.language.html;

import com.prirovio.language.Definition;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSHyperlinkCollector;
import com.prirovio.language.js.JSVueForNode;

import io.dcloud.editor.html.contentassist.index.HTMLIndexReader;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.contentassist.model.UserAgentElement;
import io.dcloud.editor.html.parsing.lexer.HTMLLexemeProvider;
import io.dcloud.editor.html.parsing.lexer.HTMLTokenType;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;
import io.dcloud.parsing.lexer.Range;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

public class VueHyperlinkDetector extends HTMLHyperlinkDetector {
	/**
	 * Keyed by the TextDocument scope name, filled once in the static block and only read
	 * afterwards, so one detector of each kind serves every document; other scopes get no
	 * template-aware lookup.
	 */
	private static Map<String, AbstractNestedDetector> fDetectors = new HashMap<String, AbstractNestedDetector>();
	static {
		fDetectors.put("source.vue.html", new VueNestedDetector());
		fDetectors.put("source.ux.html", new UXNestedDetector());
		fDetectors.put("source.nml", new NMLNestedDetector());
		fDetectors.put("text.html.basic", new HTMLVueNestedDetector());
	}
	
	/**
	 * On its own this detector resolves only template-delimited expressions and tag names, because
	 * its attribute hooks return false; subclasses turn on event and binding handling.
	 */
	static class AbstractNestedDetector {
		/**
		 * Parses with offsets based at the range start, so AST offsets are document offsets. The
		 * scope is widened to the whole document and each script root's globals are attached as
		 * child scopes before Vue symbols are added, so template identifiers can resolve to script
		 * declarations. Returns null when no AST or active node comes back.
		 */
		public Definition[] gotoTemplateExprDefinitions(TextDocument doc, IRange exprRange, int offset, Project project) {
			String templateText = doc.get(exprRange.getStartingOffset(), exprRange.getLength());
			com.prirovio.language.js.LocationInfo info = VuePage.parseTemplateExpr(templateText, offset, exprRange.getStartingOffset());
			if (info == null || info.activeNode == null || info.ast == null) return null;
			JSScope globalScope = info.ast.getGlobals();
			VuePage page = VuePage.parse(project, doc);
			globalScope.setRange(new Range(0, doc.length()));
			globalScope.addSymbol("__template_vue", new JSEmptyNode(0));
			for(JSParseRootNode root:page.getScriptRootNodes()){
				globalScope.addScope(root.getGlobals());
			}
			registerGlobalSymbols(offset, globalScope, page.getVueInstance(offset));
			Collection<Definition> links = processTemplateExpr(project, doc, page, globalScope, info, offset);
			return links.toArray(new Definition[0]);
		}

		/**
		 * Tries a template partition around the offset, then an attribute value after '=', then a
		 * tag name after '<'; anything else returns null so the caller falls back.
		 */
		public Definition[] gotoDefinitions(TextDocument doc,
				int offset, Project project) {
			IDocument document = doc.asJFaceDocument();
			ITypedRegion type = null;
			try {
				type = AbstractNestedContentProcessor.getPartitionWithTemplatePartitioner(document, offset);
			} catch (BadLocationException e) {
				// A bad offset only skips the template path; the lexeme-based lookup below still
				// runs.
				e.printStackTrace();
			}
			// Example: a partition at offset 10 with length 9 gives a range from 12 to 10 + 9 - 2
			// - 1 = 16.
			if (type != null) {
				// skip the two-character delimiters around the template expression
				return gotoTemplateExprDefinitions(doc, new Range(type.getOffset() + 2, type.getOffset() + type.getLength() - 2 - 1), offset, project);
			}
			HTMLLexemeProvider provider = HTMLContentProcessor.createLexemeProvider(document, offset);
			Lexeme<HTMLTokenType> lexeme = provider.getPreviousLexeme(offset);
			if (lexeme != null) {
				if (lexeme.getType() == HTMLTokenType.EQUAL) {
					// The lexeme before '=' is taken as the attribute name, and the value is the
					// lexeme at the offset itself.
					Lexeme<HTMLTokenType> property = provider.getPreviousLexeme(lexeme.getStartingOffset());
					if(property != null){
						String attrName = property.getText();
						// Events are checked before bindings, so v-on:click, which matches both
						// Vue hooks, is handled as an event; only this branch also registers
						// component methods.
						if (isEventAttr(attrName)) {
							Lexeme<HTMLTokenType> attrValueLexeme = provider.getLexemeFromOffset(offset);
							if (attrValueLexeme != null) {
								String attrValueText = attrValueLexeme.getText();
								// The quotes of a quoted value are stripped, and the parse offset
								// moves past the opening one, so AST offsets stay document offsets.
								int quote = attrValueLexeme.getType() == HTMLTokenType.VALUE ? 0 : 1;
								// Example: the quoted value "go()" has 6 characters and quote is
								// 1, giving substring(1, 5) = go(). Math.max keeps the end from
								// dropping below the start when the text is a lone quote.
								attrValueText = attrValueText.substring(quote, Math.max(quote, attrValueText.length() - quote));
								com.prirovio.language.js.LocationInfo info2 = VuePage.parseTemplateExpr(attrValueText, offset, attrValueLexeme.getStartingOffset() + quote);
								if (info2 == null || info2.activeNode == null || info2.ast == null) return null;
								JSScope globalScope = info2.ast.getGlobals();
								VuePage page = VuePage.parse(project, doc);
								VueInstance vue = page.getVueInstance(offset);
								registerGlobalSymbols(offset, globalScope, vue);
								registerMethodSymbols(globalScope, vue);
								Collection<Definition> links = processTemplateExpr(project, doc, page, globalScope, info2, offset);
								return links.toArray(new Definition[0]);
							}
						} else if (isBindAttr(attrName)) {
							Lexeme<HTMLTokenType> attrValueLexeme = provider.getLexemeFromOffset(offset);
							if (attrValueLexeme != null) {
								String text = attrValueLexeme.getText();
								int quote = attrValueLexeme.getType() == HTMLTokenType.VALUE ? 0 : 1;
								text = text.substring(quote, Math.max(quote, text.length() - quote));
								com.prirovio.language.js.LocationInfo info = VuePage.parseTemplateExpr(text, offset, attrValueLexeme.getStartingOffset() + quote);
								if (info != null && info.activeNode != null && info.ast != null) {
									JSScope globalScope = info.ast.getGlobals();
									VuePage page = VuePage.parse(project, doc);
									// Unlike the template path, no script-root scopes are attached
									// here.
									globalScope.setRange(new Range(0, doc.length()));
									registerGlobalSymbols(offset, globalScope, page.getVueInstance(offset));
									// Only the two full class-binding names set VCLASS; this must
									// happen before processTemplateExpr reads page.nodeType().
									if (attrName.equals("v-bind:class") || attrName.equals(":class")) {
										page.setNodeType(VuePage.SpecialNodeType.VCLASS);
									}
									Collection<Definition> links = processTemplateExpr(project, doc, page, globalScope, info, offset);
									return links.toArray(new Definition[0]);
								}
							}
						}
					}
				} else if (lexeme.getType() == HTMLTokenType.TAG_START) {
					Lexeme<HTMLTokenType> token = provider.getLexemeFromOffset(offset);
					if (token == null) {
						return null;
					}
					// The token at the offset is the tag name, converted to its dashed form
					// (MyButton to my-button) before the index lookup.
					String tagName = token.getText();
					tagName = VueInstance.convertComponentName(tagName);
					HTMLIndexReader reader = new HTMLIndexReader();
					List<ElementElement> elements = reader.getElements(project.getIndex(), tagName);
					// The first indexed element whose description holds an href="..." value wins;
					// if none has one, the method ends with null.
					for(ElementElement element : elements) {
						String desc = element.getDescription();
		
						String pattern = "href=\"(\\S+)\"";
						Pattern r = Pattern.compile(pattern);
						Matcher m = r.matcher(desc);
						if (m.find( )) {
							Definition[] definitions = new Definition[1];
							String href = m.group(1);
							final Definition definition = new Definition();
							definition.filePath = href;
							// Only the first user agent is inspected; without the custom-component
							// marker the target offsets keep their defaults and only filePath is
							// set.
							if (element.getUserAgents().size() > 0) {
								UserAgentElement userAgentElement = element.getUserAgents().get(0);
								// custom components keep their target offset in the version field
								if (userAgentElement.getPlatform().equals("_custom_component")) {
									int start = Integer.parseInt(userAgentElement.getVersion());
									definition.targetStartOffset = start;
									definition.targetEndOffset = start + token.getLength();
								}
							}
							definition.startOffset = token.getStartingOffset();
							definition.endOffset = token.getStartingOffset() + token.getLength();
							definitions[0] = definition;
							return definitions;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Adds data, computed and props entries in that order, without the setup values, variants
		 * and loop variables that registerGlobalSymbols also adds.
		 */
		protected void registerDataSymbols(JSScope globalScope, VueInstance vue) {
			Map<String, JSNode> datas = vue.getDatas();
			for (Map.Entry<String, JSNode> entry:datas.entrySet()) {
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
			Map<String, JSNode> computeAttrs = vue.getComputeAttrs();
			for(Map.Entry<String, JSNode> entry:computeAttrs.entrySet()){
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
			Map<String, JSNode> properties = vue.getProperties();
			for(Map.Entry<String, JSNode> entry:properties.entrySet()){
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}			
		}

		protected boolean isBindAttr(String propName) {
			return false;
		}

		protected void registerMethodSymbols(JSScope globalScope, VueInstance vue) {
		}

		protected boolean isEventAttr(String attrName) {
			return false;
		}

		/**
		 * Order of addition: data, computed, props, setup return values, page variants (only in
		 * setup mode), then loop variables.
		 */
		protected void registerGlobalSymbols(int offset, JSScope globalScope, VueInstance vue) {
			Map<String, JSNode> datas = vue.getDatas();
			for (Map.Entry<String, JSNode> entry:datas.entrySet()) {
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
			Map<String, JSNode> computeAttrs = vue.getComputeAttrs();
			for(Map.Entry<String, JSNode> entry:computeAttrs.entrySet()){
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
			Map<String, JSNode> properties = vue.getProperties();
			for(Map.Entry<String, JSNode> entry:properties.entrySet()){
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}
			Map<String, JSNode> setupProps = vue.getSetupValues();
			for(Map.Entry<String, JSNode> entry:setupProps.entrySet()){
				globalScope.addSymbol(entry.getKey(), entry.getValue());
			}

			if (vue.isSetup()) {
				Map<String, JSNode> variants = vue.getVariants();
				for(Map.Entry<String, JSNode> entry:variants.entrySet()) {
					globalScope.addSymbol(entry.getKey(), entry.getValue());
				}
			}
			// Loop variables come from the page's for-block nodes for this attribute name and
			// offset; only plain identifier parameters become symbols.
			String forArrName = getForArrName();
			List<JSVueForNode> forNodes = vue.getPage().getForBlockNodes(forArrName, offset);
			for (JSVueForNode forNode:forNodes) {
				JSParametersNode params = forNode.getParams();
				if (params != null) {
					for(IParseNode child:params) {
						if (child instanceof JSIdentifierNode) {
							globalScope.addSymbol(child.getText(), (JSNode) child);
						}
					}
				}
			}
		}

		protected String getForArrName() {
			return "v-for";
		}
	}
	
	/**
	 * Quick-app rules: on-prefixed attributes are events, loops use "for", and methods are every
	 * function-valued top-level option except data; bindings stay unrecognized.
	 */
	static class UXNestedDetector extends AbstractNestedDetector {
		@Override
		public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
			return super.gotoDefinitions(doc, offset, project);
		}
		
		@Override
		protected String getForArrName() {
			return "for";
		}
		
		@Override
		protected boolean isEventAttr(String attrName) {
			return attrName.startsWith("on");
		}
		
		@Override
		protected void registerMethodSymbols(JSScope globalScope, VueInstance vue) {
			Map<String, JSNode> methods = vue.getMethods(true);
			for(Map.Entry<String, JSNode> method:methods.entrySet()){
				globalScope.addSymbol(method.getKey(), method.getValue());
			}
		}
		
	}

	static class NMLNestedDetector extends UXNestedDetector {
		
	}
	
	/**
	 * Vue rules: @ and v-on: mark events; : and v- mark bindings, which also covers values such as
	 * v-if; methods come from the methods option only.
	 */
	static class VueNestedDetector extends AbstractNestedDetector {
		@Override
		public Definition[] gotoDefinitions(TextDocument doc, int offset, Project project) {
			return super.gotoDefinitions(doc, offset, project);
		}
		
		@Override
		protected boolean isEventAttr(String attrName) {
			return attrName.startsWith("@") || attrName.startsWith("v-on:");
		}
		
		@Override
		protected boolean isBindAttr(String attrName) {
			return attrName.startsWith(":") || attrName.startsWith("v-");
		}
		
		@Override
		protected void registerGlobalSymbols(int offset, JSScope globalScope, VueInstance vue) {
			super.registerGlobalSymbols(offset, globalScope, vue);
		}
		
		@Override
		protected void registerMethodSymbols(JSScope globalScope, VueInstance vue) {
			Map<String, JSNode> methods = vue.getMethods();
			for(Map.Entry<String, JSNode> method:methods.entrySet()){
				globalScope.addSymbol(method.getKey(), method.getValue());
			}
		}
		
	}

	static class HTMLVueNestedDetector extends VueNestedDetector {
		
	}
	
	/**
	 * Connects an HTMLDocumentProvider when no partitioner is attached, so getPartition returns
	 * typed regions. Script or style offsets, unregistered scopes and null detector results all
	 * fall back to the HTML detector.
	 */
	@Override
	public Definition[] gotoDefinitions(TextDocument doc, int offset,
			Project project) {
		try {
			IDocument document = doc.asJFaceDocument();
			if (document.getDocumentPartitioner() == null) {
				new HTMLDocumentProvider().connect(document);
			}
			ITypedRegion partition = document.getPartition(offset);
			
			if (!partition.getType().startsWith("__js_") && !partition.getType().startsWith("__css_")) {
				AbstractNestedDetector detector = fDetectors.get(doc.getScope());
				if (detector != null) {
					Definition[] result = detector.gotoDefinitions(doc, offset, project);
					if (result != null) {
						return result;
					}
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		return super.gotoDefinitions(doc, offset, project);
	}
	
	/**
	 * Always uses the source.vue.html detector whatever the document's scope, and returns null
	 * rather than falling back to HTML lookup.
	 */
	public Definition[] gotoTemplateExprDefinitions(TextDocument doc, IRange exprRange, int offset, Project project) {
		AbstractNestedDetector detector = fDetectors.get("source.vue.html");
		if (detector != null) {
			Definition[] result = detector.gotoTemplateExprDefinitions(doc, exprRange, offset, project);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Visits only the active node, not the whole AST. The node type is passed as its ordinal, so
	 * the order of SpecialNodeType constants is part of the contract with the collector.
	 */
	protected static Collection<Definition> processTemplateExpr(Project project,
			TextDocument doc, VuePage page, JSScope globalScope, com.prirovio.language.js.LocationInfo info2, int offset) {
		JSHyperlinkCollector collector = new JSHyperlinkCollector(doc, project, info2.ast, offset);
		JSNode activeNode = (JSNode) info2.activeNode;
		VuePage.SpecialNodeType specialNodeType = page.nodeType();
		collector.setNodeType(specialNodeType.ordinal());
		activeNode.accept(collector);
		return collector.getHyperlinks();
	}
}
