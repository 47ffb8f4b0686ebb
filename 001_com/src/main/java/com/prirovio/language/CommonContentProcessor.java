/*
 * Base for editor content processors: it keeps the document and project given by init, gives a
 * JFace view of the document that gets a partitioner from an overridable provider when it has
 * none, and sends special-value completion to handlers looked up by type name. The handler table
 * is static and filled once when the class loads, so every processor instance shares the same
 * handler objects. computeSpecialProposals sets up the chosen handler again on each call before
 * asking it for proposals.
 */
package com.prirovio.language;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.editor.common.extensions.ISpecialListHandler;
import io.dcloud.editor.html.ext.AttrSpecialListHandler;
import io.dcloud.editor.html.ext.AttrValueSpecialListHandler;
import io.dcloud.editor.html.ext.CSSPropertySpecialListHandler;
import io.dcloud.editor.html.ext.CSSPropertyValueSpecialListHandler;
import io.dcloud.editor.html.ext.CSSSpecialListHandler;
import io.dcloud.editor.html.ext.CSSURISpecialListHandler;
import io.dcloud.editor.html.ext.CharsetSpecialListHandler;
import io.dcloud.editor.html.ext.ClassSpecialListHandler;
import io.dcloud.editor.html.ext.ClientDBActionSpecialListHandler;
import io.dcloud.editor.html.ext.CloudFunctionSpecialListHandler;
import io.dcloud.editor.html.ext.ColorSpecialListHandler;
import io.dcloud.editor.html.ext.DBCollectionSpecialListHandler;
import io.dcloud.editor.html.ext.DBFieldOrderBySpecialListHandler;
import io.dcloud.editor.html.ext.DBFieldSpecialListHandler;
import io.dcloud.editor.html.ext.EventSpecialListHandler;
import io.dcloud.editor.html.ext.FontSpecialListHandler;
import io.dcloud.editor.html.ext.HTMLPropertiesValueSpecialListHandler;
import io.dcloud.editor.html.ext.HTMLSpecialListHandler;
import io.dcloud.editor.html.ext.HTMLStyleObjectSpecialListHandler;
import io.dcloud.editor.html.ext.IDSpecialListHandler;
import io.dcloud.editor.html.ext.ImageURISpecialListHandler;
import io.dcloud.editor.html.ext.JQLSpecialListHandler;
import io.dcloud.editor.html.ext.JSURISpecialListHandler;
import io.dcloud.editor.html.ext.LengthSpecialListHandler;
import io.dcloud.editor.html.ext.ModuleURISpecialListHandler;
import io.dcloud.editor.html.ext.MultimediaSpecialListHandler;
import io.dcloud.editor.html.ext.PageURISpecialListHandler;
import io.dcloud.editor.html.ext.ParentFieldSpecialListHandler;
import io.dcloud.editor.html.ext.SchemaFieldSpecialListHandler;
import io.dcloud.editor.html.ext.SqlSpecialListHandler;
import io.dcloud.editor.html.ext.TagSpecialListHandler;
import io.dcloud.editor.html.ext.TimeSpecialListHandler;
import io.dcloud.editor.html.ext.URLSpecialListHandler;
import io.dcloud.editor.html.ext.ValidateFunctionSpecialListHandlder;
import io.dcloud.editor.html.ext.VueDataSpecialListHandler;
import io.dcloud.editor.html.ext.VueEventSpecialListHandler;
import io.dcloud.editor.html.ext.VuexMutationMethodsSpecialListHandler;
import io.dcloud.editor.js.contentassist.ext.ModuleSpecialListHandler;
import io.dcloud.editor.js.contentassist.ext.TypeSpecialListHandler;

import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.css.htmlext.IAttrName;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Left abstract so subclasses supply the remaining IContentProcessor methods, such as completion
 * and hover, as CommonLspContentProcessor does.
 */
public abstract class CommonContentProcessor implements IContentProcessor {

