/*
 * Proposes the data property names of a constructed instance while the caret is in an argument of
 * a method call on a variable, such as vm.m(...). It finds the variable's symbol in the scope at
 * the caret. For each value of that symbol that is a construct call whose first argument is an
 * object literal, it builds a VueInstance from the literal's properties and offers each key of
 * getDatas as a string completion. The current node and activation details are pushed in through
 * the setters before the computation runs.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;
import com.prirovio.language.html.VueInstance;

import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.inferencing.JSScope;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSConstructNode;
import io.dcloud.editor.js.parsing.ast.JSGetPropertyNode;
import io.dcloud.editor.js.parsing.ast.JSIdentifierNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class VueDataSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware, IJSActivationCharAware {


	private JSNode currentNode =null;
	private char activationChar;
	private boolean autoActivated;
	@Override
    public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
    	if(currentNode!=null){
			// The casts require the current node to sit in an argument list of a call whose callee
			// is a property access. Any other shape throws ClassCastException.
			JSArgumentsNode argNode=(JSArgumentsNode)currentNode.getParent();
			JSInvokeNode invokeNode=(JSInvokeNode)argNode.getParent();
			
			JSGetPropertyNode propertyNode=(JSGetPropertyNode)invokeNode.getExpression();
			// Only a plain identifier on the left, such as vm in vm.m(), can be looked up in
			// scope; this.m() or a chained receiver gives nothing.
			if(propertyNode.getLeftHandSide() instanceof JSIdentifierNode){
				JSIdentifierNode identifierNode=(JSIdentifierNode)propertyNode.getLeftHandSide();
				String symbol=identifierNode.getText();
				JSScope localScope=ParseUtil.getScopeAtOffset(identifierNode, offset);
				if(localScope.hasSymbol(symbol)){
					// A symbol can hold several assigned values; each is checked, and only
					// construct calls such as new X({...}) contribute.
					List<JSNode> vueNodes=localScope.getSymbol(symbol).getValues();
					for(int index=0;index<vueNodes.size();index++){
						JSNode node=vueNodes.get(index);
						if(node instanceof JSConstructNode){
							JSConstructNode vueNode=(JSConstructNode)node;
							if(vueNode.getLastChild() instanceof JSArgumentsNode){
								JSArgumentsNode vueArgNode=(JSArgumentsNode)vueNode.getLastChild();
								IParseNode vueArgsNode=vueArgNode.getFirstChild();
								if(vueArgsNode instanceof JSObjectNode){
									// The properties are copied into a new map before the instance
									// is built.
									Map<String,JSNode> vueOptions=new HashMap<String,JSNode>();
									vueOptions.putAll(((JSObjectNode)vueArgsNode).getProperties());
									Map<String, JSNode> datas=new VueInstance(vueOptions).getDatas();
									for(String data:datas.keySet()){
										Completion c = Completion.create(Completion.Type.STRING, data, data, repalceRange);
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
		// Must be set before doComputeSpecialProposals; while it is null no proposals are made.
		this.currentNode = jsnode;
	}

}
