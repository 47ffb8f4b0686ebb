/*
 * Represents a function as the children name, parameters and body, in that order, which the
 * getters read by index; subclasses pass their own node type through the protected constructor.
 */
package io.dcloud.editor.js.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A function: the name (an empty node when anonymous), the JSParametersNode and the body.
 */
public class JSFunctionNode extends JSNode {

	public JSFunctionNode(JSNode name, JSNode parameters, JSNode body) {
		this((short) 70, name, parameters, body);
	}

	/**
	 * Lets subclasses such as JSMethodNode reuse this child layout under another node type.
	 */
	protected JSFunctionNode(short type, JSNode name, JSNode parameters, JSNode body) {
		super(type, name, parameters, body);
	}

	public IParseNode getName() {
		return getChild(0);
	}

	public IParseNode getParameters() {
		return getChild(1);
	}

	public IParseNode getBody() {
		return getChild(2);
	}

	/** The return statements of this function, not of nested functions. */
	public List<JSReturnNode> getReturnNodes() {
		List<JSReturnNode> result = new ArrayList<JSReturnNode>();
		collectReturns(getBody(), result);
		return result;
	}

	/**
	 * Walks the body depth first and adds each JSReturnNode it meets. It does not descend into
	 * nested functions or arrow functions, so their returns are left out, and a null node adds
	 * nothing.
	 */
	private static void collectReturns(IParseNode node, List<JSReturnNode> result) {
		if (node instanceof JSReturnNode) {
			result.add((JSReturnNode) node);
		}
		if (node != null && !(node instanceof JSFunctionNode) && !(node instanceof JSArrowFunctionNode)) {
			for (IParseNode child : node) {
				collectReturns(child, result);
			}
		}
	}

	@Override
	public void accept(JSTreeWalker walker) {
		walker.visit(this);
	}
}
