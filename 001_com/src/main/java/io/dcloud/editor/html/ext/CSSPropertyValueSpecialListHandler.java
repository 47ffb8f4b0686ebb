/*
 * Offers CSS property-value completions, either for one named property or for all properties at
 * once, and works out from JavaScript call sites which property a value belongs to. setPropName
 * names the property before a compute call, and the compute call resets it to null afterwards.
 * With no name, the values of every indexed property are merged into a static map that is built
 * once and then kept. getPropNameTypes reads the index helper stored by the compute call.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.extensions.ISpecialListHandler;
import io.dcloud.editor.css.contentassist.CSSIndexQueryHelper;
import io.dcloud.editor.css.contentassist.model.PropertyElement;
import io.dcloud.editor.css.contentassist.model.ValueElement;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.inferencing.JSAssistNodeTypeInferrer;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.FunctionTypeElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.htmlext.IPropNameAware;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSPropertyValueSpecialListHandler extends CommonSpecialListHandler
		implements ISpecialListHandler,IPropNameAware {
	private static Map<String, String> allPropValues = new HashMap<>();
	private String propName = null;
	private CSSIndexQueryHelper queryHelper;
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Map<String, String> resultMap = new HashMap<>();
		if (StringUtil.isEmpty(propName)) {
			// Values from all properties share one map, so a value name used by several properties
			// keeps the last description read.
			if (allPropValues.isEmpty()) {
				List<PropertyElement> props = queryHelper.getProperties();
				if(!CollectionsUtil.isEmpty(props)){
					for (PropertyElement prop : props) {
						List<ValueElement> values = prop.getValues();
						if (CollectionsUtil.isEmpty(values)) {
							continue;
						}
						for (ValueElement value : values) {
							allPropValues.put(value.getName(), value.getDescription());
						}
					}
				}
				
			}
			resultMap = allPropValues;
		} else {
			PropertyElement prop = queryHelper.getProperty(propName);
			if (prop != null) {
				List<ValueElement> values = prop.getValues();
				if (!CollectionsUtil.isEmpty(values)) {
					for (ValueElement value : values) {
						resultMap.put(value.getName(), value.getDescription());
					}
				}
			}
		}

		addProposals(repalceRange, result, resultMap, Completion.Type.ATTRIBUTE, -1, isHTML);
		// Reset after each request, so the next request without a name lists all values.
		setPropName(null);
	}

	@Override
	public void setPropName(String propName) {
		this.propName = propName;
	}

	@Override
	public String inferrerPropName(JSNode equalsNode) {
		if (equalsNode == null) {
			return "";
		}
		// When the node is the call itself, the property name is taken from the value of its first
		// argument.
		if (equalsNode instanceof JSInvokeNode) {
			JSInvokeNode ivkNode = (JSInvokeNode) equalsNode;
			JSArgumentsNode argsNode = (JSArgumentsNode) ivkNode.getArguments();
			return ParseUtil.inferrerArgValue(argsNode, 0);
		} else if (equalsNode.getParent() instanceof JSArgumentsNode) {
			JSArgumentsNode argsNode = (JSArgumentsNode) equalsNode.getParent();
			if (argsNode.getParent() instanceof JSInvokeNode) {
				JSInvokeNode ivkNode = (JSInvokeNode) argsNode.getParent();
				// The scope at the call's start offset is used to infer the types of the callee
				// expression.
				JSScope scope = ParseUtil.getScopeAtOffset(ivkNode, ivkNode.getStartingOffset());
				JSAssistNodeTypeInferrer inferrer = new JSAssistNodeTypeInferrer(scope, getProject(), getDocument());
				inferrer.visit((JSNode) ivkNode.getExpression());
				List<TypeElement> types = inferrer.getTypes();
				for (TypeElement type : types) {
					if (type instanceof FunctionTypeElement) {
						FunctionTypeElement funcType = (FunctionTypeElement) type;
						FunctionElement func = funcType.toFunction();
						if (func != null) {
							int index = 0;
							for (ParameterElement param : func.getParameters()) {
								if (param.getTypes().contains("cssPropertyString")) {
									return ParseUtil.inferrerArgValue(argsNode, index);
								}
								index++;
							}
						}
					}
				}
			}
		}
		// An empty string, not null, means no property name could be inferred.
		return "";
	}

	@Override
	public List<String> getPropNameTypes(String propName) {
		if (StringUtil.isNotEmpty(propName)) {
			// queryHelper is assigned only in doComputeSpecialProposals, so a compute call must
			// have run first.
			PropertyElement propEl = queryHelper.getProperty(propName);
			if (propEl != null) {
				return propEl.getTypes();
			}
		}
		// Returns null for an empty or unknown name.
		return null;
	}

}
