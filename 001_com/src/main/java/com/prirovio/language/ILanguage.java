/*
 * Defines what each language implementation offers the server. Dotted scope-name constants
 * identify each supported syntax. Per-scope factories return a content processor, an indexing
 * participant and a hyperlink detector. createAST builds a parse tree from a URI string.
 * getOutlineItems lists outline entries for an open document.
 */
package com.prirovio.language;

import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.List;

public interface ILanguage {
	/**
	 * Variants extend a base name with one more segment, e.g. JSX is "source.js.jsx" under
	 * "source.js" and SCSS is "source.css.scss" under "source.css".
	 */
	public static final String JS = "source.js";//$NON-NLS-1$
	public static final String JSX = "source.js.jsx";//$NON-NLS-1$
	public static final String NJS = "source.njs";//$NON-NLS-1$
	public static final String CSS = "source.css";//$NON-NLS-1$
	public static final String NSS = "source.nss";//$NON-NLS-1$
	public static final String HTML = "text.html.basic";//$NON-NLS-1$
	public static final String UXHTML = "source.ux.html";//$NON-NLS-1$
	public static final String VUE = "source.vue.html";//$NON-NLS-1$
	public static final String WXML = "source.wx.html";//$NON-NLS-1$
	public static final String NML = "source.nml";//$NON-NLS-1$
	public static final String TS = "source.ts";//$NON-NLS-1$
	public static final String TSX = "source.tsx";//$NON-NLS-1$
	public static final String SCSS = "source.css.scss";//$NON-NLS-1$
	public static final String LESS = "source.css.less";//$NON-NLS-1$
	public static final String JSON = "source.json";//$NON-NLS-1$
	public static final String PHP = "source.php";//$NON-NLS-1$
	public static final String STYLUS = "source.stylus";//$NON-NLS-1$
	/**
	 * The three factories each take a scope string, so one implementation can answer differently
	 * for related scopes.
	 */
	public IContentProcessor getContentProcessor(String scope);
	public IFileStoreIndexingParticipant createIndexingParticipant(String scope);
	public IHyperlinkDetector getHyperlinkDetector(String scope);
	public IParseRootNode createAST(String uri);
	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document,IRange cancelChecker);
}
