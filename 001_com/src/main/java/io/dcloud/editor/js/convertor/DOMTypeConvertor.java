/*
 * Infers the element types returned by querySelector and querySelectorAll called on an
 * HTMLDocument, HTMLElement or Node. The selector string literal is run with jsoup against the
 * whole text of the current document. The matched tag names are mapped to DOM type names by the
 * first registered IHTMLDomAssist. querySelector yields the first such type, while
 * querySelectorAll yields an array type for each. The invoke and identifier convert methods return
 * null.
 */
package io.dcloud.editor.js.convertor;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.core.util.TimeLogUtils;
import io.dcloud.editor.js.contentassist.model.TypeElement;
import io.dcloud.editor.js.htmlext.IHTMLDomAssist;
import io.dcloud.editor.js.inferencing.ITypeConvertor;
import io.dcloud.editor.js.inferencing.JSTypeUtil;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSStringNode;
import io.dcloud.editor.js.utils.DOMAssistUtils;
import io.dcloud.parsing.ast.IParseNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

/**
 * DOM接口的类型转换器 <br>
 * 
 */
public class DOMTypeConvertor implements ITypeConvertor {

	private static final List<String> QUERY_STRING_METHODS = Arrays.asList(
			"querySelectorAll", "querySelector");

	@Override
	public List<TypeElement> convert(ConvertorContext context,
			JSGetPropertyNode node, List<TypeElement> typeElements) {
		List<TypeElement> types = new ArrayList<TypeElement>(2);
		String memberName = node.getRightHandSide().getText();

		if (JSTypeUtil.hasType(typeElements, "HTMLDocument")
				|| JSTypeUtil.hasType(typeElements, "HTMLElement")
				|| JSTypeUtil.hasType(typeElements, "Node")) {
			if (QUERY_STRING_METHODS.contains(memberName)) {
				// The member must be called, as in document.querySelector('p'); a bare reference
				// such as document.querySelector gives no types.
				IParseNode parseNode = node.getParent();
				if (parseNode instanceof JSInvokeNode) {
					JSInvokeNode ivkNode = (JSInvokeNode) parseNode;
					if (ivkNode.getArguments() instanceof JSArgumentsNode) {
						JSArgumentsNode argsNode = (JSArgumentsNode) ivkNode
								.getArguments();
						if (argsNode.hasChildren()) {
							IParseNode children = argsNode.getChild(0);
							if (children instanceof JSStringNode) {
								JSStringNode strNode = (JSStringNode) children;
								String queryString = strNode.getString();
								// An empty selector yields an empty list before any parsing.
								if (StringUtil.isEmpty(queryString)) {
									return types;
								}
								TimeLogUtils log = TimeLogUtils.getTimeLog();
								Document doc = Jsoup.parse(context
										.getDocument().get());
								Elements elements;
								try {
									elements = doc.select(queryString);
								} catch (Selector.SelectorParseException | IllegalArgumentException e) {
									return types;
								}
								List<String> tags = new ArrayList<String>();
								for (Element el : elements) {
									tags.add(el.nodeName());
								}
								log.logTaskCostTime("查询HTML结点", true);
								List<IHTMLDomAssist> domAssists = DOMAssistUtils
										.getDOMAssists();
								// Without any registered DOM assist, the tag names found are
								// dropped and the list stays empty.
								if (!CollectionsUtil.isEmpty(domAssists)) {
									IHTMLDomAssist domAssist = domAssists
											.get(0);
									List<String> domTypes = domAssist
											.getDOMTypesByTags(tags);
									for (String domType : domTypes) {
										// querySelector returns one element, so only the first DOM
										// type is kept.
										if ("querySelector"
												.equals(memberName)) {// <- 唯一结果
											types.add(JSTypeUtil
													.createEmptyType(domType));
											break;
										} else {
											types.add(JSTypeUtil
													.createEmptyType(JSTypeUtil
															.createGenericArrayType(domType)));
										}
									}
								}
								log.logTaskCostTime("查询结点对应的JS对象", true);
							}
						}
					}
				}

			}
		}
		return types;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context,
			JSInvokeNode node, List<TypeElement> typeElements) {
		return null;
	}

	@Override
	public List<TypeElement> convert(ConvertorContext context,
			JSIdentifierNode node, List<TypeElement> typeElements) {
		return null;
	}

}
