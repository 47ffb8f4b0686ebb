/*
 * Answers CSS content-assist queries against a metadata index. getIndex picks the index, which the
 * subclass built by createIndexHelper chooses from project natures and document scope, and each
 * lookup passes that index to a CSSIndexReader. Element, pseudo-class and pseudo-element lists are
 * cached per helper instance after their first successful read, while properties are cached per
 * index. IOExceptions are logged and give an empty or null result. A static initializer loads CSS
 * property usage percentages from a classpath JSON resource, and getRank scales them to integers.
 */
package io.dcloud.editor.css.contentassist;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prirovio.core.utils.IOUtil;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.ObjectUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.css.contentassist.index.CSSIndexReader;
import io.dcloud.editor.css.contentassist.model.ElementElement;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.editor.css.contentassist.model.PseudoClassElement;
import io.dcloud.editor.css.contentassist.model.PseudoElementElement;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSSIndexQueryHelper {
	/**
	 * Property name to usage percentage, filled once by the static initializer and shared by all
	 * helpers.
	 */
	private static Map<String, Double> cssPropertyRanks = new HashMap<String, Double>();

	public Index getIndex() {
		// Default index, used whenever no project-specific choice applies, including when
		// createIndexHelper gets a null project.
		return getIndexManager().getIndex(URI.create("css.metadata:/css"));
	}

	protected static IndexManager getIndexManager() {
		return IndexManager.instance();
	}

	private CSSIndexReader _reader;

	private CSSIndexQueryHelper() {
		_reader = new CSSIndexReader();
	}

	/**
	 * Captures the project and document, and resolves the index again on every getIndex call, so
	 * each query follows the current nature and scope.
	 */
	public static CSSIndexQueryHelper createIndexHelper(final Project pro, final TextDocument doc) {
		return new CSSIndexQueryHelper() {
			public Index getIndex() {
				if (pro != null) {
					// The QuickApp nature takes precedence over every other check.
					if (pro.hasNature("QuickApp")) {
						return getIndexManager().getIndex(URI.create("metadata:/QuickApp.css"));

					}
					// The .nvue index is chosen only when the project lacks the App nature, has
					// UniApp_Vue, and the document name ends in .nvue; otherwise control falls
					// through to the scope checks.
					if (!pro.hasNature("App"))
						if (pro.hasNature("UniApp_Vue") && doc != null && doc.getFileName().endsWith(".nvue")) {
							return getIndexManager().getIndex(URI.create("metadata:/Uni.nvue.css"));
						}
					if (doc != null) {
						// These three scopes map to the QuickApp index even without the QuickApp
						// nature.
						if ("source.nml".equals(doc.getScope())||"source.ux.html".equals(doc.getScope()) || "source.nss".equals(doc.getScope())) {
							return getIndexManager().getIndex(URI.create("metadata:/QuickApp.css"));
						}
						// Other scopes resolve through IndexManager to a scheme name, giving a URI
						// of the form metadata:/<scheme>.css; a null scheme or a null document
						// falls back to the default index.
						String scheme = IndexManager.getScheme(doc.getScope());
						if (scheme != null) {
							return getIndexManager().getIndex(URI.create("metadata:/" + scheme + ".css"));
						}
					}
				}
				return super.getIndex();
			}
		};
	}

	public Map<String, String> getClasses(Index index) {
		return this._reader.getValues(index, "css.class");
	}

	/**
	 * Returns only the color names, which are the map keys; a null index or a missing value map
	 * gives an empty set.
	 */
	public Set<String> getColors(Index index) {
		if (index != null) {
			Map<String, String> colorMap = this._reader.getValues(index, "css.color");
			if (colorMap != null) {
				return colorMap.keySet();
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Returns the first element the reader finds for the name; an empty name, no match, or a read
	 * failure each give null, and a read failure is also logged.
	 */
	public ElementElement getElement(String name) {
		if (StringUtil.isEmpty(name)) {
			return null;
		}

		try {
			List<ElementElement> elements = this._reader.getElements(getIndex(), name);
			if (CollectionsUtil.isEmpty(elements)) {
				return null;
			}

			return elements.get(0);
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}

		return null;
	}

	protected List<ElementElement> elementElementList = null;

	public List<ElementElement> getElements() {
		try {
			// The list from the first successful read is reused for this helper's lifetime,
			// whatever index getIndex resolves later; a failed read leaves the field null, so the
			// next call tries again.
			if (this.elementElementList != null) {
				return this.elementElementList;
			}
			this.elementElementList = this._reader.getElements(getIndex());
			return this.elementElementList;
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}

		return Collections.emptyList();
	}

	public Map<String, String> getIDs(Index index) {
		return this._reader.getValues(index, "css.identifier");
	}

	/**
	 * Keyed by index, so a helper whose getIndex result changes between calls keeps a separate
	 * property list for each index.
	 */
	protected Map<Index, List<PropertyElement>> propertyElementList = new HashMap<Index, List<PropertyElement>>();

	public List<PropertyElement> getProperties() {
		try {
			if (this.propertyElementList.containsKey(getIndex())) {
				return this.propertyElementList.get(getIndex());
			}

			// A null result from the reader is also stored, and later calls return it, because
			// containsKey is then true.
			List<PropertyElement> result = this._reader.getProperties(getIndex());
			this.propertyElementList.put(getIndex(), result);
			return result;
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}

		return Collections.emptyList();
	}

	public PropertyElement getProperty(String name) {
		if (StringUtil.isEmpty(name)) {
			return null;
		}

		try {
			List<PropertyElement> properties = this._reader.getProperties(getIndex(), name);
			if (CollectionsUtil.isEmpty(properties)) {
				return null;
			}

			return properties.get(0);
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}

		return null;
	}

	/**
	 * Not cached here; the call goes straight to the reader.
	 */
	public List<PropertyElement> getSubProperties(PropertyElement parentProperty) {
		return this._reader.getSubProperties(parentProperty);
	}

	protected List<PseudoClassElement> pseudoClassElementList = null;

	public List<PseudoClassElement> getPseudoClasses() {
		try {
			if (this.pseudoClassElementList != null) {
				return this.pseudoClassElementList;
			}

			this.pseudoClassElementList = this._reader.getPseudoClasses(getIndex());
			return this.pseudoClassElementList;
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}

		return Collections.emptyList();
	}

	/**
	 * Linear scan of the cached list that returns the first pseudo-class whose name matches by
	 * ObjectUtil.areEqual, or null when none matches.
	 */
	public PseudoClassElement getPseudoClass(String name) {
		PseudoClassElement pce = null;
		Iterator<PseudoClassElement> classes = getPseudoClasses().iterator();

		while (classes.hasNext()) {
			PseudoClassElement current = classes.next();

			if (ObjectUtil.areEqual(name, current.getName())) {
				pce = current;
				break;
			}
		}

		return pce;
	}

	protected List<PseudoElementElement> pseudoElementElementList = null;
	static {
		try {
			ClassLoader loader = CSSIndexQueryHelper.class.getClassLoader();
			InputStream stream = loader.getResourceAsStream("css/cssproperties_rank.json");
			// When the resource is absent the rank map stays empty, so getRank returns -1 for
			// every name.
			if (stream != null) {
				String contents = IOUtil.read(stream);
				Gson gson = new Gson();
				// Gson parses the text into a raw List of Maps with numbers held as Double values;
				// the rank is read through toString, so a numeric string also parses.
				List<?> datas = gson.fromJson(contents, List.class);

				if (CollectionsUtil.isNotEmpty(datas)) {
					for (Iterator<?> iterator = datas.iterator(); iterator.hasNext();) {
						// A malformed percentage skips only that entry, and later entries still
						// load.
						try {
							Object data = iterator.next();
							if (data instanceof Map<?, ?>) {
								Map<?, ?> dataP = (Map<?, ?>) data;
								String propertyName = String.valueOf(dataP.get("property_name"));
								double rank = Double.valueOf(dataP.get("day_percentage").toString());

								// A repeated property name overwrites the earlier rank.
								cssPropertyRanks.put(propertyName, rank);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	public List<PseudoElementElement> getPseudoElements() {
		try {
			if (this.pseudoElementElementList != null) {
				return this.pseudoElementElementList;
			}

			this.pseudoElementElementList = this._reader.getPseudoElements(getIndex());
			return this.pseudoElementElementList;
		} catch (IOException e) {
			IdeLog.logError(null, e);
		}

		return Collections.emptyList();
	}

	/**
	 * Uses the same first-match scan as getPseudoClass, over the cached pseudo-elements.
	 */
	public PseudoElementElement getPseudoElement(String name) {
		PseudoElementElement pee = null;
		Iterator<PseudoElementElement> elements = getPseudoElements().iterator();

		while (elements.hasNext()) {
			PseudoElementElement current = elements.next();

			if (ObjectUtil.areEqual(name, current.getName())) {
				pee = current;
				break;
			}
		}

		return pee;
	}

	public Map<String, Set<String>> getCSSReferences(Index index) {
		return this._reader.getSetValues(index, "html.resource.css");
	}

	/**
	 * get the properties for css media query rules
	 */
	public List<PropertyElement> getMediaQueryProperties() {
		// Builds a fresh list of three name-only properties on each call, independent of the
		// index.
		List<PropertyElement> properties = new ArrayList<PropertyElement>();

		PropertyElement pElement = new PropertyElement();
		pElement.setName("min-device-width");
		properties.add(pElement);

		pElement = new PropertyElement();
		pElement.setName("max-device-width");
		properties.add(pElement);

		pElement = new PropertyElement();
		pElement.setName("device-width");
		properties.add(pElement);

		return properties;
	}

	/**
	 * Scales the stored percentage by 100 and truncates, so 0.125 gives 12 and 0.009 gives 0; a
	 * name that was not loaded returns -1.
	 */
	public int getRank(String propName) {
		if (cssPropertyRanks.containsKey(propName))
			return (int) (100 * cssPropertyRanks.get(propName));
		return -1;
	}
}
