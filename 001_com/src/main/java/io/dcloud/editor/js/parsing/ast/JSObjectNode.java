package io.dcloud.editor.js.parsing.ast;

import beaver.Symbol;

import io.dcloud.parsing.ast.IParseNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object literal (or pattern): name/value pairs, methods and spread elements.
 */
public class JSObjectNode extends JSNode {

	public JSObjectNode(Symbol lcurly, Symbol rcurly, JSNode... children) {
		super((short) 77, children);
		setLocation(lcurly.getStart(), rcurly.getEnd());
	}

	/** Property name to value node (the method itself for a method), in source order. */
	public Map<String, JSNode> getProperties() {
		Map<String, JSNode> result = new LinkedHashMap<String, JSNode>();
		for (IParseNode child : this) {
			if (child instanceof JSNameValuePairNode) {
				JSNameValuePairNode pair = (JSNameValuePairNode) child;
				result.put(JSMethodNode.nameOf(pair.getName()), (JSNode) pair.getValue());
			} else if (child instanceof JSMethodNode) {
				result.put(((JSMethodNode) child).getMethodName(), (JSNode) child);
			}
		}
		return result;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
