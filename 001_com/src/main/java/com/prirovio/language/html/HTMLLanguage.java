/*
 * Plugs HTML and several template-style file types into the language framework: the constructor
 * registers this instance as an indexing participant for each listed extension, schedules metadata
 * loading and sets up Vue tags. Editor features are handed out per scope string, with ux, nml and
 * vue scopes getting their own content processors and hyperlink detectors. createAST parses nested
 * script and style content into one tree. The outline parses HTML alone and asks the JS or CSS
 * language for each script or style body, building the item tree recursively.
 */
package com.prirovio.language.html;

import com.prirovio.language.Completion;
import com.prirovio.language.IContentProcessor;
import com.prirovio.language.IHyperlinkDetector;
import com.prirovio.language.ILanguage;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.TextDocument;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.HTMLMetadataLoader;
import io.dcloud.editor.html.contentassist.index.HTMLFileIndexingParticipant;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.ast.HTMLCommentNode;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;
import io.dcloud.editor.html.parsing.ast.HTMLTextNode;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.IndexManager;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML语言实例
 *
 */
public class HTMLLanguage implements ILanguage {
	public HTMLLanguage() {
		init();
	}

	/**
	 * Registers the one instance under twelve file extensions, so .vue, .wxml, .php and the rest
	 * are all indexed through createIndexingParticipant below.
	 */
	private void init() {
		IndexManager.instance().registerIndexingParticipant("html", this);
		IndexManager.instance().registerIndexingParticipant("htm", this);
		IndexManager.instance().registerIndexingParticipant("php", this);
		IndexManager.instance().registerIndexingParticipant("asp", this);
		IndexManager.instance().registerIndexingParticipant("aspx", this);
		IndexManager.instance().registerIndexingParticipant("xhtml", this);
		IndexManager.instance().registerIndexingParticipant("ux", this);
		IndexManager.instance().registerIndexingParticipant("mix", this);
		IndexManager.instance().registerIndexingParticipant("nml", this);
		IndexManager.instance().registerIndexingParticipant("vue", this);
		IndexManager.instance().registerIndexingParticipant("nvue", this);
		IndexManager.instance().registerIndexingParticipant("wxml", this);
		loadMetadata();
		VueTagProvider.init();
	}

	private void loadMetadata() {
		HTMLMetadataLoader loader = new HTMLMetadataLoader();
		loader.schedule();
	}

	/**
	 * Picks a processor by exact scope match: source.ux.html and source.nml both get a
	 * UXContentProcessor, source.vue.html a VueContentProcessor, and every other scope, null
	 * included, the plain HTMLContentProcessor; a new processor is created on each call.
	 */
	@Override
	public IContentProcessor getContentProcessor(String scope) {
		if("source.ux.html".equals(scope)){
			return new UXContentProcessor();
		}else if("source.nml".equals(scope)){
			return new UXContentProcessor();
		}else if("source.vue.html".equals(scope)){
			return new VueContentProcessor();
		}
		return new HTMLContentProcessor();
	}

