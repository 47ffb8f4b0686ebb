/*
 * One source of JavaScript completions. In the base implementation init and setIndexHelper must
 * come first. After that, compute gives proposals at an offset and getFuncDetail gives the called
 * function's details as maps.
 */
package com.prirovio.language.js.strategy;

import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.LocationInfo;

import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * A source of JavaScript completion proposals for one kind of location.
 */
public interface IStrategy {

	void init(Options option, TextDocument doc, Project project);

	void setIndexHelper(JSIndexQueryHelper helper);

	Collection<ICompletionProposal> compute(LocationInfo location, int offset);

	List<HashMap<String, Object>> getFuncDetail(LocationInfo location, int offset);
}
