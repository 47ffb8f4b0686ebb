/*
 * Suggests element IDs from the project index and ranks IDs tied to the current file above the
 * rest. It fetches a map from each ID to the set of locations that define it, then chooses which
 * IDs count as referenced. In HTML markup these are IDs defined in this page or in CSS files the
 * page references. In other partitions of an HTML file they are IDs defined in this page. In JS or
 * CSS files they are IDs from the pages that include the file, or, when no page does, every ID
 * with a non-CSS location. Referenced IDs get high relevance, and the remaining IDs get low
 * relevance.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.lexer.IRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * [Class].IDSpecialListHandler
 *
 */
public class IDSpecialListHandler extends CommonSpecialListHandler {
    
    /**
     * Filled at the start of doComputeSpecialProposals and read by getCSSFileRefrences, so the
     * helper methods only work during that call.
     */
    Index index ;
    
	/**
	 * Also set per call, bound to the current project and document.
	 */
	HTMLIndexQueryHelper queryHelper ;
	public void doComputeSpecialProposals(int offset,
			IRange repalceRange, Set<ICompletionProposal> result,boolean isHTML) {
		index = getIndex();
	    Map<String,String> resultIds  = new HashMap<String,String>();
	    Map<String,String> unReferenceIds  = new HashMap<String,String>();
	    //分为以下几块
		//没有查找到对应的id属性, 没有必要进行再处理
		queryHelper = HTMLIndexQueryHelper.createIndexHelper(this.getProject(),  this.getDocument());
		//id list需要按照词条location来进行一下分类
		Map<String, Set<String>> idMaps = queryHelper.getIDList(index);
		
		// With no indexed IDs there is nothing to propose at any relevance.
		if(idMaps==null||idMaps.isEmpty()){
			return ;
		}
		/*1、根据当前文件对应的id
		 *2、如果是css，首先获取css 引用该文件的html页面的id（找到对应的css之后，根据css 查找所有引用css的购房）
		 *3、如果是javascript，算法相同
		 *4
		 */
		if(this.getDocument().isHTML()){
		  IDocument document=this.getDocument().asJFaceDocument();
		  String contentType="";
		  try {
		      // The partition at the offset decides between markup and embedded code. If the
		      // lookup fails, contentType stays empty and the non-markup branch runs.
		      contentType=document.getContentType(offset);
		  } catch (BadLocationException e) {
	           e.printStackTrace();
		  }
		  if(contentType.startsWith("__html_")){
			  //在html中
			  addHTMLResultIds(resultIds,offset,idMaps);
		  }else{
			 //查找document第一次出现在
	         String location=this.getProject().getRelativeDocumentPath(this.getURI()).toString();
	         // Only IDs whose location set contains this page's project-relative path are taken,
	         // and each is described by that path.
	         addResultIds(resultIds, idMaps, location);
		  }
		}else{
		    //这里处理js css文件
		    String location=this.getURI().toString();
		    //location的形式类似 /project/dcloud/Binary/android/HelloH5/hellow/www/h5/main.css
		    //所以不能使用相对路径
		    Map<String,Set<String>> references = null;
		    // The key used here is the absolute URI string, because the reference maps key JS and
		    // CSS files that way.
		    if(this.getDocument().isJavascript()){
		    	//js模式
		    	references = queryHelper.getJSReferences(index);
		    }else if(this.getDocument().isCSS()){
		    	references = queryHelper.getCSSReferences(index);
		    }
		    // references maps a JS or CSS location to the HTML pages that include it. For a
		    // document of another kind, references stays null and the scan below runs.
		    if(references!=null&&references.containsKey(location)){
		    	Set<String> htmlFile=references.get(location);
		    	// An ID defined in several of these pages is put once per page, so its description
		    	// ends up as the last page visited.
		    	for(String html:htmlFile){
		    		addResultIds(resultIds, idMaps, html);
		    	}
		    }else{
		    //算法4，遍历id，获取对应的文件列表
		        for(Map.Entry<String,Set<String>> entry : idMaps.entrySet()){
			       Set<String> values = entry.getValue();
			       Set<String> htmlValues = new HashSet<String>();   
			       // With no including page known, every ID defined in at least one non-CSS file
			       // counts as referenced. Its description lists those files joined with line
			       // breaks.
			       boolean findHTMLFile = computeHTMLIds(values, htmlValues);
			       if(findHTMLFile){
			           resultIds.put(entry.getKey(), StringUtil.join(" <br /> ", htmlValues));
			       }
		        }
		    }
		}
		//将符合条件的id列表加入到propsal中
		addProposals(repalceRange, result, resultIds, Completion.Type.ID, Completion.RELEVANCE_HIGH,isHTML);
		//将不符合条件的id列表加入到proposal中  需要以较低的优先级
		for(String idKey : idMaps.keySet()){
		    // A remaining ID is offered only if some non-CSS location defines it; IDs seen only in
		    // CSS files are left out.
		    if(!resultIds.containsKey(idKey)){
		        //不在idkey中的 需要黑暗猜到没有引用的id列表
		        Set<String> htmlValues = new HashSet<String>();
		        boolean findHTMLFile=computeHTMLIds(idMaps.get(idKey), htmlValues);
               if(findHTMLFile){
                  unReferenceIds.put(idKey, StringUtil.join(" <br /> ", htmlValues));
               }
		    }
		}
		addProposals(repalceRange, result, unReferenceIds, Completion.Type.ID, Completion.RELEVANCE_LOW, isHTML);
	}
	
