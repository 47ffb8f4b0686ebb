/*
 * Offers the mutation names of a Vuex store as string completions for an argument of a method call
 * on a variable, such as store.commit(|). doComputeSpecialProposals resolves the call's receiver
 * in the scope at the offset and examines each value bound to it. A construct value has its
 * mutations read straight from its object argument. An identifier inferred as VuexContext instead
 * leads up to the enclosing new Vuex.Store(...), whose mutations are read there. setCurrentNode
 * must run first, and mutationName turns each mutations member into a completion label.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.contentassist.model.ValueElement;
import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSMethodNode;
import io.dcloud.editor.js.parsing.ast.JSNameValuePairNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class VuexMutationMethodsSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware,
		IJSActivationCharAware {
	/**
	 * The node the cursor sits in; while it is null no proposals are added.
	 */
	private JSNode currentNode = null;
	private char activationChar;
	private boolean autoActivated;
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		// The casts below expect currentNode to be an argument of a call whose callee is a
		// property access, as in x.y(|).
		if (currentNode != null){
			JSArgumentsNode argNode = (JSArgumentsNode) currentNode.getParent();
			JSInvokeNode invokeNode = (JSInvokeNode) argNode.getParent();
			JSGetPropertyNode propertyNode = (JSGetPropertyNode) invokeNode.getExpression();
			// Only a plain identifier receiver is resolved; a receiver such as this.store or a
			// call result gives no proposals.
			if (propertyNode.getLeftHandSide() instanceof JSIdentifierNode){
				JSIdentifierNode identifierNode = (JSIdentifierNode) propertyNode.getLeftHandSide();
				String symbol = identifierNode.getText();
				JSScope localScope = ParseUtil.getScopeAtOffset(identifierNode, offset);
				if (localScope.hasSymbol(symbol)){
					List<JSNode> vueNodes = localScope.getSymbol(symbol).getValues();
					for (int index = 0 ; index < vueNodes.size() ; index ++){
						JSNode node = vueNodes.get(index);
						// Example: for var store = new Vuex.Store({mutations: {increment(state){},
						// reset: f}}), the value is this construct, its last child is the argument
						// list, its first argument is the object, and the mutations pair yields
						// increment and reset. The constructor name is not checked in this branch.
						if (node instanceof JSConstructNode){
							JSConstructNode vuexStoreNode = (JSConstructNode) node;
							if (vuexStoreNode.getLastChild() instanceof JSArgumentsNode ){
								JSArgumentsNode vuexArgNode = (JSArgumentsNode) vuexStoreNode.getLastChild();
								IParseNode vuexArgsNode = vuexArgNode.getFirstChild();
								if (vuexArgsNode instanceof JSObjectNode){
									for (IParseNode child : vuexArgsNode.getChildren()){
										if (child instanceof JSNameValuePairNode){
											JSNameValuePairNode childNode = (JSNameValuePairNode) child;
											if ("mutations".equals(childNode.getName().getText()) && childNode.getValue() instanceof JSObjectNode){
												JSObjectNode mutationsNode = (JSObjectNode) childNode.getValue();
												for (IParseNode  method : mutationsNode.getChildren()){
													// Members of mutations that are neither name/value
													// pairs nor methods, such as spreads, are skipped.
													String methodName = mutationName(method);
													if (methodName == null){
														continue;
													}
													Completion c = Completion.create(Completion.Type.STRING, methodName, methodName, repalceRange);
													result.add(c);
												}
											}
										}
									}
								}
							}
						}else if (node instanceof JSIdentifierNode){
							// The identifier is typed by inference from its own start offset. Only
							// the type key VuexContext leads anywhere, and map keys are unique, so
							// it is handled at most once.
							Map<String, List<ValueElement>> typeValues = ParseUtil.infererCurrentNodeType(node, node.getStartingOffset(), new ArrayList<>(), getProject(), getDocument());
							for (String type : typeValues.keySet()){
								if ("VuexContext".equals(type)){
									// Climbs from the identifier to the nearest enclosing
									// construct node. Reaching the root ends the whole method, so
									// values later in vueNodes are not examined.
									while(!(node instanceof JSConstructNode)){
										node = (JSNode) node.getParent();
										if (node == null){
											return;
										}
									}
									JSConstructNode constrcutNode = (JSConstructNode) node;
									// Matched on the expression's printed text, so only the
									// spelling Vuex.Store qualifies and a bare new Store(...) does
									// not.
									String text = constrcutNode.getExpression().toString();
									if ("Vuex.Store".equals(text)){
										IParseNode argsNode = constrcutNode.getArguments();
										if (argsNode instanceof JSArgumentsNode){
											// Only the first argument is read, and only when it is
											// an object literal.
											IParseNode objNode = argsNode.getChild(0);
											if (objNode instanceof JSObjectNode){
												for (IParseNode nvNode : objNode.getChildren()){
													if (nvNode instanceof JSNameValuePairNode){
														JSNameValuePairNode nameValueNode = (JSNameValuePairNode) nvNode;
														IParseNode nameNode = nameValueNode.getName();
														if ("mutations".equals(nameNode.toString())){
															IParseNode mutationsNode = nameValueNode.getValue();
															if (mutationsNode instanceof JSObjectNode){
																for (IParseNode  method : mutationsNode.getChildren()){
																	String methodName = mutationName(method);
																	if (methodName == null){
																		continue;
																	}
																	Completion c = Completion.create(Completion.Type.STRING, methodName, methodName, repalceRange);
																	result.add(c);
																}
															}else if (mutationsNode instanceof JSIdentifierNode){
																JSScope scope = ParseUtil.getScopeAtOffset(mutationsNode, mutationsNode.getStartingOffset());
																List<JSNode> symbolNodes = scope.hasSymbol(mutationsNode.getText()) ? scope.getSymbol(mutationsNode.getText()).getValues() : new ArrayList<JSNode>();
																for (JSNode  jsNode : symbolNodes){
																	if (jsNode instanceof JSObjectNode){
																		for (IParseNode child : ((JSObjectNode)jsNode).getChildren()){
																			String methodName = mutationName(child);
																			if (methodName == null){
																				continue;
																			}
																			Completion c = Completion.create(Completion.Type.STRING, methodName, methodName, repalceRange);
																			result.add(c);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * The name of a member of a mutations object: a name/value pair or a method; null for any
	 * other member, such as a spread.
	 */
	private static String mutationName(IParseNode member) {
		// Shorthand methods such as increment(state){} give their name through getMethodName, and
		// plain pairs such as reset: f give it through the name node's text.
		if (member instanceof JSMethodNode) {
			return ((JSMethodNode) member).getMethodName();
		}
		return member instanceof JSNameValuePairNode ? ((JSNameValuePairNode) member).getName().getText() : null;
	}
	

	@Override
	public void setActivationChar(char activationChar) {
		this.activationChar = activationChar;
	}

	@Override
	public void setAutoActivated(boolean autoActivated) {
		this.autoActivated = autoActivated;
	}


	@Override
	public void setCurrentNode(JSNode jsnode) {
		this.currentNode = jsnode;
	}

}
