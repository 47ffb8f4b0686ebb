/*
 * Offers JavaScript completion proposals from the project's own index: class names, plus global
 * functions, constructors and properties, chosen by a bitmask given at construction. The CLASS bit
 * adds each indexed type as a property-style proposal. Internal types are skipped, as are types
 * whose class type is empty or contains "." or "/", such as "a.B" or "lib/x". The strategy returns
 * early when CLASS is the only bit set. Otherwise it scans the project globals for this index,
 * project and document URI, filtered by isVisibleFilter, and adds each element whose kind matches
 * a requested bit.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.js.LocationInfo;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.JSTypeUtil;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddProjectLibraryStrategy extends CommonStrategy {
	/**
	 * Same bit values as the core library strategy; ALL is 4369.
	 */
	public static final int CLASS = 1;
	public static final int CONSTRUCTOR = 16;
	public static final int PROPERTY= 256;
	public static final int FUNCTION= 0x1000;
	public static final int ALL= CLASS | CONSTRUCTOR | PROPERTY | FUNCTION;
	
	/**
	 * Requested kinds, fixed at construction and tested bit by bit in doCompute.
	 */
	private int fType;

	public AddProjectLibraryStrategy(int type) {
		fType= type;
	}

	@Override
	protected void doCompute(Collection<ICompletionProposal> result,
			LocationInfo location, int offset) {
		AssistHelper.checkState();
		if ((fType & CLASS) == CLASS) {
			List<TypeElement> types= indexHelper.getTypes(getIndex());
			if (!CollectionsUtil.isEmpty(types)) {
				for (TypeElement element : types) {
				    if(element.isInternal()) {
				        continue;
				    }
					String typeName= JSTypeUtil.getClassType(element.getName());
					// Only simple class names pass, so namespaced or path-like types stay out of
					// the class list.
					if(StringUtil.isEmpty(typeName) || typeName.contains(".") || typeName.contains("/")) {
                        continue;
                    }
					// The proposal is named by the class type and typed by the full element name;
					// unlike the core strategy, no user agents are copied.
					PropertyElement prop = new PropertyElement();
					prop.addType(element.getName());
					prop.setName(typeName);
					prop.setDescription(element.getDescription());
					prop.setIsDeprecated(element.isDeprecated());
					result.add(createCompletion(prop));
				}
			}
			// nothing besides classes was requested
			if ((fType | CLASS) == CLASS)
				return;
		}
		
		// Globals come from this document's index and are scoped to the project and document URI.
		Collection<PropertyElement> projectGlobals= indexHelper.getGlobals(getIndex(), getProject(),
                getURI().toString());
		if (!CollectionsUtil.isEmpty(projectGlobals)) {
			for (PropertyElement property : CollectionsUtil.filter(projectGlobals, isVisibleFilter)) {
				if ((fType & FUNCTION) == FUNCTION && property instanceof FunctionElement) {
					result.add(createCompletion(property));
				}

				if ((fType & CONSTRUCTOR) == CONSTRUCTOR && property instanceof FunctionElement) {
					if (((FunctionElement)property).isConstructor()) {
						result.add(createCompletion(property));
					}
				}

				// Every non-function global counts as a plain property.
				if ((fType & PROPERTY) == PROPERTY && !(property instanceof FunctionElement)) {
					result.add(createCompletion(property));
				}
			}
		}
	}
}
