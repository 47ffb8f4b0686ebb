/*
 * Base for the JavaScript completion strategies. init and setIndexHelper store the document,
 * project and index helper and pass them to each strategy from getDependStrategies. compute hands
 * doCompute a fresh list to fill. The helpers build Completion proposals from model elements. They
 * also walk a type's supertype chain in the index, both for member lists and for details of the
 * called function.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Completion;
import com.prirovio.language.JSCompletionInfo;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.core.IFilter;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSDeclarationNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ast.IParseNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Base of the JavaScript completion strategies: holds the request, builds proposals from model
 * elements and looks up the members of types in the index.
 */
public abstract class CommonStrategy implements IStrategy {

	/**
	 * Set through setIndexHelper; the index lookups below dereference it, so it must be set before
	 * compute.
	 */
	protected JSIndexQueryHelper indexHelper;
	/** Leaves out names starting with "_", which the metadata keeps for internal use. */
	protected IFilter<PropertyElement> isVisibleFilter = new IFilter<PropertyElement>() {
		@Override
		public boolean include(PropertyElement p) {
			return p.getName() != null && !p.getName().startsWith("_");
		}
	};
	private TextDocument document;
	private Project project;

	@Override
	public void init(Options option, TextDocument doc, Project project) {
		this.document = doc;
		this.project = project;
		// Each dependent strategy gets the same options, document and project.
		for (IStrategy strategy : getDependStrategies()) {
			strategy.init(option, doc, project);
		}
	}

	@Override
	public void setIndexHelper(JSIndexQueryHelper helper) {
		this.indexHelper = helper;
		for (IStrategy strategy : getDependStrategies()) {
			strategy.setIndexHelper(helper);
		}
	}

	/**
	 * The strategies that this one calls; they receive its request and index helper.
	 */
	public IStrategy[] getDependStrategies() {
		// init and setIndexHelper each call this, so only instances kept across calls receive both
		// the request and the helper; a new array is returned each time.
		return new IStrategy[0];
	}