	/**
	 * Set by init and passed to special-list handlers through getProject.
	 */
	protected Project fProject;
	protected TextDocument fDocument;
	/**
	 * Keyed by the type name a caller passes to computeSpecialProposals; each value is a single
	 * handler instance shared by every processor and every call.
	 */
	public static final Map<String, ISpecialListHandler> SPEC_MAPS = new HashMap<String, ISpecialListHandler>();
	static {
		// Runs when the class is first loaded, so the table is filled before any instance method
		// can read it.
		initSpecialListHandler();
	}

	public static void initSpecialListHandler() {
		try {
			// Returns at once when any entry exists, so a later call neither creates new handlers
			// nor replaces the ones already stored.
			if (!SPEC_MAPS.isEmpty()) {
				return;
			}
			SPEC_MAPS.put("ClassString", new ClassSpecialListHandler());
			SPEC_MAPS.put("TypeString", new TypeSpecialListHandler());
			SPEC_MAPS.put("CSSString", new CSSSpecialListHandler());
			SPEC_MAPS.put("HTMLString", new HTMLSpecialListHandler());
			SPEC_MAPS.put("EventString", new EventSpecialListHandler());
			SPEC_MAPS.put("SqlString", new SqlSpecialListHandler());
			SPEC_MAPS.put("TimeString", new TimeSpecialListHandler());
			SPEC_MAPS.put("LengthString", new LengthSpecialListHandler());
			SPEC_MAPS.put("TagString", new TagSpecialListHandler());
			SPEC_MAPS.put("FontString", new FontSpecialListHandler());
			SPEC_MAPS.put("ColorString", new ColorSpecialListHandler());
			SPEC_MAPS.put("HTMLElement.properties", new HTMLPropertiesValueSpecialListHandler());
			// Both spellings are registered so a lookup succeeds whichever case the type name
			// uses; each key gets its own instance.
			SPEC_MAPS.put("HTMLStyleObject.string", new HTMLStyleObjectSpecialListHandler());
			SPEC_MAPS.put("HTMLStyleObject.String", new HTMLStyleObjectSpecialListHandler());
			SPEC_MAPS.put("IDString", new IDSpecialListHandler());
			SPEC_MAPS.put("CharsetString", new CharsetSpecialListHandler());
			// Two keys lead to the same handler class, each with its own instance, so both names
			// give the same kind of proposals; URIString and HTMLURIString below work the same
			// way.
			SPEC_MAPS.put("ValueString", new AttrValueSpecialListHandler());
			SPEC_MAPS.put("AttrValueString", new AttrValueSpecialListHandler());
			SPEC_MAPS.put("AttrString", new AttrSpecialListHandler());
			SPEC_MAPS.put("cssPropertyValueString", new CSSPropertyValueSpecialListHandler());
			SPEC_MAPS.put("cssPropertyString", new CSSPropertySpecialListHandler());
			SPEC_MAPS.put("MultimediaString", new MultimediaSpecialListHandler());
			SPEC_MAPS.put("CSSURIString", new CSSURISpecialListHandler());
			SPEC_MAPS.put("JSURIString", new JSURISpecialListHandler());
			SPEC_MAPS.put("URIString", new URLSpecialListHandler());
			SPEC_MAPS.put("HTMLURIString", new URLSpecialListHandler());
			// The page-URI handler gets two arguments for this key and one for NPageURIString, so
			// the two keys are configured differently.
			SPEC_MAPS.put("PageURIString", new PageURISpecialListHandler("vue", "nvue"));
			SPEC_MAPS.put("NPageURIString", new PageURISpecialListHandler("nvue"));
			SPEC_MAPS.put("VueDataString", new VueDataSpecialListHandler());
			SPEC_MAPS.put("VueEventString", new VueEventSpecialListHandler());
			SPEC_MAPS.put("VuexMutationMethods", new VuexMutationMethodsSpecialListHandler());
			SPEC_MAPS.put("ModuleURIString", new ModuleURISpecialListHandler());
			SPEC_MAPS.put("ImageURIString", new ImageURISpecialListHandler());
			// js 模块路径
			SPEC_MAPS.put("ModuleString", new ModuleSpecialListHandler());
			SPEC_MAPS.put("CloudFunctions", new CloudFunctionSpecialListHandler());
			SPEC_MAPS.put("ClientDBActionString", new ClientDBActionSpecialListHandler());
			SPEC_MAPS.put("SchemaField", new SchemaFieldSpecialListHandler());
			SPEC_MAPS.put("DBCollectionString", new DBCollectionSpecialListHandler());
			SPEC_MAPS.put("DBFieldString", new DBFieldSpecialListHandler());
			SPEC_MAPS.put("JQLString", new JQLSpecialListHandler());
			SPEC_MAPS.put("ValidateFunctionString", new ValidateFunctionSpecialListHandlder());
			SPEC_MAPS.put("DBFieldOrderByString", new DBFieldOrderBySpecialListHandler());
			SPEC_MAPS.put("ParentField", new ParentFieldSpecialListHandler());
			IdeLog.logInfo(null, "特殊列表扩展点加载完成...");
		} catch (Exception e) {
			IdeLog.logError(null, e);
		}
	}

