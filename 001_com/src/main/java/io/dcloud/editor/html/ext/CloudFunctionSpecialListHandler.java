/*
 * Proposes cloud function names as function completions from the current project and every related
 * project. For a project entry keyed "default", all of its uniCloud providers are scanned;
 * otherwise the key itself is the provider. Each subdirectory of a provider's cloud-functions root
 * counts as one function. Each uni_modules module's cloud function folder, looked up with an empty
 * provider, is scanned the same way. Folders named "common" or "uni-clientDB-actions" are left
 * out. Because names go into a list, a name found under several providers or projects is proposed
 * once per find.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;

import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * @function 匹配云函数js文件
 *
 */
public class CloudFunctionSpecialListHandler extends CommonSpecialListHandler{
	
	IRange _replaceRange; 
	
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,boolean isHTML) {
		_replaceRange = repalceRange;
		
		Collection<String> values = new ArrayList<String>();
		HashMap<String, Project> projects = LanguageServer.getAllRelatedProject(getProject());
		for (Map.Entry<String, Project> entry : projects.entrySet()) {
			String key = entry.getKey();
			Project project = entry.getValue();

			List<String> providers = new ArrayList<String>();
			if ("default".equals(key)) {
				providers = Arrays.asList(project.getUniCloudProviders());
			} else {
				providers.add(key);
			}

			for (String provider : providers) {
				// 云函数
				String cfRoot = project.getCloudFunctionsRoot(provider);
				File cf = project.getFile(cfRoot);
				if (cf.exists()) {
					for (File child : cf.listFiles()) {
						if (child.isDirectory() == false) {
							continue;
						}
						if (!"common".equals(child.getName()) && !"uni-clientDB-actions".equals(child.getName())) {
							values.add(child.getName());
						}
					}
				}
			}

			// 获取uniModule中的cloudFunction
			String uniModulesDirPath = project.getUniModulesDir();
			File uniModules = project.getFile(uniModulesDirPath);
			// A project without a uni_modules folder skips only its own module scan; the remaining
			// projects are still visited.
			if (!uniModules.exists()) {
				continue;
			}
			File[] files = uniModules.listFiles();
			for (File module : files) {
				if (!module.isDirectory()) {
					continue;
				}
				String name = module.getName();
				String moduleCloudFuncPath = project.getUniModuleCloudFunction(name, "");
				File cloudfunctions = project.getFile(moduleCloudFuncPath);
				if (!cloudfunctions.exists()) {
					continue;
				}
				for (File func : cloudfunctions.listFiles()) {
					if (func.isDirectory() == false) {
						continue;
					}
					if (!"common".equals(func.getName()) && !"uni-clientDB-actions".equals(func.getName())) {
						values.add(func.getName());
					}
				}

			}

		}
		

		Iterator<String> it = values.iterator();
		while (it.hasNext()) {
			String funcName = it.next();
			// Empty names are dropped, and the replace range is the one the caller passed.
			if (!funcName.isEmpty()) {
				Completion c = Completion.create(Completion.Type.FUNCTION, funcName, funcName, _replaceRange);
				result.add(c);
			}
			
		}
		
	}

}
