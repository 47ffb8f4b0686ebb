package io.dcloud.editor.html.contentassist;

import com.prirovio.core.index.IIndexQueryHelper;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.html.VueTagProvider;

import io.dcloud.editor.common.index.IReferIndexQueryHelper;
import io.dcloud.editor.html.HTMLMetadataLoader;
import io.dcloud.editor.html.contentassist.index.HTMLIndexReader;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.html.contentassist.model.EventElement;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Queries the HTML metadata (plus the Vue tags in Vue documents and projects) and the HTML entries
 * of a project index.
 */
public class HTMLIndexQueryHelper implements IReferIndexQueryHelper, IIndexQueryHelper {
	private final List<Index> metadata = new ArrayList<Index>();

	private HTMLIndexQueryHelper() {
	}

	/** A helper for the document of the project; either may be null. */
	public static HTMLIndexQueryHelper createIndexHelper(Project project, TextDocument doc) {
		HTMLIndexQueryHelper helper = new HTMLIndexQueryHelper();
		helper.metadata.add(IndexManager.instance().getIndex(HTMLMetadataLoader.INDEX));
		if ((doc != null && (doc.isVue() || doc.getFileName().endsWith(".nvue")))
				|| (project != null && (project.hasLibrary("vue.2.x") || project.hasLibrary("vue.3.x")))) {
			helper.metadata.add(IndexManager.instance().getIndex(VueTagProvider.INDEX));
		}
		return helper;
	}

	private <T> List<T> read(String category, String key, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Index index : metadata) {
			result.addAll(HTMLIndexReader.read(index, category, key, type));
		}
		return result;
	}

	/** The elements of the metadata. */
	public List<ElementElement> getElements() {
		return read("html.element", null, ElementElement.class);
	}

	/** The components indexed in the project. */
	public List<ElementElement> getElements(Index index) {
		return new HTMLIndexReader().getElements(index, null);
	}

	/** The element of the metadata with the name, or null. */
	public ElementElement getElement(String tag) {
		List<ElementElement> list = read("html.element", tag, ElementElement.class);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The component of the project with the name, or null. */
	public ElementElement getElement(Index index, String tagName) {
		List<ElementElement> list = new HTMLIndexReader().getElements(index, tagName);
		return list.isEmpty() ? null : list.get(0);
	}

	/** All the attributes of the metadata. */
	public List<AttributeElement> getAttributes() {
		return read("html.attribute", null, AttributeElement.class);
	}

	/** The attributes of the element and the global ones. */
	public List<AttributeElement> getAttributes(ElementElement el) {
		List<AttributeElement> result = new ArrayList<AttributeElement>();
		for (AttributeElement attr : getAttributes()) {
			if (attr.getElement().isEmpty() || (el != null && attr.getElement().equals(el.getName()))) {
				result.add(attr);
			}
		}
		return result;
	}

	/** All the attributes of this name. */
	public List<AttributeElement> getAttribute(String attrName) {
		return read("html.attribute", attrName, AttributeElement.class);
	}

	/** The attribute of the element, else the global attribute of this name, else null. */
	public AttributeElement getAttribute(String tag, String attrName) {
		AttributeElement global = null;
		for (AttributeElement attr : getAttribute(attrName)) {
			if (attr.getElement().equals(tag)) {
				return attr;
			}
			global = attr.getElement().isEmpty() ? attr : global;
		}
		return global;
	}

	/** The events of the metadata. */
	public List<EventElement> getEvents() {
		return read("html.event", null, EventElement.class);
	}

	/** Class to the project paths of the files using it. */
	public Map<String, Set<String>> getClassList(Index index) {
		return HTMLIndexReader.getSetValues(index, "css.class");
	}

	/** Id to the project paths of the files using it. */
	public Map<String, Set<String>> getIDList(Index index) {
		return HTMLIndexReader.getSetValues(index, "css.identifier");
	}

	@Override
	public Map<String, Set<String>> getJSReferences(Index index) {
		return HTMLIndexReader.getSetValues(index, "html.resource.js");
	}

	/** Style sheet URI to the project paths of the pages linking it. */
	public Map<String, Set<String>> getCSSReferences(Index index) {
		return HTMLIndexReader.getSetValues(index, "html.resource.css");
	}

	/** Page file URI to the absolute paths of the pages that import it. */
	public Map<String, Set<String>> getUxPageReferences(Index index) {
		return HTMLIndexReader.getSetValues(index, "html.ux.reference");
	}

	@Override
	public Map<String, Set<String>> getJSReferences(Project project) {
		return getJSReferences(project.getIndex());
	}

	@Override
	public Map<String, Set<String>> getCSSReferences(Project project) {
		return getCSSReferences(project.getIndex());
	}

	/** The project paths of the pages loading the script or style sheet. */
	@Override
	public Set<String> getFileReference(Project project, String path) {
		String uri = new File(path).toURI().toString();
		Set<String> result = new HashSet<String>();
		for (Map<String, Set<String>> refs : new Map[] { getJSReferences(project), getCSSReferences(project) }) {
			if (refs.containsKey(uri)) {
				result.addAll(refs.get(uri));
			}
		}
		return result;
	}

	/** The color names offered as values. */
	public String[] getColorAttributeValueList() {
		return new String[] { "black", "silver", "gray", "white", "maroon", "red", "purple", "fuchsia", "green", "lime", "olive",
				"yellow", "navy", "blue", "teal", "aqua", "orange" };
	}

	/** The font names offered as values. */
	public String[] getFontAttributeValueList() {
		return new String[] { "Arial", "Helvetica", "Times New Roman", "Courier New", "Microsoft YaHei", "sans-serif", "serif",
				"monospace" };
	}

	/** Extensions of style sheets. */
	public String[] getCSSUriExtendValueList() {
		return new String[] { "css" };
	}

	/** Extensions of scripts. */
	public String[] getJSUriExtendValueList() {
		return new String[] { "js" };
	}

	/** Extensions of images. */
	public String[] getImageExtendValueList() {
		return new String[] { "png", "jpg", "jpeg", "gif", "bmp", "svg", "webp", "ico" };
	}

	/** Extensions of audio and video files. */
	public String[] getMultiMediaExtendValueList() {
		return new String[] { "mp3", "mp4", "wav", "ogg", "webm" };
	}
}
