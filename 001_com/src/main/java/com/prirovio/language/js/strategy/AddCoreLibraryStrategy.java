/*
 * Offers JavaScript completion proposals from the core library: class names, plus core global
 * functions, constructors and properties, chosen by a bitmask given at construction. doCompute
 * first turns each indexed type into a property-style proposal if CLASS is requested. It returns
 * early when CLASS is the only bit set. Otherwise it scans the core globals for the current
 * project and document URI, filtered by the inherited isVisibleFilter, and adds each element whose
 * kind matches a requested bit. getFuncDetail gives no detail and returns null.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.js.LocationInfo;

import io.dcloud.build.util.AssistHelper;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.contentassist.model.UserAgentElement;
import io.dcloud.editor.js.inferencing.JSTypeUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddCoreLibraryStrategy extends CommonStrategy {
	/**
	 * Bit flags ORed into the constructor argument, each selecting one kind of proposal; ALL is 1
	 * + 16 + 256 + 4096 = 4369.
	 */
	public static final int CLASS = 1;
	public static final int CONSTRUCTOR = 16;
	public static final int PROPERTY= 256;
	public static final int FUNCTION= 0x1000;
	public static final int ALL= CLASS | CONSTRUCTOR | PROPERTY | FUNCTION;

	
    /**
     * Requested kinds, fixed for the life of the strategy and tested bit by bit in doCompute.
     */
    private int fType;

	public AddCoreLibraryStrategy(int type) {
		fType= type;
	}

	@Override
	protected void doCompute(Collection<ICompletionProposal> result,
			LocationInfo location, int offset) {
		AssistHelper.checkState();
	    if ((fType & CLASS) == CLASS) {
			List<TypeElement> types= indexHelper.getTypes();
			if (!CollectionsUtil.isEmpty(types)) {
				for (TypeElement element : types) {
				    // Internal types are never offered as class names.
				    if(element.isInternal()) {
				        continue;
				    }
					String typeName= JSTypeUtil.getClassType(element.getName());
					// getClassType may yield null, which is tolerated here; class types beginning
					// with "plus." are left out of the class list.
					if(typeName != null && typeName.startsWith("plus.")) {
					    continue;
					}
					// Each type is wrapped as a property named by its class type but typed with
					// the full element name, so createCompletion can build it like any other
					// global; deprecation and user agents are carried over.
					PropertyElement prop = new PropertyElement();
					prop.addType(element.getName());
					prop.setName(JSTypeUtil.getClassType(element.getName()));
					prop.setDescription(element.getDescription());
					prop.setIsDeprecated(element.isDeprecated());
					for(UserAgentElement e : element.getUserAgents()) {
					    prop.addUserAgent(e);
					}
					result.add(createCompletion(prop));
				}
			}
			// nothing besides classes was requested
			if ((fType | CLASS) == CLASS)
				return;
		}

		// Core globals are looked up per project and per document URI, so the set can differ
		// between documents.
		Collection<PropertyElement> projectGlobals= indexHelper.getCoreGlobals(getProject(), getURI().toString());
		if (!CollectionsUtil.isEmpty(projectGlobals)) {
			for (PropertyElement property : CollectionsUtil.filter(projectGlobals, isVisibleFilter)) {
				if ((fType & FUNCTION) == FUNCTION && property instanceof FunctionElement) {
					result.add(createCompletion(property));
				}

				// A constructor matches both this check and the FUNCTION check, so it is added here
				// only when the FUNCTION check has not already added it.
				if ((fType & CONSTRUCTOR) == CONSTRUCTOR && (fType & FUNCTION) != FUNCTION && property instanceof FunctionElement) {
					if (((FunctionElement)property).isConstructor()) {
						result.add(createCompletion(property));
					}
				}

				// Anything that is not a FunctionElement counts as a plain property.
				if ((fType & PROPERTY) == PROPERTY && !(property instanceof FunctionElement)) {
					result.add(createCompletion(property));
				}
			}
		}
	}

	/**
	 * This strategy supplies no function detail for the location.
	 */
	@Override
	public List<HashMap<String, Object>> getFuncDetail(LocationInfo location,int offset) {
		return null;
	}
}
