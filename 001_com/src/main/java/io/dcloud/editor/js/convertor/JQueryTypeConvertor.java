/*
 * Infers element types for a $ or jQuery selector call whose parent is an element-access node. The
 * selector literal is run with jsoup over the current document text. Each DOM type that the first
 * registered IHTMLDomAssist gives for the matched tags is added as a plain type, not wrapped in an
 * array. The property-access and identifier convert methods return null.
 */
package io.dcloud.editor.js.convertor;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.htmlext.IHTMLDomAssist;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetElementNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.utils.DOMAssistUtils;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class JQueryTypeConvertor implements ITypeConvertor {

	@Override
	public List<TypeElement> convert(ConvertorContext context,
			JSGetPropertyNode node, List<TypeElement> typeElements) {
		return null;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context,
			JSInvokeNode node, List<TypeElement> typeElements) {
		List<TypeElement> types = new ArrayList<TypeElement>(2);
		// Any call whose parent is not a JSGetElementNode returns an empty list before the callee
		// type is even checked.
		if(!(node.getParent() instanceof JSGetElementNode)){
			return types;
		}
		if (JSTypeUtil.hasType(typeElements, "$")
				|| JSTypeUtil.hasType(typeElements, "jQuery")) {
			JSArgumentsNode argsNode = (JSArgumentsNode) node.getArguments();
			if (argsNode.hasChildren()) {
				IParseNode children = argsNode.getChild(0);
				if (children instanceof JSStringNode) {
					JSStringNode strNode = (JSStringNode) children;
					String queryString = strNode.getString();
					// An empty selector returns the empty list without parsing the document.
					if (StringUtil.isEmpty(queryString)) {
						return types;
					}
					Document doc = Jsoup.parse(context.getDocument().get());
					Elements elements;
					try {
						elements = doc.select(queryString);
					} catch (Selector.SelectorParseException | IllegalArgumentException e) {
						// An incomplete or invalid selector yields no types.
						return types;
					}
					// Each matched element adds its tag name, so repeated tags appear repeatedly
					// in the list passed to getDOMTypesByTags.
					List<String> tags = new ArrayList<String>();
					for (Element el : elements) {
						tags.add(el.nodeName());
					}
					List<IHTMLDomAssist> domAssists = DOMAssistUtils
							.getDOMAssists();
					// With no registered DOM assist, no types are added.
					if (!CollectionsUtil.isEmpty(domAssists)) {
						IHTMLDomAssist domAssist = domAssists.get(0);
						List<String> domTypes = domAssist
								.getDOMTypesByTags(tags);
						for (String domType : domTypes) {
							types.add(JSTypeUtil.createEmptyType(domType));
						}
					}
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
