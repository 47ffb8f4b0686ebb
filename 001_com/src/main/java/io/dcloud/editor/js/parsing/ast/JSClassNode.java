package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A class: the name (an empty node when anonymous), the JSClassExtendsNode if any, then the members.
 */
public class JSClassNode extends JSNode {

	public JSClassNode(JSNode... children) {
		super((short) 101, children);
	}

	/** The extends clause, or null. */
	public JSClassExtendsNode getExtendsNode() {
		return getChild(1) instanceof JSClassExtendsNode ? (JSClassExtendsNode) getChild(1) : null;
	}

	public Collection<JSMethodNode> getMethods() {
		List<JSMethodNode> result = new ArrayList<JSMethodNode>();
		for (IParseNode child : this) {
			if (child instanceof JSMethodNode) {
				result.add((JSMethodNode) child);
			}
		}
		return result;
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
