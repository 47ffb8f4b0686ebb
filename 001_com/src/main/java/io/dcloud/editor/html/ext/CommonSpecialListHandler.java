/*
 * Base class for editor completion handlers that offer special value lists. It builds completion
 * proposals whose hover text is HTML, with links to the files that define them. It finds HTML
 * pages that refer to the current script or style file and parses them. It also resolves uniCloud
 * database schemas by name into typed collections. `init` stores the document and project that
 * every later helper reads, so it must run before any other method. Schema lookup goes from
 * related projects to providers, then to each project's uni_modules folders, and recurses through
 * nested properties and foreign keys.
 */
package io.dcloud.editor.html.ext;

import com.google.gson.Gson;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.js.JSClientDbNode;

import io.dcloud.editor.common.extensions.ISpecialListHandler;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.parsing.HTMLParseRootNode;
import io.dcloud.editor.html.parsing.HTMLParseState;
import io.dcloud.index.core.Index;
import io.dcloud.parsing.ParserPoolFactory;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

@SuppressWarnings("deprecation")
public abstract class CommonSpecialListHandler implements ISpecialListHandler {

	/**
	 * Set only by `init` and read by every getter and helper, so both fields are null until `init`
	 * runs.
	 */
	private TextDocument fDocument;
	private Project fProject;

	@Override
	public void init(TextDocument document, Project project) {
		this.fDocument = document;
		this.fProject = project;
	}

	public TextDocument getDocument() {
		return fDocument;
	}

	public Project getProject() {
		return fProject;
	}

	/**
	 * `new File(URI)` accepts only an absolute file: URI, so this works only for projects whose
	 * URI is a local file path.
	 */
	protected File getProjectMemeber(String htmlFile) {
		return new File(new File(getProjectURI()), htmlFile);
	}

	/**
	 * Adds one proposal per map entry, using the key as the name and the value as the description.
	 * A null type falls back to `DEFALUT`, and every entry gets the current document's
	 * project-relative path.
	 */
	protected void addProposals(IRange replaceRange, Set<ICompletionProposal> result, Map<String, String> resultMap,
			Completion.Type type, int priority, boolean isHTML) {
		if (type == null) {
			type = Completion.Type.DEFALUT;
		}
		for (Map.Entry<String, String> attr : resultMap.entrySet()) {
			String name = attr.getKey();
			String desc = attr.getValue();
			String filePath = getFilePath();
			result.add(createCompletion(type, name, desc, replaceRange, filePath, priority));
		}
	}
	
	/**
	 * Wraps the proposal with lazily built hover HTML: the name in bold, then one link per file
	 * listed in the description.
	 */
	protected Completion createCompletion(Completion.Type type, String name,String desc,IRange replaceRange,String filePath,int priority) {
		Completion c = Completion.create(type, name, desc, filePath, -1, priority, replaceRange);
		c.info = new AbstractCompletionInfo() {
			@Override
			public String getProposalInfo() {
				StringBuffer sb = new StringBuffer();
				String header = "<div style='line-height:18px'><b>" + name + "</b></div>";
				sb.append(header);

				String descrition = StringUtil.isNotEmpty(desc) ? desc : "";
				if (StringUtil.isNotEmpty(descrition)) {
					// The description holds file paths separated by "<br />". For example,
					// "pages/a.vue<br />pages/b.vue" yields two links.
					String refFiles[] = desc.split("<br />");
					String refContent = "";
					URI uri = CommonSpecialListHandler.this.getProject().getURI();
					for (String refFile : refFiles) {
						// The href is the project URI string followed directly by the trimmed
						// path, with nothing added between them.
						refContent = refContent + "<p><a href=" + uri.toString() + refFile.trim() + ">"
								+ refFile.trim() + "</a></p>";
					}
					String mStr = Messages.Text_Define;
					mStr = "<p>" + mStr + refContent + "</p>";
					sb.append(mStr);
				}
				return sb.toString();
			}
		};
		return c;
	}

