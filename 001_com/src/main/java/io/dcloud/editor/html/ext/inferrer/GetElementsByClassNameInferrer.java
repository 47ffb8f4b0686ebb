/*
 * Collects the element and special nodes whose class attribute contains a given class name as a
 * whole token, during the HTMLNodeInferrer tree walk. Results are never cleared, so they
 * accumulate across visit calls until read with getElements.
 */
package io.dcloud.editor.html.ext.inferrer;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Get Elements By class name
 */
public class GetElementsByClassNameInferrer extends HTMLNodeInferrer {

	private String cls = null;

	private Set<HTMLElementNode> elements = new HashSet<HTMLElementNode>();

	public GetElementsByClassNameInferrer(String cls) {
		super();
		this.cls = cls;
		Assert.isNotNull(cls);
	}

	@Override
	public void visit(HTMLSpecialNode specialNode) {

		String clss = specialNode.getCSSClass();
		if (StringUtil.isNotEmpty(clss)) {
			// Classes are split on single spaces only: with class="btn primary" and cls "primary"
			// the node matches, while "btn-primary" or a tab-separated list does not.
			String[] classes = clss.split(" ");
			if (Arrays.asList(classes).contains(cls)) {
				elements.add(specialNode);
			}
		}

		// The base hook is empty, and children are reached by the tree walk rather than through
		// super.
		super.visit(specialNode);
	}

	@Override
	public void visit(HTMLElementNode elementNode) {

		String clss = elementNode.getCSSClass();
		if (StringUtil.isNotEmpty(clss)) {
			String[] classes = clss.split(" ");
			if (Arrays.asList(classes).contains(cls)) {
				elements.add(elementNode);
			}
		}

		super.visit(elementNode);
	}
	
	public Set<HTMLElementNode> getElements() {
		return elements;
	}
}
