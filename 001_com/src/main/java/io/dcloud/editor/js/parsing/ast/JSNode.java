package io.dcloud.editor.js.parsing.ast;

import io.dcloud.editor.js.sdoc.model.DocumentationBlock;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.ParseNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Base JavaScript AST node. Its id is the node type; toString() prints the node's source.
 */
public class JSNode extends ParseNode {

	private static final Map<String, Short> OPERATOR_TYPES = new HashMap<String, Short>();
	static {
		String[] ops = ("= 1 += 2 -= 3 *= 4 /= 5 %= 6 <<= 7 >>= 8 >>>= 9 &= 10 |= 11 ^= 12 **= 13 &&= 14 ||= 15 ??= 16 " //$NON-NLS-1$
				+ "== 28 != 29 === 30 !== 31 < 32 > 33 <= 34 >= 35 instanceof 36 in 37 && 38 || 39 ?? 40 + 41 - 42 * 43 / 44 " //$NON-NLS-1$
				+ "% 45 << 46 >> 47 >>> 49 & 50 | 51 ^ 52 ** 53 u- 54 u+ 55 utypeof 56 uvoid 57 udelete 59 u! 60 u~ 61 " //$NON-NLS-1$
				+ "u++ 62 u-- 63 uawait 67").split(" "); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < ops.length; i += 2) {
			OPERATOR_TYPES.put(ops[i], Short.valueOf(ops[i + 1]));
		}
	}

	private DocumentationBlock fDocumentation;

	public JSNode() {
		super();
	}

	public JSNode(short type) {
		super(type);
	}

	/** A leaf whose value is its source text. */
	public JSNode(short type, String text) {
		super(type, text);
	}

	/** A node with the given children; null children are left out. */
	public JSNode(short type, JSNode... children) {
		super(type);
		for (JSNode child : children) {
			addChild(child);
		}
	}

	/** The node type of an operator's text; prefix operators are looked up as "u" + text. */
	static short operatorType(String operator) {
		Short type = OPERATOR_TYPES.get(operator);
		return type == null ? 0 : type.shortValue();
	}

	/** Calls the walker's visit method for this node's class; plain nodes have their children visited. */
	public void accept(JSTreeWalker walker) {
		walker.visitChildren(this);
	}

	public DocumentationBlock getDocumentation() {
		return fDocumentation;
	}

	public void setDocumentation(DocumentationBlock documentation) {
		fDocumentation = documentation;
	}

	/** The statement this node belongs to: the ancestor (or this) whose parent holds statements. */
	public IParseNode getContainingStatementNode() {
		IParseNode node = this;
		IParseNode parent = getParent();
		while (parent instanceof JSNode && !(parent instanceof JSStatementsNode) && !(parent instanceof JSParseRootNode)) {
			node = parent;
			parent = parent.getParent();
		}
		return node;
	}

	/** The value of a leaf, else the source text. */
	@Override
	public String getText() {
		return value != null ? value.toString() : toString();
	}

	/** The source of this node, or its children's text when it does not come from a parse. */
	@Override
	public String toString() {
		IParseNode root = getParent();
		while (root != null && !(root instanceof JSParseRootNode)) {
			root = root.getParent();
		}
		String source = root == null ? null : ((JSParseRootNode) root).getSource(getStartingOffset(), getEndingOffset());
		if (source != null) {
			return source;
		}
		if (value != null) {
			return value.toString();
		}
		StringBuilder text = new StringBuilder();
		for (IParseNode child : this) {
			text.append(child);
		}
		return text.toString();
	}
}