	/**
	 * `desc` must not be null and is read as "description|||collection[|||refCollection]". When it
	 * has no "|||", a plain proposal without hover info is returned.
	 */
	protected Completion createCompletionSchema(Completion.Type type, String name, String desc, IRange replaceRange, String filePath, int priority) {
		boolean isNormal = desc.contains("|||");
		// For example, "user name|||users|||roles" gives description "user name" and collection
		// "users". The third part is not read here.
		String [] infos = desc.split("\\|\\|\\|");
		String description = infos[0];
		String tempCollectionName = "";
		if(isNormal) {
			tempCollectionName = infos[1];
		}
		final String owningCollectionName = tempCollectionName;
		Completion c = Completion.create(type, name, description, filePath, -1, priority, replaceRange);
		if(!isNormal) {
			return c;
		} else {
			c.info = new AbstractCompletionInfo() {
				@Override
				public String getProposalInfo() {
					StringBuffer sb = new StringBuffer();
					String header = "<div style='line-height:18px'><b>" + name + "</b></div>";
					sb.append(header);
					// A null field description arrives as the text "null" after string
					// concatenation, so it is left out of the hover.
					if(!"null".equals(description)) {
						sb.append("<p>" + description + "</p>");
					}
					if (StringUtil.isNotEmpty(description)) {
						URI fileUri = null;
						String[] providers = CommonSpecialListHandler.this.getProject().getUniCloudProviders();
						String fileName = "";
						for (String provider : providers) {
							String databasePath = CommonSpecialListHandler.this.getProject().getCloudDatabaseRoot(provider);
							File database = CommonSpecialListHandler.this.getProject().getFile(databasePath);
							if (database.exists()) {
								// The `break` leaves only this directory listing. If a later
								// provider's root also holds the file, it replaces the earlier
								// match.
								for (File childFile : database.listFiles()) {
									if (childFile.isFile() && childFile.getName().equals(owningCollectionName + ".schema.json")) {
										fileUri = childFile.toURI();
										fileName = childFile.getName();
										break;
									}
								}
							}
						}
						
						// not found in the cloud database roots, look in the uni_modules databases
						if (fileUri == null) {
							String uniModulesPath = CommonSpecialListHandler.this.getProject().getUniModulesDir();
							File uniModules = CommonSpecialListHandler.this.getProject().getFile(uniModulesPath);
							if (uniModules.exists() && uniModules.isDirectory()) {
								for (File module : uniModules.listFiles()) {
									if (module.isDirectory()) {
										String databasePath = CommonSpecialListHandler.this.getProject().getUniModuleDatabase(module.getName(), "");
										File database = CommonSpecialListHandler.this.getProject().getFile(databasePath);
										if(database.exists() && database.isDirectory()) {
											for(File schema:database.listFiles()) {
												if(schema.isFile() && schema.getName().equals(owningCollectionName + ".schema.json")) {
													fileUri = schema.toURI();
													fileName = schema.getName();
													break;
												}
											}
										}
									}
								}
							}
						}
						// Without a schema file in any provider root or uni_modules database, the
						// hover shows only the name and description.
						if (fileUri != null) {
							String refContent = "";
							refContent = refContent + "<p><a href=" + fileUri.toString() + ">" + fileName.trim() + "</a></p>";
							String mStr = Messages.Text_Define;
							mStr = "<p>" + mStr + refContent + "</p>";
							sb.append(mStr);
						}
					}
					return sb.toString();
				}
			};
			return c;
		}
	}

	/**
	 * Path of the current document relative to the project, as reported by the project.
	 */
	protected String getFilePath() {
		return getProject().getRelativeDocumentPath(getDocument().getURI()).toString();
	}

	@Override
	public IRange getReplaceRange() {
		return null;
	}