	@Override
	public IFileStoreIndexingParticipant createIndexingParticipant(String filename) {
		// The filename is not consulted; every registered extension gets the same HTML indexing
		// participant.
		return new HTMLFileIndexingParticipant();
	}

	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		// Vue, nml and ux scopes use the Vue detector directly; other scopes get
		// HTMLVueHyperlinkDetector, which tries Vue lookups only when the project has a Vue
		// library.
		if ("source.vue.html".equals(scope) ||"source.nml".equals(scope) ||"source.ux.html".equals(scope)) {
			return new VueHyperlinkDetector();
		}
		return new HTMLVueHyperlinkDetector();
	}

	@Override
	public IParseRootNode createAST(String contents) {
		HTMLParseState parseState = new HTMLParseState(contents);
		// Nested-language parsing is switched on here, unlike the outline path below; any
		// exception is logged and turned into a null result.
		parseState.setParseNestedLanguage(true);
		try {
			HTMLParser parser = new HTMLParser();
			return parser.parse(parseState).getRootNode();
		} catch (Exception e) {
			IdeLog.logError(e);
		}
		return null;
	}

	@Override
	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document, IRange range) {
		// A null range means the whole document starting at offset 0; otherwise the range's start
		// offset is handed to the parse state.
		int startOffset = (range == null) ? 0 : range.getStartingOffset();
		try{
			HTMLParseState parseState = new HTMLParseState(document.get(),startOffset);
			// Nested parsing stays off because script and style bodies are outlined by their own
			// languages in createItem.
			parseState.setParseNestedLanguage(false);
			IParseRootNode root = new HTMLParser().parse(parseState).getRootNode();
			if(!(root instanceof HTMLParseRootNode)) return null;
			List<LanguageServer.OutlineItem> items = new ArrayList<>();
			HTMLParseRootNode htmlRoot = (HTMLParseRootNode)root;
			IParseNode[] children = htmlRoot.getChildren();
			if(children != null){
				for(IParseNode child:children){
					// Text and comment nodes are excluded explicitly next to the element check; a
					// null item from createItem, which happens for a nameless element, is skipped.
					if(child instanceof HTMLElementNode
							&& !(child instanceof HTMLTextNode)
							&& !(child instanceof HTMLCommentNode) ){
						LanguageServer.OutlineItem item = createItem(child);
						if(item != null) items.add(item);
					}
				}
			}
			return items;
		}catch(Exception e){
			IdeLog.logError(e);
		}
		return null;
	}

	/**
	 * The item name is the tag name plus "#" and the id when one is set, so <div id="app"> shows
	 * as div#app; the name offsets cover just the tag name, the range offsets the whole element,
	 * and null is returned for an element without a name.
	 */
	private LanguageServer.OutlineItem createItem(IParseNode child) {
		HTMLElementNode tag = (HTMLElementNode)child;
		if(StringUtil.isNotEmpty(tag.getElementName())){
			LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
			item.name = tag.getElementName();
			String id = tag.getAttributeValue("id");
			if(StringUtil.isNotEmpty(id)){
				item.name = item.name + "#" + id;
			}
			item.startoffset = tag.getNameNode().getNameRange().getStartingOffset();
			item.endoffset = tag.getNameNode().getNameRange().getEndingOffset();
			item.range_start = tag.getStartingOffset();
			item.range_end = tag.getEndingOffset();
			item.type = Completion.Type.ELEMENT;
			
			//找到所有的子元素item
			if(child instanceof HTMLSpecialNode){
				//处理script和style标签
				HTMLSpecialNode specNode = (HTMLSpecialNode)child;
				// A script or style element with no first child has no body to outline, so it is
				// returned without children.
				if(specNode.getFirstChild() == null ){
					return item;
				}
				ILanguage lang = null;
				// Only the first child's text is outlined, wrapped as its own document, and that
				// same child is passed as the range to the nested language.
				TextDocument nestedDocument = new TextDocument(specNode.getFirstChild().getText());
				IRange range = specNode.getFirstChild();
				if("script".equalsIgnoreCase(specNode.getElementName())){
					lang = LanguageServer.getLanguage("source.js");
					nestedDocument.setScope("source.js");
				}
				else if("style".equalsIgnoreCase(specNode.getElementName())){
					lang = LanguageServer.getLanguage("source.css");
					// Every style block uses the CSS language; lang only picks the scope, for
					// example lang="scss" gives source.css.scss, and an absent or unknown value
					// falls back to source.css.
					String langValue = specNode.getAttributeValue("lang");
					if("stylus".equals(langValue)){
						nestedDocument.setScope("source.stylus");
					}else if("scss".equals(langValue)){
						nestedDocument.setScope("source.css.scss");
					}else if("less".equals(langValue)){
						nestedDocument.setScope("source.css.less");
					}else{
						nestedDocument.setScope("source.css");
					}
				}
				// Elements named neither script nor style leave lang null and get no children.
				if(lang != null ){
					List<LanguageServer.OutlineItem> items = lang.getOutlineItems(nestedDocument, range);
					if(items != null){
						for(LanguageServer.OutlineItem it:items){
							item.addChild(it);
						}
					}
				}
			}else{
				//其他标签直接递归处理
				IParseNode[] children = child.getChildren();
				if(children != null){
					for(IParseNode node:children){
						// Inside elements the filter is the broader HTMLNode type, still skipping
						// text and comment nodes; each child is added through a recursive
						// createItem call.
						if(node instanceof HTMLNode
								&& !(node instanceof HTMLTextNode)
								&& !(node instanceof HTMLCommentNode)
								){
							item.addChild(createItem(node));
						}
					}
				}
			}
			return item;
		}
		return null;
	}
	
}
