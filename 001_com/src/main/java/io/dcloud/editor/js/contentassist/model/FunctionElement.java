package io.dcloud.editor.js.contentassist.model;

import io.dcloud.editor.js.inferencing.JSTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A function member: parameters, return types, and whether it is a constructor.
 */
public class FunctionElement extends PropertyElement {
	private List<ParameterElement> parameters = new ArrayList<>();
	private List<String> returnTypeNames = new ArrayList<>();
	private boolean constructor;

	public List<ParameterElement> getParameters() {
		return parameters;
	}

	public void addParameter(ParameterElement p) {
		parameters.add(p);
	}

	/**
	 * The types of the parameters, joined with "|" per parameter.
	 */
	public List<String> getParameterTypes() {
		List<String> types = new ArrayList<>();
		for (ParameterElement p : parameters) {
			types.add(String.join("|", p.getTypes()));
		}
		return types;
	}

	public List<String> getReturnTypeNames() {
		return returnTypeNames;
	}

	public void addReturnType(String t) {
		if (!returnTypeNames.contains(t)) {
			returnTypeNames.add(t);
		}
	}

	/**
	 * The types of the function value: its function type and, for a constructor, the class type of
	 * what it returns (which holds the static members).
	 */
	public List<String> getSignatureTypes() {
		List<String> types = new ArrayList<>();
		if (!returnTypeNames.isEmpty()) {
			types.add(JSTypeUtil.toFunctionType(returnTypeNames));
		}
		if (constructor) {
			for (String t : returnTypeNames) {
				types.add("Class<" + t + ">");
			}
		}
		return types;
	}

	public boolean isConstructor() {
		return constructor;
	}

	public void setIsConstructor(boolean b) {
		this.constructor = b;
	}

	/**
	 * The signature, as hover headers show it: "add(a, b)".
	 */
	@Override
	public String toString() {
		List<String> names = new ArrayList<>();
		for (ParameterElement p : parameters) {
			names.add(p.getName());
		}
		return getName() + "(" + String.join(", ", names) + ")";
	}
}