	/**
	 * For a JS or CSS document, finds the HTML files that reference it and returns their parsed
	 * root nodes. Any other document type gets an empty list.
	 */
	protected List<HTMLParseRootNode> getHTMLRootNodesByReference(TextDocument document,
			HTMLIndexQueryHelper queryHelper) {
		List<HTMLParseRootNode> rootNodes = new ArrayList<HTMLParseRootNode>();
		Map<String, Set<String>> jsRefs = null;
		if (document.isJavascript()) {
			jsRefs = queryHelper.getJSReferences(getIndex());
		} else if (document.isCSS()) {
			jsRefs = queryHelper.getCSSReferences(getIndex());
		}

		if (jsRefs == null) {
			return rootNodes;
		}

		String location = getURI().toString();
		// The reference map is keyed by the referenced file's URI string, and each value holds
		// HTML paths relative to the project root.
		Set<String> htmlFiles = jsRefs.get(location);
		if (htmlFiles == null || htmlFiles.isEmpty()) {
			return rootNodes;
		}

		for (String htmlFile : htmlFiles) {
			try {
				File html = new File(new File(getProjectURI()), htmlFile);
				HTMLParseState htmlParseState = new HTMLParseState(FileUtils.readFileToString(html));
				IParseNode rootNode = ParserPoolFactory.parse("com.aptana.contenttype.html", htmlParseState).getRootNode();
				if (rootNode instanceof HTMLParseRootNode) {
					rootNodes.add((HTMLParseRootNode) rootNode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rootNodes;
	}

	/**
	 * The default always asks for completion to run again, whatever the name or character.
	 */
	public boolean checkNeedReContentAssist(String dispalyName, char activationChar) {
		return true;
	}

	protected URI getURI() {
		return getDocument().getURI();
	}
	
	protected URI getProjectURI() {
		return getProject().getURI();
	}
	
	protected Index getIndex() {
		return getProject().getIndex();
	}

	/**
	 * Searches every related project for the named collection's schema file and returns the first
	 * one that parses. The fallback means callers never receive null.
	 */
	protected JSClientDbNode.ClientDBCollection parseSchema(String schemaName) throws Exception {
		HashMap<String, Project> projects = LanguageServer.getAllRelatedProject(getProject());
		for(Map.Entry<String, Project> entry: projects.entrySet()) {
			String key = entry.getKey();
			Project project = entry.getValue();
			List<String> providers = new ArrayList<>();
			// The "default" entry stands for the project's own providers. Any other key is used as
			// the provider name itself.
			if("default".equals(key)) {
				providers = Arrays.asList(project.getUniCloudProviders());
			} else {
				providers.add(key);
			}
			for(String provider: providers) {
				JSClientDbNode.ClientDBCollection collection = null;
				String dbRootPath = project.getCloudDatabaseRoot(provider);
				File schemaFile = project.getFile(dbRootPath + "/" + schemaName + ".schema.json");
				if (!schemaFile.exists()) {
					// The uni_modules search does not depend on the provider, so it is repeated
					// for each provider whose root lacks the file.
					collection = parseUniModuleSchema(schemaName, project);
				} else {
					collection = getCollection(schemaName, schemaFile);
				}
				if(collection != null) {
					return collection;
				}
			}
		}
		// No schema found anywhere: the result is a collection named "test" with no properties.
		return new JSClientDbNode.ClientDBCollection("test"); 
	}

	/**
	 * Checks every module directory under uni_modules against every provider and returns the first
	 * existing schema. It returns null when the folder is missing or nothing matches.
	 */
	protected JSClientDbNode.ClientDBCollection parseUniModuleSchema(String schemaName, Project curProject) throws Exception {
		String uniModulesPath = curProject.getUniModulesDir();
		File uniModuels = curProject.getFile(uniModulesPath);
		
		if (uniModuels.exists() && uniModuels.isDirectory()) {
			for (File module : uniModuels.listFiles()) {
				if (module.isDirectory()) {
					String moduleName = module.getName();
					String[] providers = curProject.getUniCloudProviders();
					for (String provider : providers) {
						String moduleDatabasePath = curProject.getUniModuleDatabase(moduleName, provider);
						File schemaFile = curProject.getFile(moduleDatabasePath + "/" + schemaName + ".schema.json");
						JSClientDbNode.ClientDBCollection collection = getCollection(schemaName, schemaFile);
						if (collection != null) {
							return collection;
						}
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}


	/**
	 * Returns null only when the file does not exist. A schema without a top-level "properties"
	 * object yields a collection with no fields.
	 */
	private JSClientDbNode.ClientDBCollection getCollection(String schemaName, File schemaFile) throws Exception {
		if (schemaFile.exists()) {
			JSClientDbNode.ClientDBCollection dbCollection = new JSClientDbNode.ClientDBCollection(schemaName);
			String schemaContents = FileUtils.readFileToString(schemaFile);
			Map<?, ?> map = new Gson().fromJson(schemaContents, Map.class);
			if (map != null && map.containsKey("properties")) {
				Map<?, ?> properties = (Map<?, ?>) map.get("properties");
				for (Object key : properties.keySet()) {
					String field = key.toString();
					// A property value that is not a JSON object yields a null field type, which
					// is still stored under its name.
					JSClientDbNode.FieldType fType = getFieldType(schemaName ,properties.get(key));
					dbCollection.addProperty(field, fType);
				}
			}
			return dbCollection;
		} else {
			return null;
		}
	}

	/**
	 * Turns one schema property object into a field type. Description, bsonType, enum, foreignKey
	 * and nested properties are each read only when present, and any non-map input returns null.
	 */
	@SuppressWarnings("unchecked")
	protected JSClientDbNode.FieldType getFieldType(String collection, Object object) throws Exception {
		System.out.println(object);
		if (object instanceof Map) {
			Map<?, ?> fieldInfo = (Map<?, ?>) object;
			JSClientDbNode.FieldType field = new JSClientDbNode.FieldType();
			
			if (fieldInfo.containsKey("description")) {
				field.desc = fieldInfo.get("description").toString();
			}
			if (fieldInfo.containsKey("bsonType")) {
				field.typeName = fieldInfo.get("bsonType").toString();
			}
			if (fieldInfo.containsKey("enum")) {
				try {
					// If "enum" is not a list of strings, the failed cast is swallowed and `enums`
					// stays unset.
					field.enums = ((List<String>) fieldInfo.get("enum")).toArray(new String[]{});
				} catch (Exception e) {
				}
			}
			if(fieldInfo.containsKey("foreignKey")) {
				String foreignKey = fieldInfo.get("foreignKey").toString();
				if(StringUtil.isNotEmpty(foreignKey)) {
					// A foreign key such as "roles._id" is cut at the first dot, so "roles" names
					// the referenced collection.
					String foreignSchema = foreignKey.split("\\.")[0];
					// A key into the field's own collection gets a collection without fields, as
					// the schema is still being read.
					field.refCollection = foreignSchema.equals(collection)
							? new JSClientDbNode.ClientDBCollection(foreignSchema)
							: parseSchema(foreignSchema);
				}
			}
			// Nested properties recurse with the same collection name, so every child field
			// reports the outer collection as its owner.
			if(fieldInfo.containsKey("properties")) {
				field.children = new HashMap<>();
				Map<?, ?> properties = (Map<?, ?>)fieldInfo.get("properties");
				for (Object key : properties.keySet()) {
					String childfield = key.toString();
					JSClientDbNode.FieldType fType = getFieldType(collection, properties.get(key));
					field.children.put(childfield, fType);
				}
			}
			field.owningCollection = collection;
			return field;
		} else {
			return null;
		}
	}

}
