/*
 * Lists every property of a fixed set of index types as completion proposals. The type names are
 * given once at construction. Properties are collected from the index in the order the names were
 * given and then added to result. Unlike the other strategies, no visibility filter is applied,
 * and properties found under several types are not de-duplicated.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.js.LocationInfo;

import io.dcloud.editor.js.contentassist.model.PropertyElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class AddIndexPropertyElementStrategy extends CommonStrategy {

    private String[] fTypeNames;

    /**
     * Varargs may be passed an explicit null array, in which case doCompute offers nothing.
     */
    public AddIndexPropertyElementStrategy(String... typeNames) {
        fTypeNames = typeNames;
    }

    @Override
    public List<HashMap<String, Object>> getFuncDetail(LocationInfo location,
            int offset) {
        // This strategy supplies no function detail for the location.
        return null;
    }

    @Override
    protected void doCompute(Collection<ICompletionProposal> result,
            LocationInfo location, int offset) {
        Collection<PropertyElement> properties = new ArrayList<PropertyElement>();
        if (fTypeNames == null) {
            return;
        }
        for (String type : fTypeNames) {
            properties.addAll(indexHelper.getTypeProperties(getIndex(),
                    type));
        }
        // Every collected property becomes one proposal, hidden or not.
        for (PropertyElement property : properties) {
            result.add(createCompletion(property));
        }
    }

}
