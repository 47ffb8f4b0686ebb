/*
 * Turns a JavaScript call such as require("./util") into placeholder types that name the module's
 * exports, so inference can link the call to that module. Only the invoke overload does any work.
 * The property-access and identifier overloads return null.
 */
package io.dcloud.editor.js.convertor;

import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.parsing.ast.IParseNode;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class RequireJSTypeConvertor implements ITypeConvertor {

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSGetPropertyNode node,
			List<TypeElement> typeElements) {
		return null;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context, JSInvokeNode node,
			List<TypeElement> typeElements) {
		// The result is an empty list, never null, when the callee is not a bare identifier named
		// require (for example obj.require(...)) or when no argument is a string literal.
		List<TypeElement> types = new ArrayList<TypeElement>();
		IParseNode child = node.getExpression();
		if (child instanceof JSIdentifierNode &&  "require".equals(child.getNameNode().getName())){//$NON-NLS-1$
			JSArgumentsNode args = (JSArgumentsNode) node.getArguments();
			IParseNode[] children = args.getChildren();
			for (IParseNode arg:children){
				if (arg instanceof JSStringNode){
					JSStringNode string = (JSStringNode) arg;
					String text = string.getString();
					// Each string argument gives two names. One comes from the text resolved
					// against the current document's location and then made index-relative. The
					// other is the text exactly as written. Both get the ".exports" suffix, so
					// require("./util") adds one type built from the resolved path and one named
					// "./util.exports".
					URI resolved = context.getLocation().resolve(text);
					URI relative = context.getIndex().getRelativeDocumentPath(resolved);
					types.add(JSTypeUtil.createEmptyType(relative.getPath()+".exports"));//$NON-NLS-1$
					types.add(JSTypeUtil.createEmptyType(text+".exports"));//$NON-NLS-1$
				}
			}
		}
		return types;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context,
			JSIdentifierNode node, List<TypeElement> typeElements) {
		return null;
	}

}
