/*
 * Offers event handler values as string completions by reading an HTML index entry stored under a
 * fixed attribute key. Each value of each matching attribute becomes one proposal that replaces
 * the caller's range.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.AttributeElement;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.parsing.lexer.IRange;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class EventSpecialListHandler extends CommonSpecialListHandler {

	/**
	 * Attribute key under which the index stores event values.
	 */
	private static final String EVENT_KEY = "_DC_EventStringValue";

	public EventSpecialListHandler() {
		super();
	}

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result, boolean isHTML) {
		// A fresh index helper is built on every call from the current project and document.
		HTMLIndexQueryHelper _queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		// 确定是事件处理函数，并且调用索引生成；
		// 开始计算
		List<AttributeElement> events = _queryHelper.getAttribute(EVENT_KEY);
		if(!CollectionsUtil.isEmpty(events)) {
			for(AttributeElement event : events) {
				List<ValueElement> values = event.getValues();
				if(!CollectionsUtil.isEmpty(values)) {
					for(ValueElement value : values) {
						// The caller's replaceRange is used unchanged; the empty string and -1
						// values are passed the same way for every value.
						result.add(Completion.create(Completion.Type.STRING, value.getName(), value.getDescription(),"",-1, -1,replaceRange));
					}
				}
			}
		}
	}
}
