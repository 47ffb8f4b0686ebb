package io.dcloud.editor.js.inferencing;

import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSTreeWalker;
import io.dcloud.parsing.ast.IParseNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the properties of a visited object literal, by name. With array types collected, an
 * array literal gives the properties of its first element.
 */
public class JSObjectPropertiesCollector extends JSTreeWalker {

	private final Map<String, JSNode> properties = new LinkedHashMap<String, JSNode>();
	private boolean collectArrayType;

	public Map<String, JSNode> getProperties() {
		return properties;
	}

	public void setCollectArrayType(boolean b) {
		this.collectArrayType = b;
	}

	@Override
	public void visit(JSObjectNode node) {
		properties.putAll(node.getProperties());
	}

	@Override
	protected void visitChildren(JSNode node) {
		if (collectArrayType && node instanceof JSArrayNode) {
			IParseNode first = node.getFirstChild();
			if (first instanceof JSNode) {
				((JSNode) first).accept(this);
			}
		}
	}
}
