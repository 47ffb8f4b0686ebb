/*
 * Proposes clientDB action names found on disk for the current project and every related project.
 * For each project entry, the key "default" means all of its uniCloud providers; any other key is
 * used as the single provider. Under each provider's cloud-functions root, the
 * uni-clientDB-actions folder is walked depth-first, and each file becomes its path relative to
 * that folder without the extension. The uni_modules action folders are then added the same way,
 * but only one level deep. Names go into a set, so duplicates collapse, and each non-blank name
 * becomes an attribute completion.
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

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * @function 匹配云函数js文件
 *
 */
public class ClientDBActionSpecialListHandler extends CommonSpecialListHandler {

	IRange _replaceRange;

	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		_replaceRange = repalceRange;

		Collection<String> values = new HashSet<String>();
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

			// Counts visited entries for the whole project across its providers; once the count
			// passes 1000, the walk stops before opening another directory.
			int actionsNumber = 0;

			for (String provider : providers) {
				String cfRoot = project.getCloudFunctionsRoot(provider);
				File actions = project.getFile(cfRoot + "/uni-clientDB-actions");
				if (!actions.exists()) {
					continue;
				}

				Stack<File> stack = new Stack<>();
				stack.add(actions);
				while (!stack.isEmpty()) {
					if (actionsNumber > 10 * 100) {
						break;
					}
					File acc = stack.pop();
					for(File actionfile: acc.listFiles()) {
						if(actionfile.isDirectory()) {
							stack.add(actionfile);
							actionsNumber++;
						} else {
							// A file at actions/sub/a.js gives "sub/a.js", which is stored as
							// "sub/a".
							String relativePath = actions.toURI().relativize(actionfile.toURI()).toString();								
							String pathVal = Path.fromPortableString(relativePath).removeFileExtension().toPortableString();
							values.add(pathVal);
							actionsNumber++;
						}
					}

				}
			}
			getUniModuleAction(values, project);

		}

		Iterator<String> it = values.iterator();
		while (it.hasNext()) {
			String actionName = it.next();
			if (StringUtil.isNotBlank(actionName)) {
				Completion c = Completion.create(Completion.Type.ATTRIBUTE, actionName, actionName, _replaceRange);
				result.add(c);
			}

		}

	}

	/**
	 * Adds, for every module directory and every provider, the entries directly inside that
	 * module's action folder; subfolders are listed by name rather than walked.
	 */
	private void getUniModuleAction(Collection<String> values, Project project){
		String uniModulesPath = project.getUniModulesDir();
		File uniModuels = project.getFile(uniModulesPath);
		if(!uniModuels.exists() || !uniModuels.isDirectory()) {
			return;
		}

		File[] listFiles = uniModuels.listFiles();
		for(File module: listFiles) {
			if(!module.isDirectory()) {
				continue;
			}
			String moduleName = module.getName();
			String[] providers = project.getUniCloudProviders();

			for (String provider : providers) {
				String moduleactionPath = project.getUniModuleAction(moduleName, provider);
				File actions = project.getFile(moduleactionPath);
				if(actions.exists() && actions.isDirectory()) {
					File[] actionFileList = actions.listFiles();
					for(File actionFile: actionFileList) {
						String relativePath = actions.toURI().relativize(actionFile.toURI()).toString();	
						String pathVal = Path.fromPortableString(relativePath).removeFileExtension().toPortableString();
						values.add(pathVal);
					}
				}
			}



		}
	}

}
