package io.dcloud.editor.css.parsing.ast;

import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule: its selectors, then the declarations, nested rules and comments of its block; it ranges
 * from its first selector to its closing brace.
 */
public class CSSRuleNode extends CSSNode {

	public CSSRuleNode(String text) {
		super((short) 1, text);
	}

	public CSSSelectorNode[] getSelectors() {
		return collect(CSSSelectorNode.class).toArray(new CSSSelectorNode[0]);
	}

	/** The declarations of the block itself, not those of nested rules. */
	public CSSDeclarationNode[] getDeclarations() {
		return collect(CSSDeclarationNode.class).toArray(new CSSDeclarationNode[0]);
	}

	private <T> List<T> collect(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (IParseNode child : this) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
		}
		return result;
	}
}
