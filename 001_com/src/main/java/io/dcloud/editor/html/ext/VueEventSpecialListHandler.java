/*
 * Proposes event names of the components used by the current document while the caret is inside a
 * call argument. It asks the project's JS index for the component names of this document and the
 * HTML index for all known elements. Each component whose name equals an element name contributes
 * every event of that element. The current node is pushed in through setCurrentNode before the
 * computation runs.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.ElementElement;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.htmlext.IJSActivationCharAware;
import io.dcloud.editor.js.htmlext.IJSCurrentNodeAware;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSInvokeNode;
import io.dcloud.editor.js.parsing.ast.JSNode;
import io.dcloud.parsing.lexer.IRange;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class VueEventSpecialListHandler extends CommonSpecialListHandler implements IJSCurrentNodeAware, IJSActivationCharAware {


	private JSNode currentNode =null;
	private char activationChar;
	private boolean autoActivated;
	@Override
    public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
    	if(currentNode!=null){
			// 得一个invokeNode节点
			JSArgumentsNode argNode=(JSArgumentsNode)currentNode.getParent();
			JSInvokeNode invokeNode=(JSInvokeNode)argNode.getParent();
			
			JSIndexQueryHelper queryHelper=getProject().getJSIndexQueryHelper(getDocument());
			Collection<String> values = queryHelper.getVueComponents(getProject().getIndex(), getDocument().getURI());
			
			HTMLIndexQueryHelper indexHelper=HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
			List<ElementElement> projectElemetList=indexHelper.getElements(getProject().getIndex());
			
			// Every component is compared with every element. Duplicate event names from several
			// components go into the result set, which decides whether they stay separate.
			Iterator<String> it = values.iterator(); 
			while(it.hasNext()) {
				String conponent = it.next();
				for(ElementElement ee :projectElemetList){
					if(conponent.equals(ee.getName())){
						for(String event:ee.getEvents()){
							Completion c = Completion.create(Completion.Type.EVENT, event, event, repalceRange);
							result.add(c);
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
