/*
 * Reads the option object of a Vue component definition and exposes its data, computed, props,
 * methods, components and setup entries as name-to-node maps for symbol lookup. The options map
 * comes from the map constructor or from setVueOption after the page constructor. Until then every
 * options accessor returns an empty result or null. Each accessor rebuilds its result from the AST
 * on every call, following return statements when data or setup is a function. The page reference,
 * set only by the page constructor, supplies the setup flag and script variants.
 */
package com.prirovio.language.html;

import com.prirovio.core.utils.StringUtil;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.parsing.ast.JSEmptyNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSReturnNode;
import io.dcloud.parsing.ast.IParseNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This class wraps a default export statement and aim to provide utility methods to access
 * data, methods, properties defined in vue .
 *
 */
public class VueInstance {
	/**
	 * options of the default export, by property name
	 */
	private Map<String, JSNode> fVueOptions;
	private VuePage fVuePage;
	/**
	 * Turns Pascal or camel case into dashed lower case: a run of capitals gets one dash before
	 * its first letter, and a leading dash is dropped. Example: MyButton gives -my-button, then
	 * my-button. URLBox gives urlbox, since U opens the run and R, L, B follow without dashes.
	 * Null or empty input gives an empty string.
	 */
	public static String convertComponentName(String name) {

		if(StringUtil.isEmpty(name)){
			return "";
		}
		StringBuilder formatName = new StringBuilder();
		char c;
		boolean isPrevCharUpperCase = false;
		for (int num = 0; num < name.length(); num++) {
			c = name.charAt(num);
			if (Character.isUpperCase(c)) {
				if (isPrevCharUpperCase) {
					formatName.append(Character.toLowerCase(c));
				} else {
					formatName.append('-').append(Character.toLowerCase(c));
					isPrevCharUpperCase = true;
				}
			} else {
				formatName.append(c);
				isPrevCharUpperCase = false;
			}
		}
		// The empty check above guarantees a first character exists here.
		if (formatName.charAt(0) == '-') {
			return formatName.substring(1);
		} else {
			return formatName.toString();
		}
		
	}
	/**
	 * Leaves the options map null until setVueOption is called.
	 */
	public VueInstance(VuePage page) {
		this.fVuePage = page;
	}

	/**
	 * Has no page, so isSetup and getVariants, which dereference it, need the page constructor,
	 * and getPage returns null.
	 */
	public VueInstance(Map<String, JSNode> vueOptions) {
		this.fVueOptions = vueOptions;
	}

	public boolean isSetup() {
		return this.fVuePage.setup();
	}

