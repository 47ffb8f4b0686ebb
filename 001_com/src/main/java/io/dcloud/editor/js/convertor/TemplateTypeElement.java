/*
 * A TypeElement for a generic type name such as "Array<T>" that carries the concrete types bound
 * to its parameter. Bindings accumulate across calls to addTemplateTypes, and the list is only
 * created on the first call.
 */
package io.dcloud.editor.js.convertor;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.contentassist.model.TypeElement;

import java.util.ArrayList;
import java.util.List;

public class TemplateTypeElement extends TypeElement{
	private List<TypeElement> fInstanceTypes;
	
	public void addTemplateTypes(List<TypeElement> instanceTypes) {
		if(fInstanceTypes == null) {
			fInstanceTypes = new ArrayList<TypeElement>();
		}
		fInstanceTypes.addAll(instanceTypes);
	}
	
	public List<TypeElement> getTemplateTypes() {
		return CollectionsUtil.getListValue(fInstanceTypes);
	}
	public String getTemplateName() {
		// Returns everything from the first "<" to the end, so "Array<T>" gives "<T>". The name
		// must contain "<", because indexOf returns -1 otherwise.
		String name = getName().substring(getName().indexOf("<"));
		return name;
	}
}
