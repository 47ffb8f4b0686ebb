/*
 * Proposes uniCloud validation function names, taken from .js file names without their extension.
 * For each related project it reads the validation directory of each provider, then the validate
 * directories of every module under the uni_modules directory of that project. Names go into one
 * HashSet shared by all projects, so the same name from several places gives a single proposal.
 * Blank names are dropped when the completions are built.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;

import io.dcloud.core.util.StringUtil;
import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * uniCloud校验函数补全器
 *
 */
public class ValidateFunctionSpecialListHandlder extends CommonSpecialListHandler {

	@Override
    public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result, boolean isHTML) {
    	Collection<String> values=new HashSet<String>();
    	// 获取所有相关项目
    	HashMap<String, Project> projects=LanguageServer.getAllRelatedProject(getProject());
        for(Map.Entry<String, Project> entry:projects.entrySet()){
        	String key=entry.getKey();
            Project project=entry.getValue();
    		List<String> providers = new ArrayList<String>();
    		// The "default" entry stands for all of the project's providers; any other key is
    		// itself the provider name.
    		if("default".equals(key)) {
    			providers =Arrays.asList(project.getUniCloudProviders());
    		}else {
    			providers.add(key);
    		}
    		// 获取校验函数路径
    		int stackNumber=0;
    		for(String provider:providers) {
    			String validationPath =project.getValidationRoot(provider);
        		File validation  = project.getFile(validationPath);
                //uniCloud目录下不存在validation目录
            	if (!validation.exists()) {
            		continue;
            	}
        		Stack<File> stack=new Stack<File>();
        		stack.add(validation);
        		// Each directory taken from the stack adds the names of its own .js files.
        		// Example: "checkPhone.js" gives "checkPhone".
        		while(!stack.isEmpty() && stackNumber<=1000){
        			File dir=stack.pop();
        			for(File childFile:dir.listFiles()){
        				String fileName=childFile.getName();
        				if(childFile.isFile() && fileName.endsWith(".js")){
        					values.add(fileName.substring(0, fileName.length()-3));
        					stackNumber++;
        				}
        			}
        		}
    		}
    		
    		// 模块目录下的校验函数也加入，同名的只保留一个
    		getUniModuleValidateFunction(values,project);
		}    	
        Iterator<String> it = values.iterator();
        while(it.hasNext()){
        	String validationName = it.next();
        	if(StringUtil.isNotBlank(validationName)){
        		Completion c=Completion.create(Completion.Type.ATTRIBUTE, validationName, validationName, repalceRange);
        		result.add(c);
        	}
        }
    }
	
	/**
	 * 获取出模块下的全部validate函数。
	 * @param values
	 * @param project
	 */
	 private void getUniModuleValidateFunction(Collection<String> values,Project project){
		  String uniModulesPath=project.getUniModulesDir();
		  File uniModuels=project.getFile(uniModulesPath);
		  // A missing modules directory, or a plain file in its place, adds nothing.
		  if(!uniModuels.exists() || !uniModuels.isDirectory())
			  return;
			  
		  for(File module:uniModuels.listFiles()){
			  if(module.isDirectory()){
				  // 获取出模块名
				  String moduleName=module.getName();
				  String[] providers=project.getUniCloudProviders();
				  // Each module is searched once per provider of the project, and directories
				  // without a validate folder are skipped.
				  for(String provider:providers){
					  // 获取出validate函数
					  String moduleValidatePath=project.getUniModuleValidate(moduleName, provider);
					  File validates=project.getFile(moduleValidatePath);
					  if(validates.exists() && validates.isDirectory()){
						  for(File child:validates.listFiles()){
							  String fileName=child.getName();
						      if(child.isFile() && fileName.endsWith(".js")){
							      values.add(fileName.substring(0,fileName.length()-3));
						      }
						  }
					  }
				  }
			  }
		  }
	  }
}