	/**
	 * Must run before getDocument, getProject, getJFaceDocument or computeSpecialProposals are
	 * used; until then both fields are null.
	 */
	@Override
	public void init(TextDocument document, Project fProject) {
		this.fDocument = document;
		this.fProject = fProject;
	}

	@Override
	public Help openHelp(TextDocument doc, int offset, Project project) {
		return null;
	}

	protected TextDocument getDocument() {
		return fDocument;
	}

	/**
	 * 获取 JFace 文档, 给依赖JFace api的代码使用；尚无分区器时用 {@link #getDocumentProvider()} 连接
	 * 
	 * @return
	 */
	public IDocument getJFaceDocument() {
		IDocument document = this.getDocument().asJFaceDocument();
		// A partitioner is attached only when the document has none, so repeated calls keep the
		// existing one rather than connecting again.
		if (document.getDocumentPartitioner() == null) {
			IDocumentProvider provider = getDocumentProvider();
			if (provider != null) {
				provider.connect(document);
			}
		}
		return document;
	}

	/**
	 * 如果有一些自定义的 {@link IDocumentProvider}，请重写这个方法
	 * 
	 * @return
	 */
	protected IDocumentProvider getDocumentProvider() {
		// Null means getJFaceDocument returns the document without attaching a partitioner.
		return null;
	}

	protected Project getProject() {
		return fProject;
	}

	/**
	 * Adds the proposals of the special list handler of the type: tells it where the value is and
	 * which attribute holds it, initialises it, lets it compute, and returns the range it narrowed
	 * the replacement to (else the given one).
	 */
	protected IRange computeSpecialProposals(String type, SpecialValueLocationType location, String attrName, int offset,
			IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML) {
		// Example: type "ColorString" selects the ColorSpecialListHandler; a type with no entry
		// returns replaceRange at once and leaves result unchanged.
		ISpecialListHandler handler = SPEC_MAPS.get(type);
		if (handler == null) {
			return replaceRange;
		}
		// The setters run on every call, so each call replaces the location and attribute name the
		// shared handler kept from the previous call.
		if (handler instanceof ISpecialValueListLocationType) {
			((ISpecialValueListLocationType) handler).setLocationType(location);
		}
		if (handler instanceof IAttrName) {
			((IAttrName) handler).setAttrName(attrName);
		}
		// init must come before the compute step so the handler works on this processor's document
		// and project, not those of the last caller.
		handler.init(getDocument(), getProject());
		// Proposals go into the caller's result set, so an equal proposal that is already present
		// is not added twice.
		handler.doComputeSpecialProposals(offset, replaceRange, result, isHTML);
		// The handler may report a narrower range to replace; when it reports none, the caller's
		// range is returned unchanged.
		return handler.getReplaceRange() != null ? handler.getReplaceRange() : replaceRange;
	}

}
