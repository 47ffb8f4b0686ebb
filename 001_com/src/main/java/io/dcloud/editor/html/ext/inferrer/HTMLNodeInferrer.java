/*
 * Base visitor for HTML parse trees: visit(IParseNode) runs ParseUtil.treeApply over the tree and
 * routes each node to one of four typed visit methods. Those are empty here, so subclasses
 * override only the kinds they need.
 */
package io.dcloud.editor.html.ext.inferrer;

import io.dcloud.core.IFilter;
import io.dcloud.editor.html.parsing.ast.HTMLCommentNode;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLSpecialNode;
import io.dcloud.editor.html.parsing.ast.HTMLTextNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.util.ParseUtil;

public class HTMLNodeInferrer {
	
	
	/**
	 * Walks the tree below rootNode and dispatches each node to the matching visit method by its node type.
	 */
	public void visit( IParseNode rootNode ){
		ParseUtil.treeApply(rootNode, new IFilter<IParseNode>() {
			
			@Override
			public boolean include(IParseNode item) {
				// Type codes 1 and 2 go to the element hook, 3 to the special hook, 4 to comments
				// and 5 to text. Other codes, or a node whose class does not match its code, are
				// skipped.
				switch ( item.getNodeType() ){
					case 1:
					case 2:
						// A special node is also an HTMLElementNode, and the overload is chosen by
						// static type, so a special node with code 1 or 2 reaches
						// visit(HTMLElementNode) and not the special hook.
						if ( item instanceof HTMLElementNode ){
							visit( (HTMLElementNode)item );
						}
						break;
					case 3:
						if ( item instanceof HTMLSpecialNode ){
							visit( (HTMLSpecialNode)item );
						}
						break;
					case 4:
						if ( item instanceof HTMLCommentNode ){
							visit( (HTMLCommentNode)item );
						}
						break;
					case 5:
						if ( item instanceof HTMLTextNode ){
							visit( (HTMLTextNode)item );
						}
						break;
				}
				return true;
			}
		}, false);
		
	}
	
	public void visit(HTMLCommentNode commentNode) {

	}

	public void visit(HTMLTextNode textNode) {

	}

	public void visit(HTMLElementNode elementNode) {

	}

	public void visit(HTMLSpecialNode specialNode) {

	}
	
}