	@Override
	public Collection<ICompletionProposal> compute(LocationInfo location, int offset) {
		List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		// Subclasses add to the list they are given; they cannot replace it.
		doCompute(result, location, offset);
		return result;
	}

	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset) {
		return new ArrayList<HashMap<String, Object>>();
	}

	protected abstract void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset);

	protected TextDocument getDocument() {
		return document;
	}

	protected Project getProject() {
		return project;
	}

	protected URI getURI() {
		return document.getURI();
	}

	protected Index getIndex() {
		return project.getIndex();
	}

	protected Completion createCompletion(PropertyElement p) {
		// Relevance 0.
		return createCompletion(p, 0);
	}

	/**
	 * A proposal for a property or function, with its documentation as proposal info.
	 */
	protected Completion createCompletion(PropertyElement p, int relevance) {
		// Functions become FUNCTION proposals shown with "()"; any other property is an ATTRIBUTE.
		Completion.Type type = p instanceof FunctionElement ? Completion.Type.FUNCTION : Completion.Type.ATTRIBUTE;
		Completion c = createCompletion(getDisplayName(p), p.getDescription(), p.getSource(), type, relevance);
		c.info = new JSCompletionInfo(p);
		return c;
	}

	protected Completion createCompletion(String name, String desc, String source, Completion.Type type, int relevance) {
		return Completion.create(type, name, desc, source, -1, relevance);
	}

	/**
	 * The proposal text: functions get "()".
	 */
	protected String getDisplayName(PropertyElement p) {
		return p instanceof FunctionElement ? p.getName() + "()" : p.getName();
	}

	/**
	 * The type followed by its supertypes, as the index describes them.
	 */
	protected List<String> getParentTypes(String typeName, Index index) {
		List<String> result = new ArrayList<String>();
		// Types from the helper's own set and from the project index are searched together, the
		// helper's first.
		List<TypeElement> all = new ArrayList<TypeElement>(indexHelper.getTypes());
		all.addAll(indexHelper.getTypes(index));
		// Only the first parent of each type is followed. The contains check stops a cycle: with A
		// extending B and B extending A, the result is [A, B].
		for (String name = typeName; name != null && !result.contains(name);) {
			result.add(name);
			String next = null;
			for (TypeElement type : all) {
				// Names are matched in query form, while the result keeps each name as given or as
				// listed as a parent.
				if (JSAssistNodeTypeInferrer.getQueryTypeName(name).equals(type.getName()) && !type.getParentTypes().isEmpty()) {
					next = type.getParentTypes().get(0);
					break;
				}
			}
			name = next;
		}
		return result;
	}

	/**
	 * Offers the members exported by an import declaration or "require" declaration, leaving
	 * out the given names.
	 */
	protected void addPropertyFromImport(JSScope scope, Project project, TextDocument doc, int offset, IParseNode importNode, Collection<ICompletionProposal> result, List<String> names) {
		// For a declaration node its second child is inferred; any other node is inferred as it
		// is.
		IParseNode typed = importNode instanceof JSDeclarationNode ? importNode.getChild(1) : importNode;
		for (TypeElement type : new JSAssistNodeTypeInferrer(scope, project, doc, indexHelper).getTypes(typed)) {
			for (PropertyElement p : indexHelper.getTypeMembers(getIndex(), type.getName())) {
				// Members named in names are skipped, by exact name.
				if (!names.contains(p.getName())) {
					result.add(createCompletion(p));
				}
			}
		}
	}

	/**
	 * Adds the members of a type and its supertypes; supertypes already in filter are skipped.
	 */
	protected void addTypePropertiesByIndex(Collection<ICompletionProposal> result, String typeName, int offset, int relevance, Set<String> filter) {
		for (String type : getParentTypes(typeName, getIndex())) {
			// The given type is always listed; a supertype is skipped once the shared filter holds
			// it. If A and B both extend Object and share one filter, Object's members come with A
			// only.
			if (!type.equals(typeName) && !filter.add(type)) {
				continue;
			}
			// Members are looked up by the query form of each type name.
			for (PropertyElement p : indexHelper.getTypeMembers(getIndex(), JSAssistNodeTypeInferrer.getQueryTypeName(type))) {
				result.add(createCompletion(p, relevance));
			}
		}
	}

	/**
	 * Function details of the called member, found on a type or its supertypes.
	 */
	protected List<HashMap<String, Object>> findTypePropertiesByIndex(String typeName, int offset, LocationInfo location, Set<String> filter) {
		List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		// Details need a property access at the location; without one the list is empty.
		JSGetPropertyNode node = ParseUtil.getGetPropertyNode(location.activeNode, location.statement);
		if (node == null) {
			return result;
		}
		String method = node.getRightHandSide().getText();
		for (String type : getParentTypes(typeName, getIndex())) {
			// Types are searched from the given one up its chain, by the called member's name.
			for (PropertyElement p : indexHelper.getTypeMembers(getIndex(), type, method)) {
				if (p instanceof FunctionElement) {
					List<String> params = new ArrayList<String>();
					for (ParameterElement param : ((FunctionElement) p).getParameters()) {
						// Each parameter is packed as name~~~types~~~description, with the types
						// in their string form.
						params.add(param.getName() + "~~~" + param.getTypes() + "~~~" + param.getDescription());
					}
					HashMap<String, Object> info = new HashMap<String, Object>();
					info.put("methodName", method);
					info.put("parametersInfo", params);
					info.put("returnTypes", ((FunctionElement) p).getReturnTypeNames().toString());
					// initOffset is the inclusive end offset of the property access.
					info.put("initOffset", node.getEndingOffset());
					info.put("isCustom", false);
					result.add(info);
					// The first function found wins: a member on a lower type hides the versions
					// above it, and later matches are ignored.
					return result;
				}
			}
		}
		return result;
	}
}
