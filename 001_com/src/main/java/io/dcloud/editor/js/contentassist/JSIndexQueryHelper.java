package io.dcloud.editor.js.contentassist;

import com.prirovio.language.Completion;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.index.JSIndexCacher;
import io.dcloud.editor.js.contentassist.index.JSIndexReader;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Answers JavaScript queries from the core metadata index of the project's nature and from a
 * project index. Globals are the members of the type "Window".
 */
public class JSIndexQueryHelper {
	private static final int BIG_PROJECT_FILES = 1000;
	private static ICompletionProposal[] metadataCompletions;

	private final Index metadata;
	private final JSIndexReader reader = new JSIndexReader();

	private JSIndexQueryHelper(Index metadata) {
		this.metadata = metadata;
	}

	/**
	 * A helper over the metadata index that the project's nature selects ("metadata:/js" without
	 * a project).
	 */
	public static JSIndexQueryHelper createIndexHelper(Project project, TextDocument doc) {
		String uri = project == null ? "metadata:/js" : project.getFullCompletionScopes();
		return new JSIndexQueryHelper(IndexManager.instance().getIndex(URI.create(uri)));
	}

	/**
	 * One proposal per type and member of the "metadata:/js" index, built once.
	 */
	public static synchronized ICompletionProposal[] getAllCachedMetadataCompletions() {
		if (metadataCompletions == null || metadataCompletions.length == 0) {
			Set<ICompletionProposal> result = new LinkedHashSet<>();
			for (TypeElement type : createIndexHelper(null, null).getTypes()) {
				result.add(create(Completion.Type.CLASS, type.getName(), type.getDescription(), null));
				for (PropertyElement p : type.getProperties()) {
					result.add(create(p));
				}
			}
			metadataCompletions = result.toArray(new ICompletionProposal[0]);
		}
		return metadataCompletions;
	}

	public Collection<PropertyElement> getCoreGlobals(Project project, String uri) {
		return members(Collections.singletonList(metadata), "Window", null, null);
	}

	/**
	 * The globals of the project index.
	 */
	public Collection<PropertyElement> getGlobals(Index index, Project project, String uri) {
		return members(Collections.singletonList(index), "Window", null, null);
	}

	/**
	 * The core and project globals with the name.
	 */
	public Collection<PropertyElement> getGlobals(Index index, Project project, String fileName, String name) {
		return getTypeMembers(index, "Window", name);
	}

	/**
	 * The members with the name of the type, in the core metadata and the project index; the
	 * globals with the name when the type has none (as when it is the type of the name itself).
	 */
	public Collection<PropertyElement> getGlobals(Index index, Project project, String fileName, String typeName, String name) {
		Collection<PropertyElement> members = getTypeMembers(index, typeName, name);
		return members.isEmpty() ? getGlobals(index, project, fileName, name) : members;
	}

	/**
	 * The globals with the name that the file defines.
	 */
	public Collection<PropertyElement> getFileGlobals(Index index, Project project, URI uri, String name) {
		return members(Collections.singletonList(index), "Window", name, Collections.singleton(uri.toString()));
	}

	/**
	 * The members of the type and its supertypes, in the core metadata and the project index.
	 */
	public Collection<PropertyElement> getTypeMembers(Index index, String typeName) {
		return members(indexes(index), typeName, null, null);
	}

	/**
	 * The members with the name of the type, which is queried as completion queries it (an
	 * instance of Array&lt;Number&gt; under Array).
	 */
	public Collection<PropertyElement> getTypeMembers(Index index, String typeName, String memberName) {
		return members(indexes(index), typeName != null ? JSAssistNodeTypeInferrer.getQueryTypeName(typeName) : null, memberName, null);
	}

	public Collection<PropertyElement> getTypeProperties(Index index, String typeName) {
		return getTypeMembers(index, typeName);
	}

	/**
	 * The core metadata types.
	 */
	public List<TypeElement> getTypes() {
		return reader.getTypes(metadata, null, null);
	}

	/**
	 * The types of the project index.
	 */
	public List<TypeElement> getTypes(Index index) {
		return reader.getTypes(index, null, null);
	}

	/**
	 * The types that one file gave the index.
	 */
	public List<TypeElement> getTypes(Index index, URI uri) {
		return reader.getTypes(index, null, Collections.singleton(uri.toString()));
	}

	/**
	 * The "el" selectors of the Vue instances that the file creates.
	 */
	public Collection<String> getVueInstances(Index index, URI uri) {
		return reader.getKeys(index, JSIndexReader.VUE_INSTANCE, uri.toString());
	}

	/**
	 * The names of the Vue components that the file registers.
	 */
	public Collection<String> getVueComponents(Index index, URI uri) {
		return reader.getKeys(index, JSIndexReader.VUE_COMPONENT, uri.toString());
	}

	public boolean isBigProject(Index index) {
		return index != null && index.getDocuments(JSIndexCacher.TYPE).size() > BIG_PROJECT_FILES;
	}

	/**
	 * Proposals for the members of all types indexed from the given locations.
	 */
	public Collection<ICompletionProposal> getAllCacheProposals(Index index, Set<String> locations) {
		Set<ICompletionProposal> result = new LinkedHashSet<>();
		for (TypeElement type : reader.getTypes(index, null, locations)) {
			for (PropertyElement p : type.getProperties()) {
				result.add(create(p));
			}
		}
		return result;
	}

	/**
	 * Proposals for the members of all types of the index; those of library files only when asked.
	 */
	public Collection<ICompletionProposal> getAllCacheProposals(Index index, boolean withLibraries) {
		Set<String> locations = new HashSet<>();
		if (index != null) {
			for (String location : index.getDocuments(JSIndexCacher.TYPE)) {
				if (withLibraries || !location.endsWith(".sdocml")) {
					locations.add(location);
				}
			}
		}
		return getAllCacheProposals(index, locations);
	}

	private List<Index> indexes(Index index) {
		List<Index> list = new ArrayList<>();
		list.add(metadata);
		if (index != null && index != metadata) {
			list.add(index);
		}
		return list;
	}

	private List<PropertyElement> members(List<Index> indexes, String typeName, String name, Set<String> locations) {
		List<PropertyElement> result = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		List<String> queue = new ArrayList<>(Collections.singletonList(typeName));
		for (int i = 0; i < queue.size(); i++) {
			if (!seen.add(queue.get(i))) {
				continue;
			}
			for (Index index : indexes) {
				for (TypeElement type : reader.getTypes(index, queue.get(i), locations)) {
					for (PropertyElement p : type.getProperties()) {
						if (name == null || name.equals(p.getName())) {
							result.add(p);
						}
					}
					queue.addAll(type.getParentTypes());
				}
			}
		}
		return result;
	}

	private static Completion create(PropertyElement p) {
		Completion.Type type = p instanceof FunctionElement ? Completion.Type.FUNCTION : Completion.Type.ATTRIBUTE;
		return create(type, p.getName(), p.getDescription(), p.getSource());
	}

	private static Completion create(Completion.Type type, String name, String description, String source) {
		Completion c = Completion.create(type, name, description, source, -1, 0);
		c.scope = "source.js";
		return c;
	}
}
