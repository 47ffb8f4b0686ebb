/*
 * Offers file and folder completions for a path being typed inside an attribute value, optionally
 * in CSS url(...) form. doComputeSpecialProposals strips any quote and url( prefix from the typed
 * text, picks a base directory from the text's shape, and moves into the typed subdirectory. It
 * then lists that directory through addFileProposal and appends "/" and "../" entries through
 * addRelativePath. The needAddURL, selfPrefix and needAddRelativePath flags are set during a call
 * and then read by the proposal builders to decide whether names get the url(...) wrapping.
 * replaceRange is narrowed during the call and returned by getReplaceRange.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;
import com.prirovio.language.html.HTMLContentProcessor;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.utils.URIUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class URLSpecialListHandler extends FileSpecialListHandler {

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,Set<ICompletionProposal> result, boolean isHTML) {
		// The query helper and replaceRange are rebuilt on every call, so no state from an earlier
		// document or offset carries over.
		_queryHelper=HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		replaceRange=repalceRange;
		init();
		setSelfPrefix(false);
		
		boolean isRelative = false;
		try {
			int replaceOffset = replaceRange.getStartingOffset();
			// The typed text runs from the start of the replace range up to the caret, so a caret
			// in the middle of a value ignores the text after it.
			String valuePrefix=getDocument().get(replaceRange.getStartingOffset(), offset-replaceRange.getStartingOffset());
			
			// An opening quote is part of the range but not of the path, so replacement starts one
			// character later.
			if(valuePrefix.length()>0 && (valuePrefix.charAt(0)=='"'||valuePrefix.charAt(0)=='\'')){
				valuePrefix=valuePrefix.substring(1);
				replaceOffset = replaceRange.getStartingOffset()+1;
			}
			
			setNeedAddRelativePath(false);
			int pOffset = 0;
			// The pOffset length of the removed "url(" prefix is only added to replaceOffset when
			// the path holds a slash. Text with no url( prefix at all asks for the "/" entry
			// through needAddRelativePath.
			if(isNeedAddURL()){
				if(valuePrefix.startsWith("url('")){
					pOffset = 5;
					valuePrefix = valuePrefix.replace("url('", "");
				}else if(valuePrefix.startsWith("url(\"")){
					pOffset = 5;
					valuePrefix = valuePrefix.replace("url(\"", "");
				}else if (valuePrefix.startsWith("url(")) {
					pOffset = 4;
					valuePrefix = valuePrefix.replace("url(", "");
				}else{
					setNeedAddRelativePath(true);
				}
			}
			
			URI editorStoreURI = getURI();
			IFileStore editorStore = null;
			if(editorStoreURI!=null){
				editorStore=new LocalFile(new File(editorStoreURI));
			}
			
			IFileStore baseStore = null;
			
			// valuePrefix=/export
			if(valuePrefix.length()>0 && valuePrefix.charAt(0)=='/'){
				URI projectUri = getProjectAppSourceURI();
				if(projectUri!=null){
					baseStore = EFS.getStore(projectUri);
					IFileStore publicDir = baseStore.getChild("public");
					if (publicDir.fetchInfo().exists()) {
						baseStore = publicDir;
					}
				}
				
			}else if (valuePrefix.contains(":/")){
				// A scheme with no path yet, such as "http:/", gives no proposals.
				if(valuePrefix.endsWith(":/")){
					return;
				}
				if("file://".equals(valuePrefix)){
					baseStore=EFS.getLocalFileSystem().getStore(Path.ROOT);
					replaceOffset+=valuePrefix.length();
					valuePrefix="";
				}else{
					try {
						URI parsed = null;
						int lastSlash = valuePrefix.lastIndexOf('/');
						if (lastSlash != -1 && lastSlash < valuePrefix.length() - 1) {
							parsed = URI.create(valuePrefix.substring(0, lastSlash));
							replaceOffset += lastSlash + 1;
							valuePrefix = valuePrefix.substring(lastSlash + 1);
						} else {
							parsed = URI.create(valuePrefix);
							replaceOffset += valuePrefix.length();
							valuePrefix = "";
						}
						baseStore = EFS.getStore(parsed);
					} catch (Exception e) {
						return;
					}
				}

			}else if(valuePrefix.startsWith("../")){
				int index = valuePrefix.lastIndexOf("/");
				String pPath = valuePrefix.substring(0, index + 1);
				String path = URIUtils.resolve(getURI(), pPath).toString();
				baseStore = new LocalFile(new File(URI.create(path)));
				isRelative = true;
			}else{
				// A plain name is looked up beside the edited file; with no editor URI the base
				// stays null and the method returns at the slash check.
				if(editorStore!=null){
					baseStore=editorStore.getParent();
				}
			}
			
			String rvaluePrefix = valuePrefix;
			// Example: "img/lo" moves the base into the existing child "img", advances
			// replaceOffset by 4 plus pOffset, and leaves "lo" as the prefix. A missing child
			// gives no proposals.
			int lastSlash = valuePrefix.lastIndexOf('/');
			if(lastSlash!=-1){
				// Once the user has typed a folder inside url(...), names are no longer wrapped in
				// url(...).
				if (isNeedAddURL()) {
					setSelfPrefix(true);
				}
				if(!isRelative){
					if (baseStore == null) {
						return;
					}
					IFileStore possibleChild = baseStore.getChild(valuePrefix.substring(0, lastSlash));
					if (!possibleChild.fetchInfo().exists()) {
						return;
					}
					baseStore=possibleChild;
				}
				replaceOffset=replaceOffset+lastSlash+1+pOffset;
				valuePrefix=valuePrefix.substring(lastSlash+1);
			}
			
			IRange range = null;
		
			// In url mode with a folder prefix the range ends one character before the end of the
			// typed name. Otherwise it keeps the original end offset.
			if (isNeedAddURL() && getSelfPrefix()) {
				range = new Range(replaceOffset, replaceOffset+valuePrefix.length()-1);
			}else{
				range = new Range(replaceOffset,this.replaceRange.getEndingOffset());
			}
			this.replaceRange=range;
			addFileProposal(baseStore,result,valuePrefix,range,isHTML);
			
			//增加/和../路径
			addRelativePath(result,range,isHTML,rvaluePrefix);
			
		}catch(CoreException e){
			e.printStackTrace();
		}catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set during doComputeSpecialProposals when url mode is on but no url( prefix was typed. It
	 * forces the "/" entry and relaxes the "../" check.
	 */
	private boolean needAddRelativePath = false;
	public boolean isNeedAddRelativePath() {
		return needAddRelativePath;
	}

	public void setNeedAddRelativePath(boolean needAddRelativePath) {
		this.needAddRelativePath = needAddRelativePath;
	}

	/**
	 * True when url mode is on and the value already holds a slash. getFName and
	 * addRelativePathProposal then skip the url(...) wrapping.
	 */
	private boolean selfPrefix = false;
	private void setSelfPrefix(boolean selfPrefix) {
		this.selfPrefix = selfPrefix;
	}

	private boolean getSelfPrefix() {
		return selfPrefix;
	}

	private void addRelativePath(Set<ICompletionProposal> result, IRange range,boolean isHTML,String valuePrefix) throws BadLocationException, CoreException {
		if(!isNeedAddURL()){
			// Outside url mode the prefix is re-read over the narrowed replace range stored by the
			// caller, not taken from the argument.
			valuePrefix = getDocument().get(replaceRange.getStartingOffset(), replaceRange.getLength());
		}
		// "/" is offered for an empty value, or whenever needAddRelativePath is set. Because &&
		// binds tighter than ||, the selfPrefix check applies only to the blank case.
		if(StringUtil.isBlank(valuePrefix)&& !getSelfPrefix() || isNeedAddRelativePath()){
			String name = "/";
			if(isNeedAddURL()){
				name = "url("+name+")";
			}
			
			ValueElement value = createValueElement(name);
			result.add(Completion.create(Completion.Type.FOLDER, value.getName(), value.getDescription(), null, -1, -1, range));
			
		}
		
		URI filePath = getProject().getRelativeDocumentPath(getURI());
		String projectPath = "";
		// The number of "../" sequences in the document's relative path is how many parent levels
		// may be offered.
		String relativePath = URIUtils.resolve(filePath, projectPath).toString();
		String relativeStr = "../";
		// each "../" is folded into a single marker character so the levels can be counted
		char replaceChar = '\u4e96';
		String replaceStr = "\u4e96"; 
		relativePath = relativePath.replace(relativeStr, replaceStr);
		int count = StringUtil.characterInstanceCount(relativePath, replaceChar);
		
		if(StringUtil.isNotBlank(relativePath)){
			if(StringUtil.isBlank(valuePrefix)){
				addRelativePathProposal(result, range, null, isHTML);
			}else{
				
				valuePrefix = valuePrefix.replace(relativeStr, replaceStr);
				String exString = valuePrefix.replace(replaceStr, "");
				// "../" is offered again only while the typed value holds nothing but "../"
				// segments, and only if it climbs fewer levels than count. Example: count 2 and
				// "../" gives rcount 1, so it is offered; "../../" gives 2, so it is not.
				if(exString.length()<=0 || isNeedAddRelativePath()){
					int rcount = StringUtil.characterInstanceCount(valuePrefix, replaceChar);
					if(count>rcount){
						addRelativePathProposal(result, range, null, isHTML);
					}
				}
				
			}
		}

	}
	
	private void addRelativePathProposal(Set<ICompletionProposal> proposals, IRange range, Map<String, String> userAgentIcons,boolean isHTML) {
		String name = "../";
		if(isNeedAddURL() && !getSelfPrefix()){
			name = "url("+name+")";
		}
		ValueElement value = createValueElement(name);
		proposals.add(Completion.create(Completion.Type.FOLDER, value.getName(), value.getDescription(), null, -1, -1, range));
		
	}

	@SuppressWarnings("unused")
	private boolean checkHTMLExtend(String valuePrefix) {
		boolean isHtml = false;
		for (String key : HTMLContentProcessor.HTML_EXTENDTIONS) {
			if (valuePrefix.endsWith("." + key)) {
				isHtml = true;
				break;
			}
		}
		return isHtml;
	}
	
	/**
	 * Rebuilds the project URI from its string form. On a syntax error it keeps the original URI,
	 * and it returns null when there is no project URI.
	 */
	private URI getProjectAppSourceURI() {
		URI projectUri = getProjectURI();
		if(projectUri!=null){
			String wpath = projectUri.toString();
			try {
				projectUri = new URI(wpath);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		return projectUri;
	}
	
	public void addFileProposal(IFileStore projectStore,Set<ICompletionProposal> list,	String valuePrefix,IRange range, boolean isHTML) throws CoreException {
		IFileStore[] projectFileStores = projectStore.childStores(EFS.NONE,new NullProgressMonitor());
		if (projectFileStores != null && (projectFileStores.length != 0)) {
			// length also covers the separator after the project path, so substring(length) yields
			// a project-relative path. Example: project "/p" gives length 3, and
			// "/p/unpackage/dist" becomes "unpackage/dist", which is skipped.
			String pPath = new File(getProjectURI()).getPath().replace("\\", "/");
			int length = pPath.length() + 1;
			for (int i = 0; i < projectFileStores.length; i++) {
				IFileStore fileStore = projectFileStores[i];
				File file = fileStore.toLocalFile(EFS.NONE, new NullProgressMonitor());
				
				String fname=file.getName();
				// 以.开头的文件不显示
				if(fname.charAt(0)!='.' && !fname.equals(valuePrefix)){
					String fPath = file.getPath();
					String rePath = fPath.replace("\\", "/");
					// rePath is that "unpackage" string start index is equal length, so that means length - 1
					if(rePath.length()>length - 1){
						rePath = rePath.substring(length);
						if (rePath.startsWith("unpackage") || file.isDirectory() && rePath.equals("unpackage")) {
							continue;
						}
					}
					getExtention(fname);
					String pname = getFName(file);
					ValueElement value=createValueElement(pname);
					if(file.isDirectory()){
						Completion c = Completion.create(Completion.Type.FOLDER,  value.getName()+"/",value.getDescription() , null, -1, -1,range);
						// Choosing a folder reopens completion so the user can continue into it.
						c.triggerAssist = true;
						
						list.add(c);
					}else{
						list.add(Completion.create(Completion.Type.FILE, value.getName(),value.getDescription(), null,-1, -1, range));
					}
				}
			}
		}
	}
	
	private String getFName(File file) {
		String name = file.getName();
		
		// Example in url mode without a folder prefix: directory "img" becomes "url(img/)" and
		// file "a.png" becomes "url(a.png)".
		if (isNeedAddURL() && !getSelfPrefix()) {
			if (file.isDirectory()) {
				name = "url(" + name + "/)";
			}else{
				name = "url(" + name + ")";
			}
		}
		
		return name;
	}

	@Override
	public IRange getReplaceRange() {
		return replaceRange;
	}
	
	/**
	 * Chosen by the caller. It switches the handler between bare paths and url(...) values.
	 */
	private boolean needAddURL = false;
	public void  setNeedAddURL(boolean needAddURL){
		this.needAddURL = needAddURL;
	}
	
	public boolean isNeedAddURL() {
		return needAddURL;
	}

}