	/**
	 * Compares the key text of the components object exactly, with no name conversion, and returns
	 * the key node, not the component value.
	 */
	public IParseNode getComponentNode(String comp) {
		if (fVueOptions != null && fVueOptions.containsKey("components")) {
			IParseNode eNode = fVueOptions.get("components");
			if (eNode instanceof JSObjectNode) {
				JSObjectNode objectNode = (JSObjectNode) eNode;
				for(IParseNode child: objectNode){
					if (child instanceof JSNameValuePairNode) {
						JSNameValuePairNode namevalue = (JSNameValuePairNode) child;
						String name = namevalue.getName().getText();
						if (comp.equals(name))
							return namevalue.getName();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A fresh set, empty when there are no options or components is not an object literal.
	 */
	public Collection<String> getComponents() {
		Collection<String> result = new HashSet<String>();
		if (fVueOptions == null) {
			return result;
		}
		if (fVueOptions.containsKey("components")) {
			IParseNode eNode = fVueOptions.get("components");
			if (eNode instanceof JSObjectNode) {
				JSObjectNode objectNode = (JSObjectNode) eNode;
				for(IParseNode child: objectNode){
					if (child instanceof JSNameValuePairNode) {
						JSNameValuePairNode namevalue = (JSNameValuePairNode) child;
						String name = namevalue.getName().getText();
						result.add(name);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * get methods
	 */
	public Map<String, JSNode> getMethods() {
		// Without options this returns the immutable empty map, so callers must not add to
		// results.
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> methods = new HashMap<String, JSNode>();
		String propertyName = "methods";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSObjectNode) {
				methods.putAll(((JSObjectNode) eNode).getProperties());
			}
		}
		return methods;
	}
	
	/**
	 * With quickAppSpec, returns every function-valued option except 'data';
	 * otherwise the same as {@link #getMethods()}.
	 */
	public Map<String, JSNode> getMethods(boolean quickAppSpec) {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		if (!quickAppSpec) {
			return getMethods();
		} else {
			Map<String, JSNode> methods = new HashMap<String, JSNode>();
			for (Map.Entry<String, JSNode> prop : fVueOptions.entrySet()) {
				// data is skipped even when it is a function; its returned object is read by
				// getDatas.
				if ("data".equals(prop.getKey())) continue;
				if (prop.getValue() instanceof JSFunctionNode) {
					methods.put(prop.getKey(), prop.getValue());
				}
			}
			return methods;
		}
	}

	/**
	 * Return data
	 */
	public Map<String, JSNode> getDatas() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		// data may be a function, whose returned object literals are merged (a later return's
		// entry replaces an earlier one of the same name), an object literal, or an identifier for
		// which ParseUtil.getEqualsExpressNode yields an object literal.
		Map<String, JSNode> datas = new HashMap<String, JSNode>();

		String propertyName = "data";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSFunctionNode) {
				JSFunctionNode fnNode = (JSFunctionNode) eNode;
				List<JSReturnNode> rtnNodes = fnNode.getReturnNodes();
				for (JSReturnNode rtnNode : rtnNodes) {
					IParseNode expr = rtnNode.getExpression();
					expr = ParseUtil.getEqualsExpressNode(expr);
					if (expr instanceof JSObjectNode) {
						datas.putAll(((JSObjectNode) expr).getProperties());
					}
				}
			} else if (eNode instanceof JSObjectNode) {
				datas.putAll(((JSObjectNode) eNode).getProperties());
			} else if (eNode instanceof JSIdentifierNode) {
				eNode = ParseUtil.getEqualsExpressNode(eNode);
				if (eNode instanceof JSObjectNode) {
					datas.putAll(((JSObjectNode) eNode).getProperties());
				}
			}
		}
		return datas;
	}

	/**
	 * Returns the properties of the object returned by setup().
	 */
	public Map<String,JSNode> getSetupValues(){
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> setups = new HashMap<String, JSNode>();

		String propertyName = "setup";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			// Only a function-valued setup is read; each return expression passes through
			// ParseUtil.getEqualsExpressNode before the object-literal check.
			if (eNode instanceof JSFunctionNode) {
				JSFunctionNode fnNode = (JSFunctionNode) eNode;
				List<JSReturnNode> rtnNodes = fnNode.getReturnNodes();
				for (JSReturnNode rtnNode : rtnNodes) {
					IParseNode expr = rtnNode.getExpression();
					expr = ParseUtil.getEqualsExpressNode(expr);
					if (expr instanceof JSObjectNode) {
						setups.putAll(((JSObjectNode) expr).getProperties());
					}
				}
			}
		}
		return setups;
	}
	
	/**
	 * Delegates to the page, so it needs the page constructor.
	 */
	public Map<String, JSNode> getVariants() {
		Map<String, JSNode> variants = this.fVuePage.getVariants();
		return variants;
	}
	
	/**
	 * get the name node of the data property named nodeText
	 */
	public IParseNode getDataNode(String nodeText) {
		if (fVueOptions == null) {
			return null;
		}
		// Finds the data object as getDatas does, except that with several return statements only
		// the last object literal is searched.
		JSObjectNode objNode = null;
		String propertyName = "data";
		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSFunctionNode) {
				JSFunctionNode fnNode = (JSFunctionNode) eNode;
				List<JSReturnNode> rtnNodes = fnNode.getReturnNodes();
				for (JSReturnNode rtnNode : rtnNodes) {
					IParseNode expr = rtnNode.getExpression();
					expr = ParseUtil.getEqualsExpressNode(expr);
					if (expr instanceof JSObjectNode) {
						objNode = (JSObjectNode) expr;
					}
				}
			} else if (eNode instanceof JSObjectNode) {
				objNode = (JSObjectNode) eNode;
			} else if (eNode instanceof JSIdentifierNode) {
				eNode = ParseUtil.getEqualsExpressNode(eNode);
				if (eNode instanceof JSObjectNode) {
					objNode = (JSObjectNode) eNode;
				}
			}
		}
		if (objNode == null) {
			return null;
		}
		
		// Returns the key node of the first pair with that name, or null when none matches.
		for(IParseNode node:objNode.getChildren()){
			if (node instanceof JSNameValuePairNode) {
				JSNameValuePairNode nvNode = (JSNameValuePairNode) node;
				if (nodeText.equals(nvNode.getName().getText())) {
					return nvNode.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Return properties
	 */
	public Map<String, JSNode> getProperties() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		// Only object-form props are read; any other node kind yields an empty map.
		Map<String, JSNode> properties = new HashMap<String, JSNode>();
		String propertyName = "props";

		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSObjectNode) {
				properties.putAll(((JSObjectNode) eNode).getProperties());
			}
		}
		return properties;
	}

	/**
	 * Each computed function or method maps to its first return node, or to an empty node at the
	 * function's start when it has no return; other values are kept as written.
	 */
	public Map<String, JSNode> getComputeAttrs() {
		if (fVueOptions == null) {
			return Collections.emptyMap();
		}
		Map<String, JSNode> attrs = new HashMap<String, JSNode>();
		String propertyName = "computed";

		if (fVueOptions.containsKey(propertyName)) {
			IParseNode eNode = fVueOptions.get(propertyName);
			if (eNode instanceof JSObjectNode) {
				Map<String, JSNode> properties = ((JSObjectNode) eNode).getProperties();
				for (String property:properties.keySet()) {
					JSNode value = properties.get(property);
					if (value instanceof JSMethodNode || value instanceof JSFunctionNode) {
						JSFunctionNode fnNode = (JSFunctionNode) value;
						if (fnNode.getReturnNodes().isEmpty()) {
							attrs.put(property, new JSEmptyNode(fnNode.getStartingOffset()));
						} else {
							attrs.put(property, fnNode.getReturnNodes().get(0));
						}
					} else {
						attrs.put(property, value);
					}
				}
				
			}
		}
		return attrs;
	}

	/**
	 * A null option leaves the current map unchanged.
	 */
	public void setVueOption(JSObjectNode option) {
		if (option != null)
			fVueOptions = option.getProperties();
	}

	public VuePage getPage() {
		return fVuePage;
	}

	/**
	 * Merges data, computed, props, then methods, so a later group's entry replaces an earlier one
	 * with the same name; setup values and variants are left out.
	 */
	public Map<String, JSNode> getAllDeclarations() {
		Map<String, JSNode> result = new HashMap<String, JSNode>();
		result.putAll(getDatas());
		result.putAll(getComputeAttrs());
		result.putAll(getProperties());
		result.putAll(getMethods());
		return result;
	}
}
