/*
 * Represents one workspace project, rooted at a directory or, for a lone file, at that file, and
 * answers path and configuration questions about it. Natures added through addNature decide the
 * source root, the completion scope and the es6 attribute. Library lists live outside the project,
 * in a setting.json under the application data directory, in a folder named by the MD5 of the
 * project path. addLibraries, removeLibraries and libraries all read or rewrite that file. Path
 * helpers build uniCloud and uni_modules relative paths, and findAction and the schema lookups
 * resolve those paths against the project directory through getFile.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.CollectionsUtil;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.js.contentassist.JSIndexQueryHelper;
import io.dcloud.editor.js.contentassist.ParseUtil;
import io.dcloud.index.core.Index;
import io.dcloud.index.core.IndexManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class Project  {

	public static final String MAIN_CONFIG = "manifest.json";
	public static final String APP_STREAM_FILE_NAME ="appstream.json";
	public static final String PROJECT_UNPACKAGE_DIR ="unpackage";
	public static final String DEPENDENCIES_KEY="dependencies";
	public static final String JSON_CONFUSION="confusion";
	public static final String WAP2APP_SERVER_APPEND_CSS="server_index_append.css";
	public static final String WAP2APP_APPID_APPEND_CSS=".append.css";
	public static final String UNIAPP_VUE_TEMP_APPID="__UNI__temp__";
	/**
	 * The project root as a File; getFile resolves relative paths against it, and exists and
	 * isExternal query it directly.
	 */
	private File project;
	private String path;
	private URI uri;
	private String name;
	private String appid;
	private String compilePath;
	private String appName;
	private String[] compileFiles;
	public String pagePath;
	public String pageQuery;

	public static final String WAP2APP_APPID_PREFIX = "__W2A__";
	public File getProjectFile(){
		return project;
	}

	/**
	 * Derives the absolute path, the file URI and the default name (the last path segment) once,
	 * from the given path; a later setName changes only the name, not the path or the URI.
	 */
	public Project(String externalFile) {
		project = new File(externalFile);
		path= project.getAbsolutePath();
		uri = project.toURI();
		this.name = project.getName();
		init(externalFile);
	}
	private void init(String externalFile) {
	}
	/**
	 * new File(URI) accepts only hierarchical file URIs and throws IllegalArgumentException for
	 * any other URI.
	 */
	public Project(URI containerURI) {
		this(new File(containerURI).getAbsolutePath());
	}
	/**
	 * Exact, case-sensitive match against the natures added so far.
	 */
	public boolean hasNature(String nature){
		return fNatures.contains(nature);
	}
	public boolean isWap2AppProject() {
		return hasNature(NATURE_WAP2APP);
	}
	public boolean isQuickApp(){
		return hasNature(NATURE_QUICKAPP);
	}
	public boolean isUniApp() {
		return hasNature(NATURE_UNIAPP);
	}
	
	public boolean isUniAppVue() {
		return hasNature(NATURE_UNIAPP_VUE);
	}

	public URI getURI() {
		return this.uri;
	}

	public String getName() {
		return this.name;
	}

	public  void setName(String name){
		this.name=name;
	}

	/**
	 * Looks up the index registered for this project's URI in the shared IndexManager on every
	 * call; nothing is cached here.
	 */
	public Index getIndex() {
		return IndexManager.instance().getIndex(getURI());
	}

	public boolean isNull() {
		return false;
	}
	/**
	 * Only the es6 key is recognized, and it is true exactly for QuickApp projects whatever the
	 * default; every other key returns useDefault.
	 */
	public boolean getAttribute(String key, boolean useDefault) {
		if ("es6".equals(key)) {
			return hasNature(NATURE_QUICKAPP);
		} else {
			return useDefault;
		}
	}
	/**
	 * Returns the input unchanged when isNull reports true. Otherwise URI.relativize gives a path
	 * relative to the root, or the input itself when it lies outside the root.
	 */
	public URI relativize(URI fileuri) {
		if (isNull()) {
			return fileuri;
		}
		return getURI().relativize(fileuri);
	}

	public URI getRelativeDocumentPath(URI uri) {
		return this.getURI().relativize(uri);
	}

	/**
	 * Relative to src for the uni-app Vue layout described in getSourceRoot, so the same file can
	 * give different results here and in getRelativeDocumentPath.
	 */
	public URI getRelativeSourceRootPath(URI uri) {
		return this.getSourceRoot().relativize(uri);
	}

	/**
	 * A UniApp_Vue project whose src folder holds both manifest.json and pages.json uses src as
	 * its source root, so /work/demo becomes /work/demo/src. Any other project, or one missing
	 * either file, falls back to the project root.
	 */
	public URI getSourceRoot() {
		if(hasNature(NATURE_UNIAPP_VUE) && 
				getFile("src").exists() && 
				getFile("src/manifest.json").exists() &&
				getFile("src/pages.json").exists()){
			return getFile("src").toURI();
		}else{
			return getURI();
		}
	}
	/**
	 * BigInteger.toString(16) drops leading zero digits, so a digest starting with byte 0x0a
	 * yields 31 hex characters and the loop prepends one zero. The bytes come from the platform
	 * default charset, and on any failure the method returns an empty string.
	 */
	public String encoderByMd5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            String md5= new BigInteger(1, md.digest()).toString(16);

            int md5Len = 32;

            // pad with leading zeros to 32 hex digits
            if(md5.length()<md5Len){
            	int diff = md5Len-md5.length();

                for (int i = 0; i < diff; i++) {
                    md5 = "0"+md5;
                }
            }
            return md5;
        } catch (Exception e) {
            System.err.println("MD5加密出现错误");
        }
        return "";
    }
	/**
	 * Backslashes become forward slashes before hashing, so the settings folder name does not
	 * depend on the separator style. An existing file is merged with the given names; a missing
	 * one is created with exactly the given array.
	 */
	public  void addLibraries(String[] libraries){
		File pro = new File(getURI());
		if(pro.exists()){
			String path = pro.getAbsolutePath();
			path = path.replace('\\', '/');
			String md5Name = encoderByMd5(path);
			File config = new File(LanguageServer.appDataDir+"/projects/"+md5Name+"/setting.json");
			if(config.exists()){
				try {
					String json = FileUtils.readFileToString(config);
					// Gson turns JSON arrays into Lists here, which the instanceof check below
					// relies on. A file that parses to null is left untouched.
					Map<String,Object> settings = new Gson().fromJson(json,HashMap.class);
					if(settings!=null){
						if(!settings.containsKey("libraries")){
							List<String> libs = new ArrayList<>();
							libs.addAll(Arrays.asList(libraries));
							settings.put("libraries",libs);
						}else{
							Object libs = settings.get("libraries");
							if(libs instanceof List){
								List list = (List)libs;
								// Merging through a HashSet drops duplicates: adding [a, b] to [b,
								// c] stores a, b and c once each, in no guaranteed order. The
								// original list object is refilled in place, so the map still
								// refers to it.
								Set set = new HashSet<>();
								set.addAll(list);
								set.addAll(Arrays.asList(libraries));
								list.clear();
								list.addAll(set);
							}
						}
						// The whole settings map is rewritten, so keys other than libraries are
						// kept, and a libraries value that is not a list is written back
						// unchanged.
						Gson gson = new GsonBuilder().setPrettyPrinting().create();
						String jsonContent = gson.toJson(settings);
						FileUtils.writeStringToFile(config,jsonContent);
					}
				} catch (IOException | JsonSyntaxException e) {
					IdeLog.logError(null, e);
				}
			}else{
				try {
					// A new file holds only the libraries array; writeStringToFile creates the
					// missing projects/<hash> folders.
					ProjectSetting setting = new ProjectSetting();
					setting.libraries = libraries;
					Gson gson = new GsonBuilder().setPrettyPrinting().create();
					String jsonContent = gson.toJson(setting);
					FileUtils.writeStringToFile(config,jsonContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Exact string match against the stored list; false when nothing is stored.
	 */
	public boolean hasLibrary(String library){
		String[] libraries= libraries();
		if(libraries!=null && libraries.length>0){
			return Arrays.asList(libraries).contains(library);
		}
		return false;
	}
	/**
	 * Does nothing when the settings file is missing or has no libraries list. List.remove drops
	 * only the first matching entry for each name.
	 */
	public  void removeLibraries(String[] libraries){
		File pro = new File(getURI());
		if(pro.exists()){
			String path = pro.getAbsolutePath();
			path = path.replace('\\', '/');
			String md5Name = encoderByMd5(path);
			File config = new File(LanguageServer.appDataDir+"/projects/"+md5Name+"/setting.json");
			if(config.exists()){
				try {
					String json = FileUtils.readFileToString(config);
					Map<String,Object> settings = new Gson().fromJson(json,HashMap.class);
					if(settings!=null){
						if(settings.containsKey("libraries")){
							Object libs = settings.get("libraries");
							if(libs instanceof List){
								List list = (List)libs;
								for(String lib:libraries){
									list.remove(lib);
								}
								Gson gson = new GsonBuilder().setPrettyPrinting().create();
								String jsonContent = gson.toJson(settings);
								FileUtils.writeStringToFile(config,jsonContent);
							}
						}
					}
				} catch (IOException | JsonSyntaxException e) {
					IdeLog.logError(null, e);
				}
			}

		}

	}
	/**
	 * Reads the array from the same hashed setting.json that addLibraries writes. A missing file,
	 * an absent key, or a read or parse error all give an empty array, and a parse error also logs
	 * the raw file text.
	 */
	public String[] libraries(){
		List<String> libs = new ArrayList<>();
		if(getURI()==null){
			return libs.toArray(new String[0]);
		}
		File pro = new File(getURI());
		if(pro.exists()){
			String path = pro.getAbsolutePath();
			path = path.replace('\\', '/');
			String md5Name = encoderByMd5(path);
			File config = new File(LanguageServer.appDataDir+"/projects/"+md5Name+"/setting.json");
			if(config.exists()){
				// Declared outside the try so the raw text is still in scope when a parse error is
				// logged.
				String text = "";
				try {
					String json = FileUtils.readFileToString(config);
					text = json;
					ProjectSetting setting = new Gson().fromJson(json,ProjectSetting.class);
					if(setting!=null) {
						if(setting.libraries!=null) {
							return setting.libraries;
						}
					}

				} catch (JsonSyntaxException e) {
					IdeLog.logError(null, e);
					IdeLog.logError(null, text);
				} catch (IOException e) {
					IdeLog.logError(null, e);
				}
			}
		}
		return libs.toArray(new String[0]);
	}
	/**
	 * Depth-first walk that starts with initFiles in their given order and then the project root.
	 * Each absolute path is visited at most once, so an initial file met again inside the tree is
	 * skipped. A false return from visit skips that directory's children. A CoreException carrying
	 * CANCEL_STATUS stops the whole walk; others are printed and the walk goes on.
	 */
	public void accept(IProjectVisitor visitor,List<File> initFiles) {
		File project = new File(getURI());
		if (project.exists()) {
			Stack<File> visitStack = new Stack<>();
			visitStack.push(project);
			if(CollectionsUtil.isNotEmpty(initFiles)) {
				int len = initFiles.size();
				// Pushed in reverse so the first initial file sits on top and is popped first; the
				// root, pushed earlier, comes after all of them.
				for(int i=0;i<len;i++) {
					visitStack.push(initFiles.get(len-1-i));
				}
			}
			Set<String> visitedFiles = new HashSet<>();
			do {
				File file = visitStack.pop();
				if (file != null && file.exists()&& !visitedFiles.contains(file.getAbsolutePath())) {
					visitedFiles.add(file.getAbsolutePath());
					try {
						if (visitor.visit(file)) {
							if (file.isDirectory()) {
								for (File child : file.listFiles()) {
									visitStack.push(child);
								}
							}
						} else {
							continue;
						}
					} catch (CoreException e) {
						// Identity comparison: only the shared CANCEL_STATUS instance ends the
						// walk.
						if(e.getStatus() == Status.CANCEL_STATUS) {
							return;
						}
						e.printStackTrace();
					}
				}
			} while (!visitStack.isEmpty());
		}
	}

	public File getFile(String path){
		return new File(project,path);
	}

	public String getSourceLocation() {
		return new File(getSourceRoot()).getAbsolutePath();
	}

	public String getLocation() {
		return path;
	}

	public URI getLocationURI() {
		return this.getURI();
	}

	/**
	 * Natures in the order added; duplicates are kept, which makes no difference to hasNature.
	 */
	private List<String> fNatures = new ArrayList<>();
	public static final String NATURE_QUICKAPP = "QuickApp";
	public static final String NATURE_UNIAPP = "UniApp";
	public static final String NATURE_UNIAPP_VUE = "UniApp_Vue";
	public static final String NATURE_WAP2APP = "Wap2App";
	public static final String NATURE_APP = "App";
	public static final String NATURE_WEB = "Web";
	public static final String NATURE_MINIAPP = "MiniApp";
	/**
	 * Empty names are not added.
	 */
	public void addNature(String projectNature) {
		if(StringUtil.isNotEmpty(projectNature)){
			fNatures.add(projectNature);
		}
	}

	public JSIndexQueryHelper getJSIndexQueryHelper(TextDocument doc){
		return JSIndexQueryHelper.createIndexHelper(this, doc);
	}

	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	/**
	 * A non-blank value is returned as an absolute path, resolved against the working directory if
	 * it was relative; a null or blank value is returned as stored.
	 */
	public String getCompilePath() {
		if(StringUtil.isNotBlank(compilePath)){
			return new File(compilePath).getAbsolutePath();
		}
		return compilePath;
	}
	public void setCompilePath(String compilePath) {
		this.compilePath = compilePath;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String[] getCompileFiles() {
		return compileFiles;
	}
	public void setCompileFiles(String[] compileFiles) {
		this.compileFiles = compileFiles;
	}

	public String getPagePath() {
		return pagePath;
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}

	public String getPageQuery() {
		return pageQuery;
	}

	public void setPageQuery(String pageQuery) {
		this.pageQuery = pageQuery;
	}

	/**
	 * Parses package.json at the root into a Gson Map. Returns null when the file is missing,
	 * unreadable or malformed, and the error goes to stderr.
	 */
	public Map<?, ?> getPkgInfo() {
		File pkgFile = getFile("package.json");
		if(pkgFile.exists()) {
			try (FileReader reader = new FileReader(pkgFile)) {
				return new Gson().fromJson(reader, Map.class);
			}catch(JsonSyntaxException | JsonIOException | IOException e) {
				System.err.println("Parse project package.json with error : "+e.getMessage());
				return null;
			}
		}else {
			return null;
		}
	}
	/**
	 * Same as getPkgInfo but for a dependency; module foo reads node_modules/foo/package.json.
	 */
	public Map<?, ?> getPkgInfo(String module) {
		File pkgFile = getFile("node_modules/"+module+"/package.json");
		if(pkgFile.exists()) {
			try (FileReader reader = new FileReader(pkgFile)) {
				return new Gson().fromJson(reader, Map.class);
			}catch(JsonSyntaxException | JsonIOException | IOException e) {
				System.err.println("Parse module "+module+" package.json with error : "+e.getMessage());
				return null;
			}
		}else {
			return null;
		}
	}

	public boolean exists() {
		return project.exists();
	}
	/**
	 * True when the root is an existing regular file, the case of a single file opened as a
	 * project.
	 */
	public boolean isExternal() {
		if(project.exists() && project.isFile()) {
			return true;
		}
		return false;
	}
	/**
	 * First match wins in this order, so a project with both QuickApp and UniApp_Vue natures gets
	 * the QuickApp scope.
	 */
	public String getFullCompletionScopes() {
		if (hasNature(NATURE_QUICKAPP)) {
			return "metadata:/QuickApp.js";
		} else if (hasNature(NATURE_MINIAPP)) {
			return "metadata:/Wx.js";
		} else if (hasNature(NATURE_UNIAPP_VUE)) {
			return "metadata:/Uni.js";
		} else {
			return "metadata:/js";
		}
	}
	/**
	 * Filled from pages.json on the first successful parse by either getEasycomRules or
	 * getUniModuleEasycomRules, shared by both, then returned without rereading the file.
	 */
	private Map<String, String> fEasycomRules = null;
	/**
	 * Returns an empty map without touching the cache when the project lacks UniApp_Vue or
	 * pages.json is missing from the source location; any exception also gives an empty map.
	 */
	public Map<String, String> getEasycomRules() {
		try {
			File pagesFile = new File(getSourceLocation(),"pages.json");
			if (!pagesFile.exists() || !hasNature(NATURE_UNIAPP_VUE)) {
				return Collections.emptyMap();
			}
			if(fEasycomRules != null) {
				return fEasycomRules;
			}
			String contents = FileUtils.readFileToString(pagesFile);
			return fEasycomRules = ParseUtil.getEasycomRules(contents);
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyMap();
		}
	}
	/**
	 * Reads and caches the same pages.json rules in the same field as getEasycomRules, so either
	 * call fills the result the other returns.
	 */
	public Map<String, String> getUniModuleEasycomRules() {
		try {
			File pagesFile = new File(getSourceLocation(),"pages.json");
			if (!pagesFile.exists() || !hasNature(NATURE_UNIAPP_VUE)) {
				return Collections.emptyMap();
			}
			if(fEasycomRules != null) {
				return fEasycomRules;
			}
			String contents = FileUtils.readFileToString(pagesFile);
			return fEasycomRules = ParseUtil.getEasycomRules(contents);
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyMap();
		}
	}


	/**
	 * Fixed provider order, so the project-level lookups below try tcb before aliyun.
	 */
	public String[] getUniCloudProviders() {
		return new String[]{"tcb","aliyun"};
	}

	/**
	 * For example, aliyun gives uniCloud-aliyun, and getCloudActionRoot with tcb builds
	 * uniCloud-tcb/cloudfunctions/uni-clientDB-actions.
	 */
	public String getUnicloudRoot(String provider) {
		return "uniCloud-"+provider;
	}
	public String getCloudFunctionsRoot(String provider) {
		return getUnicloudRoot(provider)+"/cloudfunctions";
	}

	public String getCloudDatabaseRoot(String provider) {
		return getUnicloudRoot(provider)+"/database";
	}

	public String getCloudActionRoot(String provider) {
		return getCloudFunctionsRoot(provider)+"/uni-clientDB-actions";
	}

	public String getValidationRoot(String provider) {
		return getUnicloudRoot(provider)+"/database/validateFunction";
	}

	/**
	 * Pattern.matches needs the whole path to match, so the path must be relative and start with
	 * uni_modules/. \S+ also spans slashes, so nested folders match.
	 */
	public boolean isUniModulePageJson(String path) {
		String pattern = "uni_modules/\\S+/pages.json";
		return Pattern.matches(pattern, path);
	}
	/**
	 * For example, uni_modules/foo/components/bar/bar.vue matches, while an absolute path or one
	 * containing a space does not.
	 */
	public boolean isUniModulesComponent(String path) {
		String vuePattern = "uni_modules/\\S+/components/\\S+.vue";
		String nvuePattern = "uni_modules/\\S+/components/\\S+.nvue";
		return Pattern.matches(vuePattern, path)|| Pattern.matches(nvuePattern, path);
	}
	public boolean isUniModulesPages(String path) {
		String vuePattern = "uni_modules/\\S+/pages/\\S+.vue";
		String nvuePattern = "uni_modules/\\S+/pages/\\S+.nvue";
		return Pattern.matches(vuePattern, path)|| Pattern.matches(nvuePattern, path);
	}

	public String getUniModulesDir() {
		return "uni_modules";
	}
	/**
	 * The provider argument does not change the result; module foo gives uni_modules/foo/uniCloud
	 * for every provider.
	 */
	public String getUniModuleUniCloud(String moduleName,String provider) {
		return getUniModulesDir()+"/"+moduleName+"/uniCloud";
	}

	public  String getUniModuleDatabase(String moduleName , String provider) {
		return getUniModuleUniCloud(moduleName,provider)+"/database";
	}

	public String getUniModuleValidate(String moduleName,String provider) {
		return getUniModuleUniCloud(moduleName,provider)+"/database/validateFunction";
	}

	public String getUniModuleCloudFunction(String moduleName,String provider) {
		return getUniModuleUniCloud(moduleName,provider)+"/cloudfunctions";
	}
	public  String getUniModuleAction(String moduleName,String provider) {
		return getUniModuleCloudFunction(moduleName,provider)+"/uni-clientDB-actions";
	}

	/**
	 * Looks for <action>.js first in each provider's project action folder, then in every
	 * uni_modules module's action folder. Returns the first absolute path found, or null. Module
	 * order follows File.listFiles, which is unspecified.
	 */
	public String findAction(String action) {
		String[] providers = getUniCloudProviders();

		for(String provider:providers) {
			String actionPath = getCloudActionRoot(provider);
			File actions = getFile(actionPath);
			if(actions.exists() && actions.isDirectory()) {
				for(File child:actions.listFiles()) {
					if(child.isFile() && child.getName().equals(action+".js")) {
						return child.getAbsolutePath();
					}
				}
			}
		}
		String uniModulesPath = getUniModulesDir();
		File uniModuels = getFile(uniModulesPath);
		if(uniModuels.exists()&&uniModuels.isDirectory()) {
			for(File module:uniModuels.listFiles()) {
				if(module.isDirectory()) {
					String moduleName = module.getName();
					String actionsPath = getUniModuleAction(moduleName,"");
					File actions = getFile(actionsPath);
					if(actions.exists() && actions.isDirectory()) {
						for(File child:actions.listFiles()) {
							if(child.isFile() && child.getName().equals(action+".js")) {
								return child.getAbsolutePath();
							}
						}
					}
				}
			}
		}else {
			return null;
		}
		return null;
	}

	/**
	 * Same search as findAction, but for <collection>.schema.json; collection user looks for
	 * user.schema.json in each database folder.
	 */
	public String findSchema(String collection) {
		String[] providers = getUniCloudProviders();
		for(String provider:providers) {
			String databasePath = getCloudDatabaseRoot(provider);
			File database = getFile(databasePath);
			if(database.exists() && database.isDirectory()) {
				for(File child:database.listFiles()) {
					if(child.isFile() && child.getName().equals(collection+".schema.json")) {
						return child.getAbsolutePath();
					}
				}
			}
		}

		String uniModulesPath = getUniModulesDir();
		File uniModuels = getFile(uniModulesPath);
		if(uniModuels.exists()&&uniModuels.isDirectory()) {
			for(File module:uniModuels.listFiles()) {
				if(module.isDirectory()) {
					String moduleName = module.getName();
					String databasePath = getUniModuleDatabase(moduleName, "");
					File database = getFile(databasePath);
					if(database.exists() && database.isDirectory()) {
						for(File child:database.listFiles()) {
							if(child.isFile() && child.getName().equals(collection+".schema.json")) {
								return child.getAbsolutePath();
							}
						}
					}
				}
			}
		}else {
			return null;
		}
		return null;
	}

	/**
	 * Checks the exact file path rather than listing folders. Because the module search ignores
	 * the provider, the order is the tcb project database, then all modules, then the aliyun
	 * project database.
	 */
	public File findSchemaByName(String collection) {
		File targetFile = null;
		String[] providers = getUniCloudProviders();
		for(String provider : providers) {
			String dbRootPath = getCloudDatabaseRoot(provider);
			File schemaFile = getFile(dbRootPath + '/' + collection + ".schema.json");
			if(schemaFile.exists()) {
				return schemaFile;
			}
			targetFile = findUniModuleSchemaByName(collection);
			if(targetFile != null) {
				return targetFile;
			}
		}
		return null;
		
	}
	/**
	 * Every provider builds the same module path, so each module's one schema file is checked once
	 * per provider.
	 */
	private File findUniModuleSchemaByName(String collection) {
		String uniModulesPath = getUniModulesDir();
		File uniModuels = getFile(uniModulesPath);
		if(uniModuels.exists()&&uniModuels.isDirectory()) {
			for(File module : uniModuels.listFiles()) {
				if(module.isDirectory()) {
					String moduleName = module.getName();
					for(String provider : getUniCloudProviders()) {
						String moduleDatabasePath = getUniModuleDatabase(moduleName, provider);
						File schemaFile = getFile(moduleDatabasePath + '/' + collection + ".schema.json");
						if(schemaFile.exists()) {
							return schemaFile;
						}
					}
				}
			}
		}else {
			return null;
		}
		return null;
	}
}
