/*
 * Infers a type for an identifier that sits inside a setup props declaration, and only the
 * identifier overload does this. It walks up from the identifier to the nearest enclosing object
 * literal and scans that object's name/value pairs. If one of the incoming types is named
 * "SetupProps", the first pair whose value is an object or array literal becomes a new "Object"
 * type. An object value supplies its properties through JSTypeUtil, and each string in an array
 * value becomes a property.
 */
package io.dcloud.editor.js.convertor;

import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParseRootNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;

public class SetupPropsTypeConvertor implements ITypeConvertor {

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSGetPropertyNode node, List<TypeElement> typeElements) {
			return null;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSInvokeNode node, List<TypeElement> typeElements) {
		return null;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSIdentifierNode node, List<TypeElement> typeElements) {
		
		List<TypeElement> types;
		types = new ArrayList<TypeElement>();
		
		IParseNode parentNode = node.getParent();
		// The walk ends at the parse root, so an identifier with no enclosing object literal falls
		// through to the final return of null.
		while (!(parentNode instanceof JSParseRootNode)) {
			if(parentNode instanceof JSObjectNode) {
				IParseNode[] children = parentNode.getChildren();
				for (IParseNode child : children) {
					if (child instanceof JSNameValuePairNode) {
						JSNameValuePairNode jvp =  (JSNameValuePairNode) child;
						IParseNode value = jvp.getValue();
						// The pair's key is not checked, so any object- or array-valued pair
						// qualifies. In { name: 'x', props: ['title'] } the name pair is skipped
						// and the props pair is used.
						if(value instanceof JSObjectNode || value instanceof JSArrayNode) {
							for (TypeElement typeElement : typeElements) {
								// The SetupProps test runs again for each qualifying pair, and the
								// first such pair in source order decides the result.
								if(typeElement.getName().equals("SetupProps")) {
									TypeElement typeElem = new TypeElement();
									typeElem.setName("Object");
									if(value instanceof JSObjectNode) {
										JSObjectNode objectNode = (JSObjectNode) value;
										// The object literal's properties are copied onto the new
										// type using the project and document held by the context.
										JSTypeUtil.applyObjectPropertiesCollection(objectNode, typeElem, context.getProject(), context.getTextDocument());
									}else if(value instanceof JSArrayNode) {
										// For an array value, each string entry becomes a property
										// added to the new Object type, and
										// entries that are not strings are ignored.
										for (IParseNode child2 : value.getChildren()) {
											if(child2 instanceof JSStringNode) {
												String key = ((JSStringNode) child2).getString();
												PropertyElement propElem = new PropertyElement();
												propElem.setName(key);
												// The owning type is the name set just above, so
												// ['title', 42] yields one property "title" owned by
												// "Object", and 42 is skipped.
												propElem.setOwningType(typeElem.getName());
												typeElem.addProperty(propElem);
											}
										}
									}
									types.add(typeElem);
									return types;
								}
							}
						}
					}
				}
				// Only the nearest enclosing object literal is searched. If none of its pairs
				// match, the method returns null without looking at outer object literals.
				return null;
			}
			parentNode = parentNode.getParent();
		}

		
		return null;
	}
}
