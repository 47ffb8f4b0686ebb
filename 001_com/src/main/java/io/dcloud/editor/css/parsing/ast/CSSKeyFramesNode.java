package io.dcloud.editor.css.parsing.ast;

/**
 * An @keyframes rule (any vendor prefix) with its keyframe rules.
 */
public class CSSKeyFramesNode extends CSSNode {

	public CSSKeyFramesNode(String text) {
		super((short) 7, text);
	}
}
