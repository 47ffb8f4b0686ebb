/*
 * Offers CSS class name completions, ranked by where each class is defined relative to the current
 * document. In a JavaScript partition it first narrows the replace range to the space-separated
 * word under the cursor and keeps it for getReplaceRange. It then reads two index maps: class name
 * to defining files, and stylesheet location to referencing HTML files. From these it collects the
 * classes reachable from one of three places: the current HTML file, the HTML files that load the
 * current script, or the current stylesheet. Those become high-relevance proposals, and every
 * other class with a defining file is proposed at low relevance.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * @function 匹配html和csss
 *
 */
public class ClassSpecialListHandler extends CommonSpecialListHandler{
	/**
	 * Set only when completion runs inside a JavaScript partition; otherwise it keeps its previous
	 * value, which starts as null.
	 */
	private IRange _replaceRange = null;

	@Override
	public void doComputeSpecialProposals(int offset, IRange replaceRange, Set<ICompletionProposal> result,
			boolean isHTML) {		
		if(getDocument().isJavascriptPartition(offset)) {
			try {
				int startOffset = replaceRange.getStartingOffset();
				String content = getDocument().get(replaceRange.getStartingOffset(), replaceRange.getLength());
				String[] tokens = content.split(" ");
				// 判断当前offset落在那个token
				for (String nextToken : tokens) {
					int length = nextToken.length();
					if (offset >= startOffset && offset <= startOffset + length) {
						replaceRange = new Range(startOffset, startOffset + length - 1);
						break;
					} else {
						replaceRange = new Range(startOffset + nextToken.length() + 1, startOffset + nextToken.length());
						startOffset += nextToken.length() + 1;
					}
				}
				_replaceRange = replaceRange;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		HTMLIndexQueryHelper queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		Index index = getIndex();				
		// Maps each class name to the project-relative files defining it; with no classes there is
		// nothing to propose.
		Map<String, Set<String>> classes = queryHelper.getClassList(index);
		Map<String, Set<String>> cssRefs = queryHelper.getCSSReferences(index);
		if(classes == null || classes.isEmpty()){
			return;
		}
			
		Map<String, String> classResults = new HashMap<String, String>();			
		String location = getURI().toString();
		if(getDocument().isHTML()){
			addClassResults(getLocalFile(), classes, cssRefs, classResults);
		}else if(getDocument().isJavascript()){
			Map<String, Set<String>> jsRefs = queryHelper.getJSReferences(index);
			if(jsRefs != null && jsRefs.containsKey(location)){					
				Set<String> htmlFiles = jsRefs.get(location);
				for(String htmlFile : htmlFiles){
					addClassResults(getProjectMemeber(htmlFile), classes, cssRefs, classResults);
				}					
			}
		}else if(getDocument().isCSS()){
			addCSSResultClasses(classResults, getLocalFile(), classes);
		}			
		addProposals(replaceRange, result, classResults, Completion.Type.CLASS, Completion.RELEVANCE_HIGH, isHTML);
		Map<String, String> unReferenceClasses = new HashMap<String, String>();
		// Classes already proposed with high relevance are skipped, so the two maps passed to
		// addProposals never share a key.
		for(String classKey : classes.keySet()){
			if(classResults.containsKey(classKey)){
				continue;
			}
							
			Set<String> cssValues = new HashSet<String>();
			boolean findCSSFile = computeHTMLClassesLocation(classes.get(classKey), cssValues);
			if(findCSSFile){
				unReferenceClasses.put(classKey, StringUtil.join(" <br /> ", cssValues));
			}				
		}
		addProposals(replaceRange, result, unReferenceClasses, Completion.Type.CLASS, Completion.RELEVANCE_LOW, isHTML);
	}
	
	protected File getLocalFile() {
		return  new File(getURI());
	}

	private void addCSSResultClasses(Map<String, String> classResults, File file, Map<String, Set<String>> classes) {
		String relativePath = getProject().getRelativeDocumentPath(file.toURI()).toString();
		for(Map.Entry<String, Set<String>> entry : classes.entrySet()){
			if(entry.getValue().contains(relativePath)){
				classResults.put(entry.getKey(), StringUtil.join(" <br /> ", new String[]{relativePath}));
			}
		}
	}
	
	@Override
	public IRange getReplaceRange() {
		return _replaceRange;
	}
	
	/**
	 * Collects stylesheets that list htmlFile as a referrer. It turns each location into a
	 * project-relative path by cutting the project URI and the following separator, so
	 * "P/css/a.css" with project path "P" becomes "css/a.css". Locations outside the project are
	 * dropped.
	 */
	private Set<String> getCSSReferences(Map<String, Set<String>> cssRefs, String htmlFile){
		Set<String> result = new HashSet<String>();
		if(cssRefs == null){
			return result;
		}
		
		String projectPath = getProjectURI().toString();
		for(Map.Entry<String, Set<String>> entry : cssRefs.entrySet()){
			if(entry.getValue().contains(htmlFile)){
				String location = entry.getKey();
				if(location != null && location.startsWith(projectPath)){
					result.add(location.substring(projectPath.length() + 1));	
				}
			}
		}
		return result;
	}
	
	protected void addClassResults(File file, Map<String, Set<String>> classes, Map<String, Set<String>> cssRefs, Map<String, String> classResults){
		String relativePath = getProject().getRelativeDocumentPath(file.toURI()).toString();
		Set<String> classFiles = getCSSReferences(cssRefs, relativePath);
		// The file itself is added so that classes it defines count as referenced alongside those
		// from its linked stylesheets.
		classFiles.add(relativePath);
		
		for(Map.Entry<String, Set<String>> entry : classes.entrySet()){
			Set<String> set = new HashSet<String>();
			for(String classFile : classFiles){
				if(entry.getValue().contains(classFile)){
					set.add(classFile);
				}
			}		
			//set中的文件路径可能为css或者html
			Set<String> htmlValues = new HashSet<String>();
			boolean findHTMLFile = computeHTMLClassesLocation(set, htmlValues);
			if(findHTMLFile){
				classResults.put(entry.getKey(), StringUtil.join(" <br /> ", htmlValues));
			}
		}
	}

	/**
	 * Copies every path from set into htmlValues and reports whether set held any, so an empty set
	 * yields false and no result entry.
	 */
	private boolean computeHTMLClassesLocation(Set<String> set, Set<String> htmlValues) {
		boolean findCSSFile = false;
		for(String value : set){
			findCSSFile = true;
			htmlValues.add(value);
		}
		return findCSSFile;
	}	
}
