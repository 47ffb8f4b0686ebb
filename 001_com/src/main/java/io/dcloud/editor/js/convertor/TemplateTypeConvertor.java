/*
 * Resolves generic ("template") types during JavaScript type inference. For a property access on a
 * TemplateTypeElement, it looks up the member in the index and replaces the template parameter
 * with the concrete types bound to it. For a call, it looks for function types whose return type
 * is a template type, finds a parameter that matches that return type, and infers the type of the
 * argument in the same position. That type is returned either unwrapped or wrapped in a new
 * TemplateTypeElement. Function types that were resolved this way are removed from the caller's
 * list, so that list is changed in place.
 */
package io.dcloud.editor.js.convertor;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.FunctionTypeElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TemplateTypeConvertor implements ITypeConvertor {

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSGetPropertyNode node,
			List<TypeElement> typeElements) {
		List<TypeElement> result = new ArrayList<TypeElement>();
		// The member name is the text on the right-hand side, so list.first looks up "first".
		String memberName = node.getRightHandSide().getText();
		for (TypeElement type : typeElements) {
			if (type instanceof TemplateTypeElement) {
				TemplateTypeElement templateType = (TemplateTypeElement) type;
				JSIndexQueryHelper helper = JSIndexQueryHelper.createIndexHelper(context.getProject(), context.getTextDocument());
				Collection<PropertyElement> props = helper.getTypeMembers(context.getIndex(),
						templateType.getName(), memberName);
				if (CollectionsUtil.isNotEmpty(props)) {
					for (PropertyElement prop : props) {
						// Example: for a template type "Array<T>" the template name is "<T>". A
						// member typed exactly "<T>" returns the bound instance types directly. A
						// member typed "Iterator<T>" ends with "<T>", so it becomes a new template
						// type named "Iterator<T>" with the same bindings. Incoming types that are
						// not template types add nothing, and the result can be empty but is never
						// null.
						String templateName = templateType.getTemplateName();
						List<String> typeNames = prop.getTypeNames();
						for (String propType : typeNames) {
							if (propType.equals(templateName)) {
								result.addAll(templateType.getTemplateTypes());
							} else if (propType.endsWith(templateName)) {
								TemplateTypeElement propTemplateType = new TemplateTypeElement();
								propTemplateType.setName(propType);
								propTemplateType.addTemplateTypes(templateType.getTemplateTypes());
								result.add(propTemplateType);
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSInvokeNode node,
			List<TypeElement> typeElements) {
		// An empty input gives null. A non-empty input where nothing resolves gives an empty list.
		if (typeElements.isEmpty()) {
			return null;
		}

		List<TypeElement> result = new ArrayList<TypeElement>();
		// Resolved types are gathered here and removed only after the loop, because typeElements
		// is the list being iterated.
		List<TypeElement>toRemoved = new ArrayList<TypeElement>();
		for (TypeElement type : typeElements) {
			boolean removed = false;
			if (type instanceof FunctionTypeElement) {
				FunctionElement fnElement = ((FunctionTypeElement) type).toFunction();
				List<String> retTypes = fnElement.getReturnTypeNames();
				for (String retType : retTypes) {
					if (JSTypeUtil.isTemplateType(retType)) {
						List<String> paramTypes = fnElement.getParameterTypes();
						// argIdx keeps parameters and arguments in step, and the loop stops once
						// the call has run out of arguments. A two-parameter function called with
						// one argument only checks its first parameter.
						int argIdx = 0;
						for (String paramType : paramTypes) {
							if (argIdx >= node.getArguments().getChildCount()) {
								break;
							}
							// An exact match means the function returns its parameter's own type,
							// so the call's type is simply the argument's inferred type.
							if (retType.equals(paramType)) {

								IParseNode arg = node.getArguments().getChild(argIdx);
								// Inference uses the scope at the argument's start offset, so the
								// names visible at that point are the ones resolved.
								JSScope scope = ParseUtil.getScopeAtOffset(node, arg.getStartingOffset());
								JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(scope, context.getProject(),context.getTextDocument());
								List<TypeElement> argTypes = inferrer.getTypes(arg);
								String[] reactivityAPIs = { "reactive","readonly" }; //$NON-NLS-1$
								// When the callee text is reactive or readonly, argument types
								// named "VueRef<T>" are unwrapped to their bound types if they are
								// TemplateTypeElements and dropped otherwise. All other types pass
								// through unchanged.
								if(Arrays.asList(reactivityAPIs).contains(node.getExpression().getText())) {
									for (TypeElement argType : argTypes) {
										if ("VueRef<T>".equals(argType.getName())) {//$NON-NLS-1$
											if(argType instanceof TemplateTypeElement) {
												result.addAll(((TemplateTypeElement) argType).getTemplateTypes());
											}
										} else {
											result.add(argType);
										}
									}
								}else {
									result.addAll(argTypes);
								}

								removed = true;
							} else if (retType.endsWith(paramType)) {
								IParseNode arg = node.getArguments().getChild(argIdx);
								JSScope scope = ParseUtil.getScopeAtOffset(node, arg.getStartingOffset());
								JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(scope, context.getProject(), context.getTextDocument());
								List<TypeElement> instanceTypes = inferrer.getTypes(arg);
								// If the scope defines "__template_vue", the argument types are
								// returned bare. Otherwise they are bound into a
								// TemplateTypeElement named after the return type, which the
								// property-access overload can resolve later.
								if (scope.hasSymbol("__template_vue")) {//$NON-NLS-1$
									result.addAll(instanceTypes);
								} else {
									TemplateTypeElement templateType = new TemplateTypeElement();
									templateType.setName(retType);
									templateType.addTemplateTypes(instanceTypes);
									result.add(templateType);
								}
								removed = true;
							}
							// The index advances for every parameter, whether or not it matched.
							argIdx++;
						}
					}
				}
			}
			// A function type counts as resolved as soon as any parameter matched. It is then
			// taken out of the caller's list.
			if(removed){
				toRemoved.add(type);
			}
		}
		for (TypeElement type : toRemoved){
			typeElements.remove(type);
		}
		return result;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSIdentifierNode node,
			List<TypeElement> typeElements) {
		return null;
	}
}
