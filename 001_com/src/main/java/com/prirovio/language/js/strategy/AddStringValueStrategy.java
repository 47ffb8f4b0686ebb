/*
 * Completes inside a JavaScript string. It first infers which types the active node may have. For
 * each type it asks any registered special-list handler, then adds the values the metadata lists.
 * Proposals gather in a HashSet, so duplicates by equals reach the result once.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.CommonContentProcessor;
import com.prirovio.language.Completion;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.editor.common.extensions.ISpecialListHandler;
import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.htmlext.IAttrNameAware;
import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.htmlext.IPropNameAware;
import io.dcloud.editor.js.parsing.ast.JSNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Offers values for a string literal: from the value-list handler registered for its expected
 * type, and from the values the metadata lists for it.
 */
public class AddStringValueStrategy extends CommonStrategy {

	@Override
	protected void doCompute(Collection<ICompletionProposal> result, LocationInfo location, int offset) {
		// The inference and the handler casts below need a JS AST node; any other node yields no
		// proposals.
		if (!(location.activeNode instanceof JSNode)) {
			return;
		}
		// Maps each inferred type name to its listed values, which may be null.
		Map<String, List<ValueElement>> types = ParseUtil.infererCurrentNodeType(location.activeNode, offset, new ArrayList<String>(), getProject(), getDocument());
		Set<ICompletionProposal> proposals = new HashSet<ICompletionProposal>();
		for (Map.Entry<String, List<ValueElement>> entry : types.entrySet()) {
			// SPEC_MAPS is keyed by type name; a type with no handler still adds its listed values
			// below.
			ISpecialListHandler handler = CommonContentProcessor.SPEC_MAPS.get(entry.getKey());
			if (handler != null) {
				if (handler instanceof IJSCurrentNodeAware) {
					((IJSCurrentNodeAware) handler).setCurrentNode((JSNode) location.activeNode);
				}
				if (handler instanceof IJSActivationCharAware) {
					((IJSActivationCharAware) handler).setActivationChar(location.activeChar);
					((IJSActivationCharAware) handler).setAutoActivated(location.autoActivated);
				}
				if (handler instanceof ISpecialValueListLocationType) {
					((ISpecialValueListLocationType) handler).setLocationType(SpecialValueLocationType.IN_JS_HTML);
				}
				// init runs after the node, trigger and location setters and before the attribute
				// and property names are inferred.
				handler.init(getDocument(), getProject());
				if (handler instanceof IAttrNameAware) {
					IAttrNameAware aware = (IAttrNameAware) handler;
					// The attribute name is inferred from the string's parent node, while the
					// property name below uses the string node itself.
					aware.setAttrName(aware.inferrerAttrName((JSNode) location.activeNode.getParent()));
				}
				if (handler instanceof IPropNameAware) {
					IPropNameAware aware = (IPropNameAware) handler;
					aware.setPropName(aware.inferrerPropName((JSNode) location.activeNode));
				}
				// Handler proposals go into the same set as the listed values, so the two sources
				// dedupe against each other.
				handler.doComputeSpecialProposals(offset, location.range, proposals, false);
			}
			if (entry.getValue() != null) {
				for (ValueElement value : entry.getValue()) {
					// Listed values become string proposals at relevance 999 with the value's
					// description and no source.
					proposals.add(createCompletion(value.getName(), value.getDescription(), null, Completion.Type.STRING, 999));
				}
			}
		}
		result.addAll(proposals);
	}
}
