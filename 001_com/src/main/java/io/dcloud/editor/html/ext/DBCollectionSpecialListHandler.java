/*
 * Offers database collection names while the user edits a comma-separated collection list. It
 * works out which comma-separated entry holds the cursor, to get the text to replace and the
 * prefix typed so far. It then collects the names of "*.schema.json" files from each related
 * project's cloud database roots and uni_modules databases. Names that match the prefix become
 * attribute proposals. The replace range is kept in a field because the caller reads it through
 * `getReplaceRange` after the proposals are computed.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;

import io.dcloud.core.util.StringUtil;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Range;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class DBCollectionSpecialListHandler extends CommonSpecialListHandler {
	/**
	 * Replace range from the latest `doComputeSpecialProposals` call, returned by
	 * `getReplaceRange`.
	 */
	IRange _replaceRange;
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange, Set<ICompletionProposal> result,
			boolean isHTML) {
		String sources = getDocument().get(repalceRange.getStartingOffset(), repalceRange.getLength());
		String prefix = "";
		_replaceRange = new Range(offset, offset - 1);
		// Reads the character before the cursor, so `offset` must be at least 1.
		String currentChar = getDocument().get(offset - 1, 1);
		if (!sources.isEmpty()) {
			// Right after a comma nothing has been typed yet, so the range stays at the cursor and
			// the prefix stays empty.
			if (",".equals(currentChar)) {
				_replaceRange = new Range(offset, offset - 1);
			} else {
				// split the comma separated collection list into tokens, skipping leading spaces
				List<ClientDBAliasToken> tokens = new LinkedList<ClientDBAliasToken>();
				if (StringUtil.isNotEmpty(sources)) {
					String[] collections = sources.split(",");
					// `current` is the start of each entry within the value. Each step adds the
					// entry length plus one for its comma.
					int current = 0;
					for (int i = 0; i < collections.length; i++) {
						String collection = collections[i];
						int realStart = current;
						char[] chars = collection.toCharArray();
						for (int j = 0; j < chars.length; j++) {
							char c = chars[j];
							if (c == ' ') {
								realStart++;
							} else {
								break;
							}
						}

						// For the value "a, bc": "a" spans 0 to 1, and " bc" starts at 2, is moved
						// past its space to 3, and ends at 5.
						tokens.add(new ClientDBAliasToken("IDENTIFIER", collection, realStart,
								realStart + collection.trim().length()));
						current = current + collection.length() + 1;
					}
				}

				int innerStarting = repalceRange.getStartingOffset();
				// `innerOffset` is the index, within the value, of the character just before the
				// cursor.
				int innerOffset = offset - innerStarting - 1;
				for (int i = 0; i < tokens.size(); i++) {
					ClientDBAliasToken token = tokens.get(i);
					// With the cursor after "bc" in "a, bc", `innerOffset` is 4. The token 3..5
					// matches, the range becomes start+3..start+4, and the prefix is "b".
					if (token.m_start < innerOffset && token.m_end >= innerOffset) {
						_replaceRange = new Range(innerStarting + (int)token.m_start,innerStarting + (int)token.m_end -1);
						prefix = token.m_value.trim().substring(0, innerOffset - (int)token.m_start);
						break;
					} else {
						// Each token that does not match resets the range, so if none matches it
						// ends up on the character before the cursor.
						_replaceRange = new Range(offset-1, offset-1);
					}
				}
			}
		}
		Collection<String> values = new HashSet<String>();
		Set<String> filter = new HashSet<String>();
		if(StringUtil.isNotEmpty(sources)) {
			String [] collections = sources.split(",");
			for(String col: collections) {
				filter.add(col);
			}
		}

		HashMap<String, Project> projects = LanguageServer.getAllRelatedProject(getProject());
		for (Map.Entry<String, Project> entry : projects.entrySet()) {
			String key = entry.getKey();
			Project project = entry.getValue();
			List<String> providers = new ArrayList<>();
			// The "default" project uses all of its providers. Any other key is itself the
			// provider name.
			if ("default".equals(key)) {
				providers = Arrays.asList(project.getUniCloudProviders());
			} else {
				providers.add(key);
			}
			// The count is shared by all providers of one project and is checked before each
			// directory is listed.
			int stackNumber = 0;
			for (String provider : providers) {
				String databasePath = project.getCloudDatabaseRoot(provider);
				File database = project.getFile(databasePath);
				if (!database.exists()) {
					continue;
				}
				Stack<File> stack = new Stack<File>();
				stack.add(database);
				while (!stack.isEmpty() && stackNumber <= 1000) {
					File dir = stack.pop();
					// Only the directory popped from the stack is listed, and every
					// "*.schema.json" name without its suffix becomes a candidate.
					for (File child : dir.listFiles()) {
						if (child.isFile() && child.getName().endsWith(".schema.json")) {
							String collectionName = child.getName().replace(".schema.json", "");
							values.add(collectionName);
							stackNumber += 1;
						}
					}
				}
			}
			// Module schemas are added for each project after its provider roots. The set removes
			// duplicate names.
			getUniModuleScheam(values, project);
		}
		Iterator<String> it = values.iterator();
		while(it.hasNext()) {
			String actionName = it.next();
			if(!StringUtil.isNotBlank(actionName)) {
				continue;
			}
			// Blank names are skipped. An empty prefix accepts every name, and otherwise a name
			// must start with the prefix.
			if((!prefix.isEmpty() && actionName.startsWith(prefix))|| prefix.isEmpty()) {
				Completion c = Completion.create(Completion.Type.ATTRIBUTE, actionName, actionName, _replaceRange);
				result.add(c);
			}
		}
	}
	
	/**
	 * Adds the schema names found in every provider's database folder of every module under the
	 * project's uni_modules directory.
	 */
	private void getUniModuleScheam(Collection<String> values, Project project) {
		String uniModulesPath = project.getUniModulesDir();
		File uniModuels = project.getFile(uniModulesPath);
		if (uniModuels.exists() && uniModuels.isDirectory()) {
			for (File module : uniModuels.listFiles()) {
				if (module.isDirectory()) {
					String moduleName = module.getName();
					String[] providers = project.getUniCloudProviders();
					for(String provider: providers) {
						String moduleDatabasePath = project.getUniModuleDatabase(moduleName, provider);
						File database = project.getFile(moduleDatabasePath);
						if (database.exists() && database.isDirectory()) {
							for (File child : database.listFiles()) {
								if (child.isFile() && child.getName().endsWith(".schema.json")) {
									String collectionName = child.getName().replace(".schema.json", "");
									values.add(collectionName);
								}
							}
						}
					}
				}
			}
		}
	}


	@Override
	public IRange getReplaceRange() {
		return _replaceRange;
	}	
	
}
