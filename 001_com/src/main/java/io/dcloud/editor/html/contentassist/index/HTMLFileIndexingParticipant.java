/*
 * Turns one page into index entries. index first registers a Vue component when the file lives
 * under a components folder. It then parses the page with nested languages off and hands the tree
 * to walk. walk recurses through the nodes and records class and id values and the resources named
 * by link, script and import tags, with resolve turning the written paths into URIs. The component
 * entry is added before parsing, so a parse failure still leaves it in the index.
 */
package io.dcloud.editor.html.contentassist.index;

import com.google.gson.Gson;
import com.prirovio.language.html.VueInstance;

import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.editor.html.parsing.HTMLParser;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.build.BuildContext;
import io.dcloud.parsing.ast.IParseNode;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Indexes a page: its class and id values ("css.class", "css.identifier", valued by the page's
 * project path), the style sheets and scripts it loads ("html.resource.css", "html.resource.js",
 * keyed by their URI), the pages it imports ("html.ux.reference", valued by the page's path), and
 * itself as a component ("html.element") when it is a Vue file in a components folder.
 */
public class HTMLFileIndexingParticipant implements IFileStoreIndexingParticipant {
	/**
	 * Captures the quoted first argument of an $emit call; for example, $emit('change', v) gives
	 * change. Single and double quotes both end the name.
	 */
	private static final Pattern EMIT = Pattern.compile("\\$emit\\(\\s*['\"]([^'\"]+)['\"]");

	@Override
	public void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException {
		HTMLParseState state = new HTMLParseState(context.getContents());
		// Script and style bodies stay text nodes, so only markup is walked.
		state.setParseNestedLanguage(false);
		URI uri = context.getDocument().getURI();
		String path = new File(uri).getPath();
		// Both .vue and .nvue match; the folder test uses the URI path, whose separator is '/'.
		if (path.matches(".*\\.n?vue") && uri.getPath().contains("/components/")) {
			Map<String, Object> component = new HashMap<String, Object>();
			String name = VueInstance.convertComponentName(new File(path).getName().replaceAll("\\.n?vue$", ""));
			List<String> events = new ArrayList<String>();
			// The whole file text is scanned, not just the script, and each match is appended, so
			// an event emitted twice is listed twice.
			for (Matcher m = EMIT.matcher(context.getContents()); m.find();) {
				events.add(m.group(1));
			}
			component.put("name", name);
			component.put("description", "href=\"" + path + "\"");
			component.put("documents", Collections.singletonList(path));
			component.put("events", events);
			// Keyed by the component name and valued by its JSON, the shape HTMLIndexReader reads
			// back as an ElementElement.
			index.addEntry("html.element", name, new Gson().toJson(component), uri.toString());
		}
		try {
			walk(new HTMLParser().parse(state).getRootNode(), uri, index);
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "html", e.getMessage(), e));
		}
	}

	private void walk(IParseNode node, URI uri, Index index) {
		if (node instanceof HTMLElementNode) {
			HTMLElementNode el = (HTMLElementNode) node;
			String doc = uri.toString();
			String rel = index.getRelativeDocumentPath(uri).toString();
			String classes = el.getCSSClass();
			if (classes != null) {
				// Trimming first keeps a leading space from giving an empty first token; the empty
				// check still covers class="", whose split gives one empty string. Example:
				// class=" a  b " gives a and b.
				for (String name : classes.trim().split("\\s+")) {
					if (!name.isEmpty()) {
						index.addEntry("css.class", name, rel, doc);
					}
				}
			}
			if (el.getID() != null && !el.getID().trim().isEmpty()) {
				index.addEntry("css.identifier", el.getID().trim(), rel, doc);
			}
			// Lowercased so LINK and link are treated alike; rel is compared ignoring case as
			// well.
			String name = el.getName() == null ? "" : el.getName().toLowerCase();
			String href = el.getAttributeValue("href");
			String src = el.getAttributeValue("src");
			if ("link".equals(name) && href != null && "stylesheet".equalsIgnoreCase(el.getAttributeValue("rel"))) {
				index.addEntry("html.resource.css", resolve(uri, href, null), rel, doc);
			} else if ("script".equals(name) && src != null) {
				index.addEntry("html.resource.js", resolve(uri, src, null), rel, doc);
			} else if ("import".equals(name) && src != null) {
				String path = uri.getPath();
				// Unlike the other entries, the value is the page's absolute file path, and a src
				// without an extension gets the page's own extension.
				index.addEntry("html.ux.reference", resolve(uri, src, path.substring(path.lastIndexOf('.'))), new File(uri).getPath(), doc);
			}
		}
		// Children of every node are visited, not only of elements, so elements nested under any
		// node are reached.
		for (IParseNode child : node.getChildren()) {
			walk(child, uri, index);
		}
	}

	/** The URI of the path written in the page, given the extension when it has none. */
	private static String resolve(URI page, String path, String ext) {
		// The last segment has no extension when its last dot is at or before the last slash; with
		// neither, both are -1 and the extension is still added. Example: ../comp/btn on page a.ux
		// becomes ../comp/btn.ux.
		if (ext != null && path.lastIndexOf('.') <= path.lastIndexOf('/')) {
			path += ext;
		}
		try {
			// Spaces are escaped because URI.resolve(String) rejects illegal characters with
			// IllegalArgumentException; a path that still fails is returned as written.
			return page.resolve(path.replace(" ", "%20")).toString();
		} catch (IllegalArgumentException e) {
			return path;
		}
	}
}
