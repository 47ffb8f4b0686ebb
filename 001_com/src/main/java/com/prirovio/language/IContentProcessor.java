package com.prirovio.language;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IContentProcessor
{
	/**
	 * The query methods below take the document and project as arguments again rather than relying
	 * on init.
	 */
	public void init(TextDocument doc,Project project);
	
	/**
	 * Computes a set of completion proposals for the given options.
	 * 
	 * @param options The request options describing the document and position
	 * @return An array of completion proposals
	 */
	ICompletionProposal[] computeCompletions(Options options);
	
	/**
	 * Returns one map per entry with string keys and untyped values.
	 */
	List<HashMap<String, Object>> getFuncDetail(Options options);
	
	public Help openHelp(TextDocument doc,int offset,Project project);
	
	public String evaluateName(TextDocument doc,int offset);
	
	public HoverResponse hoverResult(TextDocument doc,int offset,Project project);

}