	/**
	 * Keeps an ID when its locations include this page or a CSS file the page references. The ID
	 * is added only if at least one of its locations is a non-CSS file.
	 */
	private void addHTMLResultIds(Map<String,String> resultIds,int offset,Map<String,Set<String>> idMaps){
	        List<String> list = getCSSFileRefrences();
	        if(idMaps != null)
	        for(Map.Entry<String,Set<String>> entry : idMaps.entrySet()){
	          //获取这个entry 是否与当前的页面引用了css中匹配
	          boolean hasCheck = checkLocation(list, entry.getValue());
	          if(hasCheck){
	              //这个值被引用了
                  Set<String> htmlValues = new HashSet<String>();
                  boolean findHTMLFile=computeHTMLIds(entry.getValue(),htmlValues);
                  if(findHTMLFile){
                      resultIds.put(entry.getKey(), StringUtil.join(" <br /> ", htmlValues));
                  }
	          }
	        }
	}
	
	/**
	 * 
	 * @param list  需要检测的file
	 * @param flocations  检测出的location
	 * @return
	 */
	private boolean checkLocation(List<String> list, Set<String> flocations){
	    // Returns true if any location matches; the loop continues after a match, which does not
	    // change the result.
	    boolean hasCheck = false;
	    String fPath = getFilePath();
	    for(String flocation:flocations){
	        if(checkLocation(flocation, list, fPath)){
	            hasCheck = true;
	        }else{
	            continue;
	        }
	    }
	    return hasCheck;
	}
	
	/**
	 * 获取当前页面引用的css文件列表
	 * @return
	 */
	private List<String> getCSSFileRefrences(){
        // Collects project-relative paths of the CSS files that the current page references, using
        // the CSS reference index.
        List<String> list= new ArrayList<>();
        
        //css 被页面引用
        Map<String,Set<String>> map= queryHelper.getCSSReferences(index);
        if(map!=null&& !map.isEmpty()){
            Set<Map.Entry<String, Set<String>>> resourceEntrySet = map.entrySet();
            String fPath = getFilePath();
            
            for(Map.Entry<String,Set<String>> entry : resourceEntrySet){
                //检查这个entry 是那些用了这个html
                Set<String> set = entry.getValue();
                // Only CSS entries whose referencing pages include getFilePath() are kept. Paths
                // that do not start with the project URI are not added.
                if(set.contains(fPath)){
                    //这个css被这个文件引用
                    String path = entry.getKey();
                    //如果是css 需要将原始css的location相和css的url相匹配，
                    //因为index中css对应的location是存储css原始真实路径，
                    if(path.startsWith(getProjectURI().toString())){
                        // The index stores CSS files by absolute location. Removing the project
                        // URI, which ends with a separator, gives a project-relative path, e.g.
                        // "file:/ws/p/" + "css/a.css" becomes "css/a.css".
                        path = path.substring(getProjectURI().toString().length());
                        list.add(path);
                    }
                }
            }
            return list;
        }
        return list;
	}
	
    /**
     * A blank location never matches. Otherwise it matches when it equals the current page path or
     * is one of the referenced CSS paths.
     */
    private boolean checkLocation(String flocation, List<String> list, String fPath){
        if(StringUtil.isBlank(flocation))
            return false;
        if(flocation.equals(fPath) ||list.contains(flocation)){
            return true;
        }
        return false;
    }
	
	/**
	 * Adds every location not ending in .css to htmlValues and reports whether any was found; for
	 * example, {a.html, b.css} yields {a.html} and true. Callers pass a fresh set each time.
	 */
	protected boolean computeHTMLIds(Set<String> values, Set<String> htmlValues){
		boolean findHTMLFile=false;
		for(String value : values){
			if(!value.endsWith(".css")){
				findHTMLFile = true;
				htmlValues.add(value);
			}
		}
		return findHTMLFile;
	}
	
	/**
	 * Maps each ID defined at location to that location, overwriting any earlier description for
	 * the same ID.
	 */
	protected void addResultIds(Map<String,String> resultIds, Map<String, Set<String>> idMaps, String location){
		//如果这个html中 id有定义，那么应该也没有问题
		for(Map.Entry<String,Set<String>> entry : idMaps.entrySet()){
			//如果location文件中有引用这个文件，那么应该放到resultIds中
			if(entry.getValue().contains(location)){
				resultIds.put(entry.getKey(), location);
			}
		}
	}
}
