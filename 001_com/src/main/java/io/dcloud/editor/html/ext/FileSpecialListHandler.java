/*
 * Builds file-path completion proposals for the value being typed. It walks the project's files
 * and turns each accepted file into a path relative to the current document, to a source root, or
 * to a referencing HTML page. doComputeSpecialProposals reads the typed prefix to pick the path
 * style, stores the offset and replace range in fields, adjusts the location type, then runs a
 * CollectingResourceVisitor over the project; the visitor shares the count and path-style fields
 * with the outer handler. Any exception during the walk, including the cancel thrown past 400
 * files or 100 ms, discards partial results and delegates to URLSpecialListHandler.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.core.utils.URIUtils;
import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.Completion;
import com.prirovio.language.IProjectVisitor;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.extensions.ISpecialValueListLocationType;
import io.dcloud.editor.common.extensions.SpecialValueLocationType;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.contentassist.model.ValueElement;
import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class FileSpecialListHandler extends CommonSpecialListHandler implements ISpecialValueListLocationType{
	IRange replaceRange;
	String iFilePath;
	HTMLIndexQueryHelper _queryHelper;
	int offset;
	/**
	 * Chooses how createFileProposal shapes each path; init may promote IN_CSS to IN_JS_CSS, and
	 * the field is not reset between calls, so the promotion stays until setLocationType is called
	 * again.
	 */
	SpecialValueLocationType  specialValueLocationType=SpecialValueLocationType.IN_HTML;
	/**
	 * Files accepted by the visitor in the current walk; reset to zero at the start of
	 * addFileProposal and compared with FILE_MAX_COUNT after each increment.
	 */
	private int count=0;

	//是否要把相对路径转为绝对路径
	protected boolean fComputeAbsolutePath = false;
	protected String fPathPrefix = "";

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	public void addCount(){
		count++;
	}
	private static final int FILE_MAX_COUNT=400;
	@Override
	public void doComputeSpecialProposals(final int offset,final IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		// Must run before the walk, because it sets fComputeAbsolutePath and fPathPrefix, which
		// computeFileNameWithCurrentFile reads for every visited file.
		checkComputeAbsoluteOrRelative(repalceRange);

		_queryHelper=HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		replaceRange=repalceRange;
		this.offset=offset;
		// Runs after the fields above are set and before the walk, so a JavaScript document marked
		// IN_CSS builds its paths through computeInJSFileName and wraps them in url(...).
		init();
		try{
			addFileProposal(result,isHTML);
		}catch(CoreException e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Resets both path-style fields, then inspects the text already typed in the replace range:
	 * "/img" gives absolute paths with prefix "/", "./img" gives relative paths with prefix "./",
	 * and anything else, including empty text, gives relative paths with no prefix.
	 */
	protected void checkComputeAbsoluteOrRelative(final IRange repalceRange) {
		fComputeAbsolutePath = false;
		fPathPrefix = "";
		String prefix = getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());
		if (prefix.startsWith("/")) {
			fComputeAbsolutePath = true;
			fPathPrefix = "/";
		} else if(prefix.startsWith("./")){
			fComputeAbsolutePath = false;
			fPathPrefix = "./";
		}
	}
	public static final String UNPACKAGE_DIR="unpackage";
	public static final String DIST_DIR="dist";
	public static final String UNI_MODULES="uni_modules";

	public void addFileProposal(Set<ICompletionProposal> list,boolean isHTML) throws CoreException{
		//判断一个文件夹下文件很多，则抛出异常
		try{
			setCount(0);
			CollectingResourceVisitor visitor=new CollectingResourceVisitor(list, isHTML);
			URI rootURI=getProjectURI();
			URI currentURI=this.getURI();
			//首先是当前文件所在的目录
			List<File> initFiles=new ArrayList<File>();
			// Collects each directory between the current document and the project root, with the
			// root excluded; the first URI is the document itself, which is skipped because it is
			// not a directory. For a document at pages/home/a.html this yields pages/home, then
			// pages.
			while(!currentURI.equals(rootURI)){
				File currentFile=new File(currentURI);
				if(currentFile.isDirectory()){
					initFiles.add(currentFile);
				}
				currentURI=currentFile.getParentFile().toURI();
			}
			// The visitor and the directory list go to the project's accept; a CoreException
			// thrown from visit ends the walk and reaches the catch below.
			getProject().accept(visitor,initFiles);
		}catch(Exception e){
			// Fallback: proposals already added are cleared so only the URL handler's results
			// remain, and CSS locations ask it to add url entries as well.
			URLSpecialListHandler handler=new URLSpecialListHandler();
			if(list!=null&&!list.isEmpty()){
				list.clear();
			}
			if(this.specialValueLocationType==SpecialValueLocationType.IN_CSS||this.specialValueLocationType==SpecialValueLocationType.IN_JS_CSS){
				handler.setNeedAddURL(true);
			}
			handler.init(this.getDocument(), getProject());
			handler.doComputeSpecialProposals(offset, replaceRange, list,isHTML);
		}
	}
	/**
	 * Decides for each visited file whether to propose it. The uni_modules, unpackage and dist
	 * checks read the current document's project-relative path, not the visited file's, so editing
	 * a document under unpackage (or under dist in a UniApp_Vue project) yields no file proposals.
	 */
	private class CollectingResourceVisitor implements IProjectVisitor{
		Set<ICompletionProposal> result;
		boolean isHTML;
		long startTime;
		int visitedFileNumber;
		//timeout的毫秒数
		private static final int VISIT_TIMEOUT = 100;

		private CollectingResourceVisitor(final Set<ICompletionProposal> list,final boolean isHTML){
			result=list;
			this.isHTML=isHTML;
			startTime = System.currentTimeMillis();
		}
		@Override
		public boolean visit(File resource)throws  CoreException {
			// The timeout is checked only on every 100th visit; once more than 100 ms have passed
			// since construction, the cancel exception ends the walk and triggers the URL
			// fallback.
			visitedFileNumber++;
			if (visitedFileNumber % 100 == 0) {
				// 每访问 100 个 File 检测一次超时
				checkTimeout();
			}
			if(resource.isFile()) {
				String relativePath=getProject().getRelativeDocumentPath(FileSpecialListHandler.this.getURI()).toString();
				if(relativePath.startsWith(UNPACKAGE_DIR)){//不收集unpackage目录下的所有资源文件。
					return false;
				}
				if(getProject().hasNature("UniApp_Vue") && relativePath.startsWith(DIST_DIR)){//不收集dist目录下的所有资源文件。
					return false;
				}
					String resourceRelativePath = getProject().getRelativeDocumentPath(resource.toURI()).toString();
					// A document inside uni_modules only sees files under its own directory: for
					// uni_modules/foo/pages/a.vue the prefix is uni_modules/foo/pages/, so
					// uni_modules/foo/static/b.png is rejected.
					if(relativePath.startsWith(UNI_MODULES)) {
						int index = relativePath.lastIndexOf("/");
						if(index!=-1) {
							String subString=relativePath.substring(0,index+1); 
							if(!resourceRelativePath.startsWith(subString)) {
								return false;
							}
						}
					}
					// Any other file under uni_modules is proposed only when the project reports
					// it as a uni_modules page.
					if(resourceRelativePath.startsWith(UNI_MODULES) && !getProject().isUniModulesPages(resourceRelativePath)) {
						return false;
					}
					String fname=resource.getName();
					String extend=getExtention(fname);
					if(!checkFileExtend(extend)){
						return false;
					}
					// The count rises before the hidden-file and path checks, so hidden files also
					// count toward the limit; the 401st counted file cancels the walk.
					addCount();
					if(getCount()>FILE_MAX_COUNT){
						throw new CoreException(Status.CANCEL_STATUS);
					}
					File file = resource;
					if(fname.charAt(0)=='.'){
						// 以 "." 开头的文件为隐藏文件，忽略
						return false;
					}
					//根据不同的URI来计算路径
					fname = computeFileNameWithCurrentFile(resource);
					if (StringUtil.isBlank(fname)) {
						return false;
					}
					createFileSpecialProposal(result, file, fname, extend, isHTML);

					// A plain relative name also gets a second proposal with "./" in front:
					// img/a.png yields img/a.png and ./img/a.png, while ../a.png or /a.png yield
					// only one.
					if (shouldAppendRelativeFile(fname)) {
						fname = "./" + fname;
						createFileSpecialProposal(result, file, fname, extend, isHTML);
					}
					return false;
			} else {
				// Files always return false; directories named unpackage or node_modules return
				// false, and every other directory returns true.
				if(resource.isDirectory() && (UNPACKAGE_DIR.equals(resource.getName()) || "node_modules".equals(resource.getName()))){
					//unpackage和node_modules目录下不进行查找。
					return false;
				}
				return true;
			}
		}

		private void checkTimeout() throws CoreException {
			if (System.currentTimeMillis() - startTime > VISIT_TIMEOUT) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}

	}
	/**
	 * 在js属性、文本中显示为相对路径
	 * @param list
	 * @param file
	 * @param fname
	 * @param extend
	 */
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		ICompletionProposal proposal=createFileProposal(file, fname, isHTML);
		list.add(proposal);
	}
	public boolean shouldAppendRelativeFile(final String fname) {
		if (!fname.startsWith("/")&&!fname.startsWith("../")&&!fname.startsWith("./")&&!fname.startsWith("@/")) {
			return true;
		}
		return false;
	}
	/**
	 * Accepts every extension, so in this class only the count limit and the path checks filter
	 * files.
	 */
	public boolean checkFileExtend(String fname){
		return true;
	}
	public ICompletionProposal createFileProposal(File file,String fname,boolean isHTML){
		Completion proposal=null;
		// Priority traced from the path: ../../a.png has its last "../" at index 3, giving -300;
		// ../a.png gives 0, so the "./" inside it at index 1 gives -10; ./a.png gives 0; a.png has
		// neither, giving 100 and then 10.
		int priority= -100*fname.lastIndexOf("../");
		if(priority>=0){
			priority= -10*fname.lastIndexOf("./");
		}
        // Only these four location types produce a proposal; any other type leaves proposal null
        // and skips the hover info below.
        switch(specialValueLocationType){
        case IN_HTML:
        	ValueElement value=createValueElement(fname);
			proposal=Completion.create(Completion.Type.FILE, value.getName(), value.getDescription(),fname, -1, priority, replaceRange);
        	break;
        case IN_JS_CSS:
        	// IN_JS 和IN_CSS都支持相对路径
        	fname=computeInJSFileName(file, fname);
			// 在css里，要求用url括起来
        	fname="url("+fname+")";
			proposal=Completion.create(Completion.Type.FILE, fname, null,fname, -1, priority, replaceRange);
        	break;
        case IN_JS_HTML:
        	fname=computeInJSFileName(file, fname);
			proposal=Completion.create(Completion.Type.FILE, fname, null,fname, -1, priority, replaceRange);
        	break;
        case IN_CSS:
        	fname="url("+fname+")";
			proposal=Completion.create(Completion.Type.FILE, fname, null,fname, -1, priority, replaceRange);
        	break;
        default:
        	break;
        }
		// The hover info shows just the display name in bold.
		if (proposal != null) {
			final String displayName = proposal.displayName;
			//单独处理ICompletionProposal
			proposal.info = new AbstractCompletionInfo() {

				@Override
				public String getProposalInfo() {
					StringBuffer sb = new StringBuffer();
					sb.append("<b>" + displayName + "</b>");
					return sb.toString();
				}
			};
		}
        return proposal;
	}
	/**
	 * js计算相对路径
	 * 
	 * @param file
	 * @param fname
	 * @return
	 */
	protected String computeInJSFileName(File file, String fname) {
		// Created here when doComputeSpecialProposals has not already set it.
		if (_queryHelper == null) {
			_queryHelper = HTMLIndexQueryHelper.createIndexHelper(getProject(), getDocument());
		}
		Map<String, Set<String>> results = _queryHelper.getJSReferences(getIndex());
		if (results == null) {
			results = Collections.emptyMap();
		}
		// Only a document whose URI ends in .js changes the name; for any other document fname is
		// returned as passed in.
		String fileLocation = this.getURI().toString();
		// 判断是js文件
		if (fileLocation.endsWith(".js")) {
			// 需要计算相对路径
			Set<String> htmlFiles = results.get(fileLocation);
			File project = new File(this.getProjectURI());
			// Exactly one referencing HTML page means the path is made relative to that page; no
			// page or several pages fall back to a project-relative path forced to start with "/",
			// so static/a.png becomes /static/a.png.
			if (htmlFiles != null && htmlFiles.size() == 1) {
				File htmlFile = new File(project, htmlFiles.iterator().next());
				// 找到rel,现在计算相对路径
				fname = URIUtils.relativeURI(htmlFile.toURI().toString(), file.toURI().toString());
			} else {
				fname = this.getProject().getRelativeDocumentPath(file.toURI()).toString();
				if (!fname.startsWith("/")) {
					// 强制以"/"开头
					fname = "/" + fname;
				}
			}
		}
		return fname;
	}
	public ValueElement createValueElement(String name){
		ValueElement value=new ValueElement();
		value.setName(name);
		return value;
	}
	public String getExtention(String fileName){
		return (new Path(fileName)).getFileExtension();
	}
	public void init(){
		// Promotes IN_CSS to IN_JS_CSS for JavaScript documents, so file values there get JS path
		// resolution plus url(...).
		if(this.getDocument()!=null&&this.getDocument().isJavascript()&&specialValueLocationType==SpecialValueLocationType.IN_CSS){
			this.setLocationType(SpecialValueLocationType.IN_JS_CSS);
		}
	}
	@Override
	public void setLocationType(SpecialValueLocationType specialValueLocationType) {
		this.specialValueLocationType=specialValueLocationType;
	}

	/**
	 * 根据当前的resource对象计算出相对或绝对路径
	 *
	 * @param resource
	 * @return
	 */
	protected String computeFileNameWithCurrentFile(final File resource) {
		// Absolute mode: the path is relative to a source root and prefixed with "/"; it is null
		// when the project gives no relative URI, and the visitor then skips the file as blank.
		if (fComputeAbsolutePath) {
			//相对的源文件路径
			URI relativeUri = getProject().getRelativeSourceRootPath(resource.toURI());
			if (relativeUri != null && !relativeUri.isAbsolute()) {
				return getPathPrefix() + relativeUri.toString();
			}
			return null;
		}
		// "./"前缀时只收集当前文件所在目录下的资源
		if ("./".equals(getPathPrefix())) {
			File dir = new File(getDocument().getURI());
			String dirpath = dir.getParentFile().getAbsolutePath();
			String resourcepath = resource.getAbsolutePath();
			// Appending the separator keeps a sibling directory such as pages2 from matching the
			// directory pages.
			if (!resourcepath.startsWith(dirpath + File.separator)) {
				return null;
			}
		}
		// Relative path from the document to the file, for example ../static/a.png with no prefix,
		// or ./img/a.png when "./" was typed.
		String path = URIUtils.relativeURI(getDocument().getURI().toString(), resource.toURI().toString());
		return getPathPrefix() + path;
	}


	protected String getPathPrefix() {
		// computeFileNameWithCurrentFile concatenates the prefix directly, so a null field is read
		// as the empty string.
		return fPathPrefix == null ? "" : fPathPrefix;
	}
}
