/*
 * Contract for adjusting inferred types: each overload takes the convertor context, a property
 * access, call or identifier node, and the types found so far, and returns a list of types.
 */
package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.convertor.ConvertorContext;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;

import java.util.List;

public interface ITypeConvertor {

	List<TypeElement> convert(ConvertorContext cc, JSGetPropertyNode n,
			List<TypeElement> types);

	List<TypeElement> convert(ConvertorContext cc, JSInvokeNode n,
			List<TypeElement> types);

	List<TypeElement> convert(ConvertorContext cc, JSIdentifierNode n,
			List<TypeElement> types);

}
