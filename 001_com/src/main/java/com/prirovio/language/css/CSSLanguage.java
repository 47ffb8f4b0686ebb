/*
 * Supplies editor services for CSS-family style sheets. On construction it registers one instance
 * with the index manager for six extensions and schedules a metadata load. It then picks a content
 * processor or hyperlink detector by scope: Stylus, Less/SCSS, or plain CSS for any other scope.
 * Outline building takes one of three paths by scope: an indentation-driven line scan for Stylus,
 * a parameter map handed to the Less/SCSS processor, or a full CSS parse whose top-level nodes
 * createItem converts. Outline offsets are shifted by the start offset of the optional range so
 * they point into the enclosing document.
 */
package com.prirovio.language.css;

import com.prirovio.language.Completion.Type;
import com.prirovio.language.IContentProcessor;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.LanguageServer.OutlineItem;
import com.prirovio.language.TextDocument;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.css.CSSMetadataLoader;
import io.dcloud.editor.css.contentassist.index.CSSFileIndexingParticipant;
import io.dcloud.editor.css.parsing.CSSParser;
import io.dcloud.editor.css.parsing.ast.CSSDeclarationNode;
import io.dcloud.editor.css.parsing.ast.CSSMediaNode;
import io.dcloud.editor.css.parsing.ast.CSSParseRootNode;
import io.dcloud.editor.css.parsing.ast.CSSRuleNode;
import io.dcloud.editor.css.parsing.ast.CSSSelectorNode;
import io.dcloud.editor.css.parsing.lexer.CSSTokenType;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.IndexManager;
import io.dcloud.parsing.ParseState;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class CSSLanguage implements ILanguage {

	/**
	 * Registration happens in the constructor, so every new instance re-registers itself as the
	 * participant for all six extensions and asks again for a metadata load.
	 */
	public CSSLanguage() {
		init();
	}

	private void init() {		
		IndexManager.instance().registerIndexingParticipant("css", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("nss", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("wxss", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("styl", this); //$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("less", this);//$NON-NLS-1$
		IndexManager.instance().registerIndexingParticipant("scss", this);//$NON-NLS-1$
		loadMetadata();
	}

	/**
	 * A new loader job is scheduled only when existsSameJobs reports none, so constructing several
	 * instances does not queue duplicate loads.
	 */
	private void loadMetadata() {
		CSSMetadataLoader cssMetadataLoader = new CSSMetadataLoader();
		if (!cssMetadataLoader.existsSameJobs()) {
			cssMetadataLoader.schedule();
		}
	}

	@Override
	public IContentProcessor getContentProcessor(String scope) {
		// Comparing the constant to the scope keeps a null scope from throwing; null and any
		// unmatched scope fall back to the plain CSS processor.
		if ("source.stylus".equals(scope)) {
			return new StylusContentProcessor();
		} else if ("source.css.less".equals(scope) || "source.css.scss".equals(scope)) {
			return new LessScssContentProcessor();
		}else{
			return new CSSContentProcessor();
		}
	}

	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String filename) {
		CSSFileIndexingParticipant result = new CSSFileIndexingParticipant();
		// Only names ending in ".css" keep AST building; ".less", ".scss", ".styl" and similar
		// turn it off, while a null filename leaves the participant's default.
		if (filename != null && !filename.endsWith(".css")) {
			result.setBuildAst(false);
		}
		return result;
	}

	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		if ("source.stylus".equals(scope)) {
			return new StylusHyperlinkDetector();
		} else if ("source.css.scss".equals(scope) || "source.css.less".equals(scope)) {
			return new LessScssHyperlinkDetector();
		} else {
			return new CSSHyperlinkDetector();
		}
	}

	/**
	 * Parser failures are logged and turned into a null return, so callers must handle null
	 * instead of catching an exception.
	 */
	@Override
	public IParseRootNode createAST(String contents) {
		try {
			ParseState state = new ParseState(contents);
			return new CSSParser().parse(state).getRootNode();
		} catch (Exception e) {
			IdeLog.logError(e);
		}
		return null;
	}


	@Override
	public List<OutlineItem> getOutlineItems(TextDocument document, IRange range) {
		final List<LanguageServer.OutlineItem> result = new ArrayList<LanguageServer.OutlineItem>();
		// With a range, the text is treated as starting at that offset and every emitted offset is
		// shifted by it; a null range means no shift.
		int startOffset = range == null ? 0 : range.getStartingOffset();
		if ("source.stylus".equals(document.getScope())) {
			try {
				StylusContentProcessor processor = new StylusContentProcessor();
				IDocument jfaceDoc = document.asJFaceDocument();
				// The lexeme provider covers the whole text from offset 0, so its offsets are
				// local and need startOffset added before they are stored.
				ILexemeProvider<CSSTokenType> lexemeProvider = processor.createLexemeProvider(jfaceDoc, 0);
				final int lineCount =jfaceDoc.getNumberOfLines();
				// Scan state: prevIndent -1 means no content line has been seen, item is the
				// innermost open parent, and cache maps an indent level to the parent opened at
				// that level.
				int prevIndent = -1;
				String prevLine = null;
				IRegion prevRegion = null;
				LanguageServer.OutlineItem item = null;
				Map<Integer,LanguageServer.OutlineItem> cache = new HashMap<Integer, LanguageServer.OutlineItem>();
				for (int i = 0; i < lineCount ;i++){
					int indent = processor.getLineIndent(jfaceDoc, i);
					IRegion region = jfaceDoc.getLineInformation(i);
					String linetext = jfaceDoc.get(region.getOffset(), region.getLength());
					linetext = linetext.trim();
					// Only one brace is stripped, trailing first, so "} else {" keeps its leading
					// brace, and a line holding only "{" becomes empty and is skipped.
					if (linetext.endsWith("{") || linetext.endsWith("}")) {
						linetext = linetext.substring(0,linetext.length()-1);
					}else if (linetext.startsWith("{") || linetext.startsWith("}")) {
						linetext = linetext.substring(1);
					}
					// Skipped lines leave prevIndent, prevLine and prevRegion untouched, so blank
					// lines never affect nesting.
					if (StringUtil.isEmpty(linetext) || linetext.startsWith("//")) {
						continue;
					}
					if (lexemeProvider != null) {
						// Block comments are caught by the type of the first lexeme at or after
						// the line start, since the text check above only catches "//".
						Lexeme<CSSTokenType> first = lexemeProvider.getCeilingLexeme(region.getOffset());
						if (first != null && first.getType() == CSSTokenType.COMMENT) {
							continue;
						}
					}
					
					if (prevIndent != -1) {
						// When indentation grows, the previous line becomes a parent. The
						// attribute already emitted for it is removed and replaced by a CLASS
						// item, or by a FUNCTION item when the lexeme at the end of that line is a
						// FUNCTION token. The current line then becomes that parent's first child.
						if (indent > prevIndent) {
							//parent
							if (item == null) {
								item = new LanguageServer.OutlineItem();
								item.type = Type.CLASS;
								item.name = prevLine.trim();
								Lexeme<CSSTokenType> fn = lexemeProvider.getFloorLexeme(prevRegion.getOffset()+prevRegion.getLength());
								if (fn != null) {
									if (fn.getType() == CSSTokenType.FUNCTION) {
										item.type = Type.FUNCTION;
									}
								}
								setItemSelRange(item, prevRegion, lexemeProvider, startOffset);
								setItemBodyRange(item, prevRegion, startOffset);
								if (!result.isEmpty()) {
									// The previous line was added to the top level as an attribute
									// when no parent was open, so the last result element is that
									// attribute.
									result.remove(result.size()-1);
								}
								result.add(item);
							}else{
								LanguageServer.OutlineItem child = new LanguageServer.OutlineItem();
								child.type = Type.CLASS;
								child.name = prevLine.trim();
								Lexeme<CSSTokenType> fn = lexemeProvider.getFloorLexeme(prevRegion.getOffset()+prevRegion.getLength());
								if (fn != null) {
									if (fn.getType() == CSSTokenType.FUNCTION) {
										child.type = Type.FUNCTION;
									}
								}
								setItemSelRange(child, prevRegion, lexemeProvider, startOffset);
								setItemBodyRange(child, prevRegion, startOffset);
								if (item.children != null && !item.children.isEmpty()) {
									item.children.remove(item.children.size() -1);
								}
								item.addChild(child);
								// The parent's body is stretched to cover the new nested child.
								item.range_end = child.range_end;
								child.parent = item;
								item = child;
							}
							// The parent is keyed by the indent of its header line, so a later
							// dedent back to that indent can find it and attach to its parent.
							cache.put(prevIndent, item);
							LanguageServer.OutlineItem child = new LanguageServer.OutlineItem();
							child.type = Type.ATTRIBUTE;
							child.name = linetext.trim();
							setItemSelRange(child, region, lexemeProvider, startOffset);
							setItemBodyRange(child, region, startOffset);
							item.addChild(child);
							item.range_end = child.range_end;
						}else if(prevIndent == indent){
							if (item != null) {
								LanguageServer.OutlineItem child = new LanguageServer.OutlineItem();
								child.type = Type.ATTRIBUTE;
								child.name = linetext.trim();
								setItemSelRange(child, region, lexemeProvider, startOffset);
								setItemBodyRange(child, region, startOffset);
								item.addChild(child);
								item.range_end = child.range_end;
							}else{
								LanguageServer.OutlineItem child = new LanguageServer.OutlineItem();
								child.type = Type.ATTRIBUTE;
								child.name = linetext.trim();
								setItemSelRange(child, region, lexemeProvider, startOffset);
								setItemBodyRange(child, region, startOffset);
								result.add(child);
							}
							
						}else{
							//将之前的 item 结束位置都更新一遍
							LanguageServer.OutlineItem parent = item;
							while(parent != null){
								parent.range_end = prevRegion.getOffset()+prevRegion.getLength() + startOffset;
								parent = parent.parent;
							}
							if (cache.containsKey(indent)) {
								item = cache.get(indent);
								if (item != null) {
									item = item.parent;
								}
							}
							LanguageServer.OutlineItem child = new LanguageServer.OutlineItem();
							child.type = Type.ATTRIBUTE;
							child.name = linetext.trim();
							setItemSelRange(child, region, lexemeProvider, startOffset);
							setItemBodyRange(child, region, startOffset);
							if (item != null) {
								item.addChild(child);
								item.range_end = child.range_end;
							} else {
								result.add(child);
							}
							
						}
					}else{
						LanguageServer.OutlineItem child = new LanguageServer.OutlineItem();
						child.type = Type.ATTRIBUTE;
						child.name = linetext.trim();
						setItemSelRange(child, region, lexemeProvider, startOffset);
						setItemBodyRange(child, region, startOffset);
						result.add(child);
					}
					prevIndent = indent;
					prevLine = linetext;
					prevRegion = region;
				}
				// Parents still open at the end are closed at the last content line; if no content
				// line was seen, item is null and prevRegion is never read.
				LanguageServer.OutlineItem parent = item;
				while(parent != null){
					parent.range_end = prevRegion.getOffset()+prevRegion.getLength() + startOffset;
					parent = parent.parent;
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			return result;
		}else if("source.css.scss".equals(document.getScope()) || "source.css.less".equals(document.getScope())){
			// The Less/SCSS processor takes only strings, so the offset is passed in decimal form
			// and the uri is left empty.
			Map<String, String> params = new HashMap<String, String>();
			params.put("contents", document.get());
			params.put("scope", document.getScope());
			params.put("uri", "");
			params.put("startOffset", String.valueOf(startOffset));
			LessScssContentProcessor processor = new LessScssContentProcessor();
			return processor.getOutLineItems(params);
		}else {
			try {
				// The offset is given to the parse state, so node offsets already include it and
				// createItem adds nothing.
				ParseState cssParseState = new ParseState(document.get(),startOffset);
				IParseRootNode root = new CSSParser().parse(cssParseState).getRootNode();
				// A root of any other type yields an empty outline.
				if (root instanceof CSSParseRootNode) {
					CSSParseRootNode rootNode = (CSSParseRootNode)root;
					for (IParseNode child : rootNode.getChildren()) {
						OutlineItem item = createItem(child);
						if (item != null) {
							result.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Body spans the whole line region; e.g. region offset 10 and length 5 with startOffset 100
	 * gives 110 to 115.
	 */
	protected void setItemBodyRange(LanguageServer.OutlineItem child,IRegion region,int startOffset) {
		child.range_start = region.getOffset() + startOffset;
		child.range_end = region.getOffset() + region.getLength() + startOffset;
	}

	/**
	 * The selection starts at the first lexeme at or after the line start, which skips leading
	 * whitespace, or at the line start when there is no provider or lexeme; the end is set one
	 * below the start.
	 */
	protected void setItemSelRange(LanguageServer.OutlineItem item,IRegion region,ILexemeProvider<CSSTokenType> lexemeProvider,int startOffset) {
		item.startoffset = region.getOffset() + startOffset;
		item.endoffset = item.startoffset - 1;
		
		if (lexemeProvider != null) {
			Lexeme<CSSTokenType> lexeme = lexemeProvider.getCeilingLexeme(region.getOffset());
			if (lexeme != null) {
				item.startoffset = lexeme.getStartingOffset() + startOffset;
				item.endoffset = item.startoffset - 1 ;
			}
		}
	}

	/**
	 * Rules become SELECTOR items with declaration children, media blocks become DEFALUT items
	 * whose children come from their last child node, and declarations become ATTRIBUTE items;
	 * rules without selectors, empty media or declaration text, and other node types give null.
	 */
	private OutlineItem createItem(IParseNode child) {
		OutlineItem item = null;
		if (child instanceof CSSRuleNode) {
			CSSRuleNode ruleNode = (CSSRuleNode)child;
			CSSSelectorNode[] selectors = ruleNode.getSelectors();
			List<String> selectorList = new ArrayList<String>();
			for (CSSSelectorNode selector : selectors) {
				selectorList.add(selector.getText());
			}
			if (!selectorList.isEmpty()) {
				item = new OutlineItem();
				// Selectors are joined by a space, so "a" and ".b" give the name "a .b".
				item.name = StringUtil.join(" ", selectorList);
				item.startoffset = ruleNode.getStartingOffset();
				// Selection runs from the rule start to the end of its last selector, while the
				// body covers the whole rule.
				item.endoffset = selectors[selectors.length-1].getEndingOffset();
				item.range_start = ruleNode.getStartingOffset();
				item.range_end = ruleNode.getEndingOffset();
				item.type = Type.SELECTOR;
				for (CSSDeclarationNode declarNode : ruleNode.getDeclarations()) {
					item.addChild(createItem(declarNode));
				}
			}
		}else if (child instanceof CSSMediaNode) {
			CSSMediaNode media = (CSSMediaNode)child;
			String mediaText = media.getText();
			if (StringUtil.isNotEmpty(mediaText)) {
				item = new OutlineItem();
				item.name = mediaText;
				item.type = Type.DEFALUT;
				item.startoffset = media.getStartingOffset();
				item.endoffset = media.getEndingOffset();
				item.range_start = media.getStartingOffset();
				item.range_end = media.getEndingOffset();
				for (IParseNode node : media.getLastChild().getChildren()) {
					item.addChild(createItem(node));
				}
			}
			
		}else if (child instanceof CSSDeclarationNode) {
			CSSDeclarationNode declarNode = (CSSDeclarationNode)child;
			String text = declarNode.getText();
			if (StringUtil.isNotEmpty(text)) {
				item = new OutlineItem();
				item.name = text;
				item.type = Type.ATTRIBUTE;
				item.startoffset = child.getStartingOffset();
				item.endoffset = child.getEndingOffset();
				item.range_start = child.getStartingOffset();
				item.range_end = child.getEndingOffset();
			}
		}
		
		return item;
	}

}
