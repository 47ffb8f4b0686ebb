package io.dcloud.editor.js.inferencing;

import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.FunctionElement;
import io.dcloud.editor.js.contentassist.model.ParameterElement;
import io.dcloud.editor.js.contentassist.model.PropertyElement;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.parsing.ast.IParseNode;

import java.util.List;

/**
 * Describes a symbol of a scope as a model element, typed from the values assigned to it.
 */
public abstract class JSSymbolTypeInferrer<T> {

	protected JSScope _scope;
	protected Project _project;
	protected TextDocument _document;

	public JSSymbolTypeInferrer(JSScope scope, Project project, TextDocument doc) {
		_scope = scope;
		_project = project;
		_document = doc;
	}

	/**
	 * A node inferrer of the same flavour working in scope.
	 */
	protected abstract JSNodeTypeInferrer<T> createNodeTypeInferrer(JSScope scope);

	/**
	 * The entry name in object, or else the symbol name as seen from this scope.
	 */
	public JSPropertyCollection getSymbolProperty(JSPropertyCollection object, String name) {
		JSPropertyCollection result = object != null ? object.getProperty(name) : null;
		return result != null ? result : _scope.getSymbol(name);
	}

	/**
	 * A FunctionElement for a symbol holding a function, else a PropertyElement typed by its
	 * values; null for an unknown symbol, one without values (such as "window", which only holds
	 * properties), or one whose inference is already under way.
	 */
	public PropertyElement getSymbolPropertyElement(String name) {
		JSPropertyCollection symbol = _scope != null ? _scope.getSymbol(name) : null;
		if (symbol == null || symbol.isVisited() || symbol.getValues().isEmpty()) {
			return null;
		}
		symbol.setVisited(true);
		try {
			return createElement(name, symbol);
		} finally {
			symbol.setVisited(false);
		}
	}

	private PropertyElement createElement(String name, JSPropertyCollection symbol) {
		for (JSNode value : symbol.getValues()) {
			if (value instanceof JSFunctionNode) {
				JSFunctionNode fn = (JSFunctionNode) value;
				FunctionElement f = new FunctionElement();
				f.setName(name);
				DocumentationBlock block = fn.getDocumentation();
				if (block != null) {
					JSTypeUtil.applyDocumentation(f, fn, block);
				} else {
					for (IParseNode param : fn.getParameters()) {
						ParameterElement p = new ParameterElement();
						p.setName(param.getText());
						f.addParameter(p);
					}
				}
				JSScope bodyScope = ParseUtil.getScopeAtOffset(fn, fn.getBody().getStartingOffset());
				for (JSReturnNode ret : fn.getReturnNodes()) {
					if (!ret.getExpression().isEmpty()) {
						for (String type : createNodeTypeInferrer(bodyScope).getTypeNames(ret.getExpression())) {
							f.addReturnType(type);
						}
					}
				}
				return f;
			}
		}
		PropertyElement p = new PropertyElement();
		p.setName(name);
		for (JSNode value : symbol.getValues()) {
			JSScope scope = ParseUtil.getScopeAtOffset(value, value.getStartingOffset());
			List<String> types = createNodeTypeInferrer(scope != null ? scope : _scope).getTypeNames(value);
			for (String type : types) {
				p.addType(type);
			}
		}
		return p;
	}
}
