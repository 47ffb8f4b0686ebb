/*
 * Routes an editor client's requests to per-language content processors and to mobile-device
 * launchers, all through static methods. initLanguages builds three shared JS, HTML and CSS
 * language objects and maps many scope strings to them; LSP-backed languages for TypeScript and
 * PHP sit in a separate map and replace the plain entry for their scope once startLspServer has
 * started them. Each editor feature (completion, hover, definition, folding, outline, commenting)
 * takes the same path: resolve a language from the scope, build a Project, init the content
 * processor with the document, then ask it for the result. File changes feed index jobs and are
 * pushed to any launcher whose bound device project matches. The static maps languages, launchers,
 * relatedInfos and fAddLibsJobs hold state shared by all calls, and languages stays null until
 * init or onEvent has run initLanguages.
 */
package com.prirovio.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.core.utils.PlatformUtil;
import com.prirovio.language.css.CSSLanguage;
import com.prirovio.language.events.FileClosedEvent;
import com.prirovio.language.events.FileOpenEvent;
import com.prirovio.language.events.LanguageEvent;
import com.prirovio.language.events.PluginEvent;
import com.prirovio.language.events.RPCEvent;
import com.prirovio.language.html.HTMLLanguage;
import com.prirovio.language.js.JSLanguage;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.IRPCHandler;
import com.prirovio.language.rpc.RPC;
import com.prirovio.language.rpc.StdIO;
import com.prirovio.launcher.core.ADBExitListener;
import com.prirovio.launcher.core.DefaultMobileManager;
import com.prirovio.launcher.core.HMobileDeviceLauncher;
import com.prirovio.launcher.core.ILauncher;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.factory.LauncherFactory;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.internal.RemoteDebugObject;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.launcher.tools.LauncherTools;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.internal.commands.CommentActionKeyCommandHandler;
import io.dcloud.editor.css.parsing.ast.CSSCommentNode;
import io.dcloud.editor.css.parsing.ast.CSSFontFaceNode;
import io.dcloud.editor.css.parsing.ast.CSSKeyFramesNode;
import io.dcloud.editor.css.parsing.ast.CSSMediaNode;
import io.dcloud.editor.css.parsing.ast.CSSPageNode;
import io.dcloud.editor.css.parsing.ast.CSSRuleNode;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.parsing.ast.HTMLElementNode;
import io.dcloud.editor.html.parsing.ast.HTMLNode;
import io.dcloud.editor.html.parsing.ast.HTMLTextNode;
import io.dcloud.editor.js.contentassist.index.JSIndexCacher;
import io.dcloud.editor.js.parsing.ast.JSArgumentsNode;
import io.dcloud.editor.js.parsing.ast.JSArrayNode;
import io.dcloud.editor.js.parsing.ast.JSCommentNode;
import io.dcloud.editor.js.parsing.ast.JSForNode;
import io.dcloud.editor.js.parsing.ast.JSFunctionNode;
import io.dcloud.editor.js.parsing.ast.JSGroupNode;
import io.dcloud.editor.js.parsing.ast.JSObjectNode;
import io.dcloud.editor.js.parsing.ast.JSParametersNode;
import io.dcloud.editor.js.parsing.ast.JSStatementsNode;
import io.dcloud.editor.js.parsing.ast.JSSwitchNode;
import io.dcloud.index.core.IFileStoreIndexingParticipant;
import io.dcloud.index.core.IndexManager;
import io.dcloud.index.core.IndexUrisJob;
import io.dcloud.index.core.build.BuildContext;
import io.dcloud.parsing.ast.IParseNode;
import io.dcloud.parsing.ast.IParseRootNode;
import io.dcloud.parsing.lexer.Range;
import io.dcloud.parsing.util.ParseUtil;
import io.emmet.Emmet;
import io.emmet.eclipse.EclipseEmmet;
import io.emmet.eclipse.EmmetRequest;
import io.emmet.eclipse.EmmetResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Every field and method of this class is static, so all callers share one set of language,
 * launcher and project-relation state.
 */
public class LanguageServer {

	public static final String HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 9191;
	/**
	 * upgradeIndexDB writes this number as text into indexdb/.version and deletes the index
	 * directory whenever the stored text differs from it.
	 */
	public static final int VERSION = 20261217;
	/**
	 * Extension of the library definition files under the predefined libraries folder; libraries()
	 * reports a file named "vue.2.x.sdocml" as the library "vue.2.x".
	 */
	public static String FRAMEWORK_FILE_EXTENSIONS = "sdocml";
	/**
	 * Scope string to language; several scopes share one instance, removeLanguage compares values
	 * by identity, and the map is null until initLanguages first runs.
	 */
	private static Map<String, ILanguage> languages;
	/**
	 * Scope string to LSP language; an entry only reaches languages after startLspServer has
	 * started its server.
	 */
	private static Map<String, CommonLspLanguage> fLspLanguages;
	/**
	 * Scope to language id; vscodeLangId returns "text" for any scope missing here.
	 */
	private static Map<String, String> vscodeLanguageIdMap;
	public static String appDataDir;
	/**
	 * While true, getPluginPath reads the plugin.path workbench property instead of building the
	 * path from installDir.
	 */
	public static boolean DEBUG = true;
	public static int hostPort = 9292;
	public static String installDir;
	public static String applicationPath;
	public static Map<String, Set<String>> langProjects = new HashMap<>();
	/**
	 * Keyed by device uuid; setLaunchId, installPackage, launch, weexDebug and debugLaunch add
	 * entries, and stopLaunch removes them.
	 */
	public static Map<String, HMobileDeviceLauncher> launchers = new HashMap<String, HMobileDeviceLauncher>();
	public static ITransportProtocol transport = null;
	public static String hostPid;
	private static boolean fInitedLanguages = false;
	/**
	 * Project path with forward slashes, mapped to provider name and then to the related project
	 * path; filled by setRelatedInfos and read by getRelatedProject.
	 */
	private static Map<String, Map<String, String>> relatedInfos = new HashMap<>();
	/**
	 * Subfolders of a project root whose files fileChanged ignores; isFilter matches them as a
	 * plain string prefix of projectRoot + "/" + dir, with no trailing separator.
	 */
	private static ArrayList<String> filterDirs = new ArrayList<String>() {
		{
			add("dist");
			add("build");
			add("out");
		}
	};

	/**
	 * Kept in fields so a PluginEvent that removes an LSP plugin can put the plain language back
	 * for its scope.
	 */
	private static ILanguage jsLanguage;
	private static ILanguage htmlLanguage;
	private static ILanguage cssLanguage;
	/**
	 * Set only when the node process sends NodeLanguageServerStarted, so getNodeConnection returns
	 * null until then.
	 */
	private static IMsgConnection fNodeMsgConnection;

	public static void init() {
		try{
			// Language setup, auto-save and Emmet only run when enable is set; launcher setup
			// depends on installDir alone.
			if(enable) {
				initLanguages();
				AutoSaveJob autoSave = new AutoSaveJob();
				// The first auto-save runs after the gap AutoSaveJob reports.
				autoSave.schedule(AutoSaveJob.getSaveTimeGap());
				// The returned singleton is discarded; the call only creates it ahead of the first
				// Emmet request.
				Emmet.getSingleton();
			}
			if(StringUtil.isNotBlank(installDir)){
				initLauncher();
			}
		}catch(Exception e1){
			// Only the exception message is printed, and a failure inside initLanguages also skips
			// the auto-save job, Emmet and the launcher setup that follow it.
			System.err.println(e1.getMessage());
		}
	}

	//初始化Launcher
	public static void initLauncher() {
		// The device listener only starts when a plugins/launcher folder exists under installDir.
		File launcherDir = new File(installDir, "plugins/launcher");
		if (launcherDir.exists()) {
			DeviceStartupListener listener = new DeviceStartupListener();
			listener.earlyStartup();
		}
	}

	/**
	 * Synchronized, and guarded by fInitedLanguages, so the call that onEvent makes for every
	 * event is a no-op after the first successful run.
	 */
	private static synchronized void initLanguages() {
		if (fInitedLanguages || !enable)
			return;
		// Created only once, so a run retried after an earlier failure reuses and overwrites the
		// same maps.
		if(languages == null){
			languages = new HashMap<>();
			vscodeLanguageIdMap = new HashMap<>();
		}

		//先启动node, 方便后续客户端发消息
		startNodeLanguangeServer();
		
		// One JSLanguage instance serves the JS, JSX, JSON, njs, TS and TSX scopes; the TS scope
		// can later be taken over by the LSP language.
		jsLanguage = new JSLanguage();
		languages.put("source.js", jsLanguage);
		languages.put("source.js.jsx", jsLanguage);
		languages.put("source.json", jsLanguage);
		languages.put("source.njs",jsLanguage);
		languages.put("source.ts",jsLanguage);
		 languages.put("source.tsx",jsLanguage);
		
		// One HTML language covers several markup scopes, and the php and asp scopes as well.
		htmlLanguage = new HTMLLanguage();
		languages.put("text.html.basic", htmlLanguage);
		//小程序原生语言支持
		languages.put("source.nml", htmlLanguage);
		languages.put("source.ux.html", htmlLanguage);
		languages.put("source.vue.html", htmlLanguage);
		languages.put("source.wx.html", htmlLanguage);
		languages.put("source.php", htmlLanguage);

		languages.put("source.asp", htmlLanguage);
		
		cssLanguage = new CSSLanguage();
		languages.put("source.css", cssLanguage);
		
		languages.put("source.stylus",cssLanguage);
		languages.put("source.nss", cssLanguage);
		languages.put("source.css.less", cssLanguage);
		languages.put("source.css.scss", cssLanguage);
		
		// No ids are registered for "source.js.jsx", "source.stylus" or "source.asp", so
		// vscodeLangId returns "text" for them.
		vscodeLanguageIdMap.put("source.js", "javascript");
		vscodeLanguageIdMap.put("source.json", "json");
		vscodeLanguageIdMap.put("source.njs", "njs");
		vscodeLanguageIdMap.put("source.ts", "typescript");
		vscodeLanguageIdMap.put("source.tsx", "tsx");

		vscodeLanguageIdMap.put("text.html.basic", "html");
		vscodeLanguageIdMap.put("source.nml", "nml");
		vscodeLanguageIdMap.put("source.ux.html", "ux");
		vscodeLanguageIdMap.put("source.vue.html", "vue");
		vscodeLanguageIdMap.put("source.wx.html", "wxml");


		vscodeLanguageIdMap.put("source.css", "css");
		vscodeLanguageIdMap.put("source.nss", "nss");
		
		vscodeLanguageIdMap.put("source.css.less", "less");
		vscodeLanguageIdMap.put("source.css.scss", "scss");
		vscodeLanguageIdMap.put("source.php", "php");

		// Registering here does not start anything; these scopes keep their plain language until
		// startLspServer replaces it.
		fLspLanguages = new HashMap<>();
		// vscodeLangId("source.ts") resolves to "typescript" because the id map was filled just
		// above.
		TSLspLanguage ts = new TSLspLanguage(LanguageServer.vscodeLangId("source.ts"));
		fLspLanguages.put("source.ts", ts);
		
		// The anonymous factory tells MultiCommonLspLanguage how to create a PHP language per id,
		// whether the plugin is installed and which files it serves.
		fLspLanguages.put("source.php", new MultiCommonLspLanguage(vscodeLangId("source.php"),
				new MultiCommonLspLanguage.NewInstance() {
					public CommonLspLanguage create(String langId) {
						return new PHPLspLanguage(langId);
					}

					// Counts as installed only while a php-intellisense folder exists in the
					// plugin path.
					public boolean isInstalled() {
						String pluginPath = getPluginPath();
						File phpPlugin = new File(pluginPath, "php-intellisense");
						return phpPlugin.exists();
					}

					// Matching is case-sensitive, so a path ending in ".PHP" does not match.
					public boolean matches(String filePath) {
						return filePath != null && filePath.endsWith(".php");
					}
				}));
		
		// Set last, so an exception anywhere above leaves the flag false and the next call retries
		// the whole setup.
		fInitedLanguages = true;
	}
	
	/**
	 * Spawns the bundled node executable on ls/node-ls/out/index.js over stdio; an IOException is
	 * only printed and the connection is then never published.
	 */
	private static void startNodeLanguangeServer() {
		// 启动node语言服务
		try {
			String pluginPath = getPluginPath();
			String nodepath = getNodePath();

			StdIO stdio = new StdIO(nodepath, pluginPath + "/ls/node-ls/out/index.js");
			// The connection is held locally and only published through setNodeMsgConnection once
			// the node side reports it has started.
			final IMsgConnection conn = RPC.createMessageConnection(stdio, true);
			
			// 启动完语言服务
			conn.onNotify("NodeLanguageServerStarted", new IRPCHandler() {
				@Override
				public Object handle(Object params) {
					System.out.println(params);
					setNodeMsgConnection(conn);
					return null;
				}
			});
			
			// The notify handler is registered before listen is called.
			conn.listen();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	protected static void setNodeMsgConnection(IMsgConnection conn) {
		fNodeMsgConnection = conn;
	}
	
	public static IMsgConnection getNodeConnection(){
		return fNodeMsgConnection;
	}
	
	/**
	 * On common JVMs the runtime name has the form "pid@host"; the text before '@' is parsed, and
	 * null is returned when it is not a number.
	 */
	public static Integer getCurrentProcessId(){
	    String segment = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
	    try{
	        return Integer.valueOf(segment);
	    } catch (NumberFormatException ex){
	        // unable to parse pid
	    }
	    return null;
	}
	
	/**
	 * With DEBUG true by default, the plugin.path property decides the path; otherwise it is
	 * installDir + "/plugins".
	 */
	public static String getPluginPath() {
		String pluginPath = installDir + "/plugins";
		if (DEBUG) {
			pluginPath = Workbench.getPropertity("plugin.path");
		}
		return pluginPath;
	}

	/**
	 * For example, with DEBUG off and installDir "/opt/app" on Unix this gives
	 * "/opt/app/plugins/node/node".
	 */
	public static String getNodePath() {
		String pluginPath = getPluginPath();
		return pluginPath + File.separatorChar + "node" + File.separatorChar + "node";
	}

	/**
	 * Computes the offset of the character just before the typed prefix: for "obj.fo" with the
	 * cursor at 6 and prefix "fo", 6 - 2 - 1 = 3, the '.'. A name with '-' such as "font-size"
	 * then becomes ["font-size"] replacing text from the dot onward.
	 */
	private static void transferCompletion(Completion c,Options option,TextDocument doc){
		int offset = option.offset - option.prefix.length() - 1;
		// 含"-"的属性名在"."之后改写为["..."]形式
		if(doc.getChar(offset) == '.'){
			if(c.displayName.contains("-")){
				c.replaceString = "[\"" + c.displayName + "\"]";
				c.replaceOffset = offset;
			}
		}
	}

	public static String evaluateName(TextDocument textDocument, int offset){
		// PHP documents use the HTML language, but the processor is still requested with the
		// document's own scope.
		ILanguage lang = getLanguage(textDocument.getScope().equals("source.php") ? "text.html.basic" : textDocument.getScope());
		if (lang == null)
			return null;
		
		IContentProcessor processor = lang.getContentProcessor(textDocument.getScope());

		String evaluateName = processor.evaluateName(textDocument, offset);
		return evaluateName;
	}

	public static HoverResponse handleHover(TextDocument textDocument, int offset,String projectPath, String nature) {
		ILanguage lang = getLanguage(textDocument.getScope().equals("source.php") ? "text.html.basic" : textDocument.getScope());
		if (lang == null)
			return null;

		IContentProcessor processor = lang.getContentProcessor(textDocument.getScope());

		// Project is built from the project path and the document URI, and the nature is added
		// after processor.init here.
		Project project = ProjectBuilder.build(projectPath, textDocument.getURI());

		processor.init(textDocument, project);
		project.addNature(nature);
		
		HoverResponse result = processor.hoverResult(textDocument, offset, project);
		return result;
	}

	public static ICompletionProposal[] computeCompletions(TextDocument textDocument, Options option) {
		ICompletionProposal[] result = null;
		try {
			// Clears registry entries left by the previous request: with USER_COMPLETION_BEGIN_ID
			// = b and increaseId = b + 3 it removes keys b+1, b+2 and b+3, then resets the counter
			// to b.
			for (double i = Completion.USER_COMPLETION_BEGIN_ID; i < Completion.increaseId; i++) {
				Completion.fAllCompletions.remove(Double.valueOf(i + 1));
			}
			Completion.increaseId = Completion.USER_COMPLETION_BEGIN_ID;
			// Returns null for unknown scopes before any processor work.
			ILanguage lang = getLanguage(textDocument.getScope().equals("source.php") ? "text.html.basic" : textDocument.getScope());
			if (lang == null)
				return null;
			
			IContentProcessor processor = lang.getContentProcessor(textDocument.getScope());
			
			Project project = ProjectBuilder.build(option.projectPath, textDocument.getURI());
			// Nature is added before init here, so the processor sees it during initialization.
			project.addNature(option.projectNature);
			processor.init(textDocument, project);
			// The raw proposals are filtered and ranked below before being returned.
			result = processor.computeCompletions(option);

			String prefix = option.prefix;
			String prefixnocase = prefix.toLowerCase();
			// A HashSet, so the returned array has no defined order; the client must sort by
			// priority.
			Collection<ICompletionProposal> proposals = new HashSet<>();
			if (result != null) {
		
				boolean isEmpty = StringUtil.isEmpty(prefix);
				// Deduplicates by trimmed display string: the first proposal with a given name
				// wins and later ones are dropped even if they would rank higher.
				Set<String> addedProposals = new HashSet<>();
				for (ICompletionProposal proposal : result) {
					String proposalName = proposal.getDisplayString();
					if(StringUtil.isBlank(proposalName)){
						continue;
					}
					proposalName = proposalName.trim();
					if (!addedProposals.contains(proposalName)) {
						addedProposals.add(proposalName);
						// With an empty prefix, or a Completion marked filtered, the proposal is
						// kept without a prefix check and gets +9999 priority.
						if (isEmpty || ((proposal instanceof Completion) && ((Completion) proposal).filtered)) {
							if (proposal instanceof Completion) {
								Completion c = (Completion) proposal;
								c.priority += 9999;
							}
							transferCompletion((Completion)proposal, option, textDocument);
							proposals.add(proposal);
							continue;
						}
						// checkPrefix receives the lowercased prefix; a score of 0 means not every
						// prefix character was found in order, and the proposal is dropped.
						int index = checkPrefix(proposalName, prefixnocase);
						if (index > 0) {
							if (proposal instanceof Completion) {
								Completion c = (Completion) proposal;
								c.priority += index;
							}
							transferCompletion((Completion)proposal, option, textDocument);
							proposals.add(proposal);
						}
					}
				}
			}
			
			// The filtered set replaces the raw result even when it is empty.
			try{
				result = proposals.toArray(new ICompletionProposal[0]);
			}catch(Exception e1){
				System.err.println(e1.getMessage());
			}
			
			System.out.println("[COMPLETIONS：]" + result.length);
		}catch(Exception e1){
			// After any failure the method returns whatever result holds at that moment: null, or
			// the unfiltered processor array if the failure came after computeCompletions.
			e1.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Same lookup and project setup as computeCompletions, then returns the processor's function
	 * details unchanged.
	 */
	public static List<HashMap<String, Object>> getFuncDetail(TextDocument textDocument, Options option) {
		ILanguage lang = getLanguage(textDocument.getScope().equals("source.php") ? "text.html.basic" : textDocument.getScope());
		if (lang == null)
			return null;
		
		IContentProcessor processor = lang.getContentProcessor(textDocument.getScope());
		
		Project project = ProjectBuilder.build(option.projectPath, textDocument.getURI());
		project.addNature(option.projectNature);
		System.out.println("projectpath:" + option.projectPath + ",filepath:" + textDocument.getURI().toString() + ",ProjectNature:" + option.projectNature);
		processor.init(textDocument, project);
		
		List<HashMap<String, Object>> funcDetail = new ArrayList<>();
	
		funcDetail = processor.getFuncDetail(option);

		return funcDetail;
	}

	/**
	 * Scores a name against the prefix in falling tiers: exact 9999, exact ignoring case 9990,
	 * starts with 9680, starts with ignoring case 9630, contains 9380 - (index + 1), contains
	 * ignoring case 9380 - 2 * (index + 1), then an in-order character match from 9000.
	 */
	private static int checkPrefix(String displayName, String prefix) {

		if (displayName.equals(prefix)) {
			return 9999;
		}
		if (displayName.toLowerCase().equals(prefix.toLowerCase())) {
			return 9990;
		}
		if (displayName.startsWith(prefix)) {
			return 9680;
		}
		if (displayName.toLowerCase().startsWith(prefix.toLowerCase())) {
			return 9630;
		}

		// Example: prefix "ge" in "forget" is found at index 3, giving 9380 - 4 = 9376.
		int indexOf = displayName.indexOf(prefix);

		if (indexOf > -1) {
			return 9380 - (indexOf + 1);
		}

		indexOf = displayName.toLowerCase().indexOf(prefix.toLowerCase());
		if (indexOf > -1) {
			return 9380 - 2 * (indexOf + 1);
		}

		// In-order match: each found character costs its position + 1, a match only after
		// lowercasing costs 1 more. Prefix "gt" in "getx": 'g' at 0 gives 9000 - 1 = 8999, 't' at
		// 2 gives 8999 - 3 = 8996. A missing character gives 0.
		int priority = 9000;
		int from = 0;
		for (int i = 0; i < prefix.length(); i++) {
			int index = displayName.indexOf(prefix.charAt(i), from);
			if (index > -1) {
				from = index + 1;
				priority -= from;
			}else {
				index = displayName.toLowerCase().indexOf(prefix.toLowerCase().charAt(i), from);
				if (index > -1) {
					from = index + 1;
					priority -= from;
					priority -= 1;
				}else {
					priority = 0;
					break;
				}
			}
		}

		return priority;

	}

	public static void openProject(Project project) {
	}

	/**
	 * Exact scope lookup, null for unknown scopes; languages must already exist, so initLanguages
	 * has to have run first.
	 */
	public static ILanguage getLanguage(String scope) {
		return languages.get(scope);
	}
	
	/**
	 * Removes every scope whose value is this exact instance, iterating over a copy of the key set
	 * so removal does not disturb the loop.
	 */
	public static void removeLanguage(CommonLspLanguage lang) {
		if(languages == null){
			return;
		}
		if(languages.containsValue(lang)){
			for(Object key: new ArrayList<>(languages.keySet())){
				if(languages.get(key) == lang){
					languages.remove(key);
				}
			}
		}
	}
	
	public static String vscodeLangId(String scope) {
		if(vscodeLanguageIdMap.containsKey(scope)){
			return vscodeLanguageIdMap.get(scope);
		}
		return "text"; //$NON-NLS-1$
	}

	/**
	 * The exit job waits 5 s when language features are enabled and 1 s otherwise, while the index
	 * saving and launcher cleanup below run at once on the calling thread.
	 */
	public synchronized static void doExit() {
		new Job("auto exit") {
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				System.exit(0);
				System.out.println("------------------SERVER SESSION END-------------------"); //$NON-NLS-1$
				return Status.OK_STATUS;
			}

		}.schedule(enable ? 5000L : 1000L);

		ADBExitListener.exit();

		if (enable) {
			// 保存索引
			JSIndexCacher.getInstance().saveALL();// 退出时再次保存所有索引
			// Only LSP languages that startLspServer has placed into languages are uninstalled
			// here.
			for(ILanguage lang : languages.values()){
				if(lang instanceof CommonLspLanguage){
					((CommonLspLanguage)lang).unInstall();
				}
			}
		}
		if (launchers.size() > 0) {
			// Loops over a copy so any change to launchers made during consoleStoped cannot
			// disturb the iteration.
			List<HMobileDeviceLauncher> needCleanLaunchers = new ArrayList<>();
			needCleanLaunchers.addAll(launchers.values());
			for (HMobileDeviceLauncher launch : needCleanLaunchers) {
				launch.consoleStoped();
			}
		}
	}

	/**
	 * For each existing path the index is dropped and requested again; paths that do not exist are
	 * skipped.
	 */
	public static void rebuildProjects(String[] result) {
		for (String path : result) {
			File project = new File(path);
			if (project.exists()) {
				IndexManager.instance().removeIndex(project.toURI());
				IndexManager.instance().getIndex(project.toURI());
			}
		}
	}

	/**
	 * Only the first path, taken as the active project, is indexed; the rest of the array is
	 * ignored.
	 */
	public static void openProjects(String[] result) {
		if (result == null || result.length <= 0) {
			return;
		}

		String activeProject = result[0];

		File project = new File(activeProject);
		if (project.exists()) {
			ensureProjectIndex(activeProject);
		}
	}

	/**
	 * Indexes are removed by URI without checking that the folder still exists.
	 */
	public static void removeProjects(String[] result) {
		for (String path : result) {
			File project = new File(path);
			IndexManager.instance().removeIndex(project.toURI());
		}
	}

	/**
	 * Schedules indexing of this single file, with the in-memory document attached to the job.
	 */
	public static void didChange(TextDocument document, Project project){
		Set<URI> fileUris = new HashSet<>();
		fileUris.add(document.getURI());
		IndexUrisJob indexJob = new IndexUrisJob(project.getURI(),fileUris);
		indexJob.setCurrentDocument(document);
		indexJob.schedule();
	}

	public static void setRelatedInfos(String path, Map<String, String> infos) {
		// Backslashes become forward slashes so keys match the normalized project location used in
		// getRelatedProject: "C:\a\b" is stored as "C:/a/b".
		path = path.replaceAll("\\\\", "/");
		relatedInfos.put(path, infos);
	}

	public static Map<String, Map<String, String>> getRelatedInfos() {
		return relatedInfos;
	}

	public static void updateProjectInfo(JsonObject object) {
		// Both projectPath and uniCloud are required; a missing key makes get return null and the
		// chained call throw.
		String projectPath = object.get("projectPath").getAsString();

		// Each entry of uniCloud maps a provider name to a related project path string.
		JsonObject uniCloud = object.get("uniCloud").getAsJsonObject();
		Map<String, String> infos = new HashMap<>();
		for (Map.Entry<String, JsonElement> entry : uniCloud.entrySet()) {
			String provider = entry.getKey();
			String relatedProjectPath = entry.getValue().getAsString();
			infos.put(provider, relatedProjectPath);
		}

		setRelatedInfos(projectPath, infos);
	}

	/**
	 * When no related projects are recorded, the project itself is returned under the key
	 * "default", so callers always get at least one entry.
	 */
	public static HashMap<String, Project> getAllRelatedProject(Project project) {
		HashMap<String, Project> provider2Project = getRelatedProject(project);
		if (provider2Project.isEmpty()) {
			provider2Project.put("default", project);
		}
		return provider2Project;
	}

	private static HashMap<String, Project> getRelatedProject(Project project) {
		HashMap<String, Project> provider2Project = new HashMap<>();
		provider2Project.clear();
		String projectPath = project.getLocation();
		projectPath = projectPath.replaceAll("\\\\", "/");
		Map<String, Map<String, String>> relatedInfos = getRelatedInfos();
		// Only providers with a non-empty related path produce a Project.
		if (relatedInfos.containsKey(projectPath)) {
			Map<String, String> provider2Path = relatedInfos.get(projectPath);
			for (Map.Entry<String, String> entry : provider2Path.entrySet()) {
				String provider = entry.getKey();
				String relatedPath = entry.getValue();
				if (!relatedPath.isEmpty()) {
					provider2Project.put(provider, new Project(relatedPath));
				}
			}
		}
		return provider2Project;
	}

	/**
	 * 是否是需要过滤掉的文件
	 */
	private static boolean isFilter(String file,String projectRoot) {
		// File and root must use the same separators: with root "/p", "/p/dist/a.js" is filtered
		// but "\p\dist\a.js" is not.
		boolean isFilterFile = false;
		for (String dir : filterDirs) {
			String dirPath = projectRoot + "/" + dir;
			isFilterFile = StringUtil.startsWith(file, dirPath);
			if (isFilterFile) {
				break;
			}
		}
		return isFilterFile;
	}

	/**
	 * Reads manifest.json or package.json and swaps the project's vue library. An explicit
	 * vueVersion of "2" or "3" wins; otherwise the vue version in dependencies decides, and
	 * devDependencies is read only when dependencies is absent.
	 */
	private static void handleVueVersionChanged(String file,Project project) {
		JsonParser parser = new JsonParser();
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			JsonObject object = (JsonObject)parser.parse(reader);
			if(object.has("vueVersion")){
				String vueVersion = object.get("vueVersion").getAsString();
				// Any other vueVersion value leaves the project's libraries as they are.
				if(vueVersion.equals("2") || vueVersion.equals("3")){
					String[] vueLibraries = {"vue.2.x","vue.3.x"};
					project.removeLibraries(vueLibraries);
					if(vueVersion.equals("2")){
						project.addLibraries(new String[]{"vue.2.x"});
					}else{
						project.addLibraries(new String[]{"vue.3.x"});
					}
				}
			}else{
				JsonObject dependObject = null;
				if(object.has("dependencies")){
					dependObject = object.getAsJsonObject("dependencies");
				}else if(object.has("devDependencies")){
					dependObject = object.getAsJsonObject("devDependencies");
				}
				if(dependObject!=null && dependObject.has("vue")){
					String vueVersion = dependObject.get("vue").getAsString();
					if(!vueVersion.isEmpty()){
						String[] vueLibraries = {"vue.2.x","vue.3.x"};
						project.removeLibraries(vueLibraries);
						// "^3.2.0" selects vue.3.x; any other non-empty version, such as
						// "~2.6.14", selects vue.2.x.
						if(vueVersion.startsWith("3.") || vueVersion.startsWith("^3.") || vueVersion.startsWith("~3.")){
							project.addLibraries(new String[]{"vue.3.x"});
						}else{
							project.addLibraries(new String[]{"vue.2.x"});
						}
					}
				}
			}
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally {
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Filters out build folders, indexes the rest and pushes them to devices running this project;
	 * manifest or package changes also re-evaluate the vue library.
	 */
	public static void fileChanged(FileChangeRequest req){
		String projectPath = req.projectPath;
		String[] files = req.files;
		Project project = new Project(projectPath);
		project.addNature(req.projectNatureId);
		URI projectURI = project.getLocationURI();
		Set<URI> fileUris = new HashSet<>();
		Set<File> fileList = new HashSet<>();
		// Normalized to forward slashes and compared with the raw request strings, so the vue
		// check only fires when the client sends absolute paths with forward slashes.
		String manifestPath = project.getFile("manifest.json").getAbsolutePath().replaceAll("\\\\", "/");
		String packagePath = project.getFile("package.json").getAbsolutePath().replaceAll("\\\\","/");
		for (String file : files){
			if(!LanguageServer.isFilter(file,projectPath)) {
				File f = new File(file);
				fileList.add(f);
				fileUris.add(f.toURI());
				if(manifestPath.equals(file) || packagePath.equals(file)){
					handleVueVersionChanged(file,project);
				}
			}
		}
		// When every file was filtered out nothing is indexed or pushed.
		if (fileUris.isEmpty()) {
			return;
		} else {
			// Indexing only happens with language features enabled; the device push below does not
			// depend on enable.
			if(enable) {
				IndexUrisJob urisIndex = new IndexUrisJob(projectURI, fileUris);
				urisIndex.schedule();
			}
			
			// 快应用、uni-app项目只有canPush时才推送到设备
			if ((!project.isQuickApp() && !project.isUniApp() && !project.isUniAppVue()) || req.canPush) {
				// Collects launchers whose bound device project has the same location URI, and
				// switches project to that bound instance so resourceChanged receives it.
				Collection<HMobileDeviceLauncher> hLaunchers = null;
				if (launchers != null && !launchers.isEmpty()) {
					hLaunchers = launchers.values();
				}
				Set<HMobileDeviceLauncher> list = new HashSet<HMobileDeviceLauncher>();
				if (hLaunchers != null) {
					for (HMobileDeviceLauncher launcher : hLaunchers) {
						if (launcher == null)
							continue;

						Mobile mobile = launcher.getMobile();
						if (mobile == null)
							continue;
						Project p = mobile.getProject();
						if (p == null)
							continue;
						URI mURI = p.getLocationURI();
						if (mURI.equals(projectURI)) {
							list.add(launcher);
							project = p;
						}
					}
				}
				if (!list.isEmpty()) {
					// Every remaining file is sent to every matching launcher.
					for (File file : fileList) {
						for (HMobileDeviceLauncher launcher : list) {
							launcher.resourceChanged(project, file);
						}
					}
					System.out.println("fileChanged::::::end");
				}
			}
		}
	}

	/**
	 * Lists each .sdocml library in the predefined folder with whether the project already uses
	 * it; the map is empty when the folder is missing.
	 */
	public static Map<String, Boolean> libraries(LibraryRequest req) {
		Map<String, Boolean> results = new HashMap<>();

		File libPath = new File(getPredefinedLibrariesPath());
		if (libPath.isDirectory()) {
			File[] children = libPath.listFiles();
			if (children != null) {
				Project project = ProjectBuilder.build(req.projectPath, req.filePath);
				List<String> libraries = Arrays.asList(project.libraries());
				for (File child: children) {
					if(child.getName().endsWith("." + FRAMEWORK_FILE_EXTENSIONS)){
						String libName = child.getName().substring(0, child.getName().lastIndexOf("."));
						results.put(libName, libraries.contains(libName));
					}
				}
			}
		}

		return results;
	}

	public static void removeLibraries(LibraryRequest req) {
		File libPath = new File(getPredefinedLibrariesPath());
		if (libPath.isDirectory()) {
			Project project = ProjectBuilder.build(req.projectPath, req.filePath);
			// The project's library list is updated first, then the cached index entry of each
			// library file is dropped.
			project.removeLibraries(req.libraries);
			// Nothing at all happens when the predefined libraries folder is missing.
			for (String lib: req.libraries) {
				File file = new File(libPath, lib+"."+FRAMEWORK_FILE_EXTENSIONS);
				JSIndexCacher.getInstance().removeCache(project.getIndex(), file.toURI().toString());
			}
		}
	}
	
	/**
	 * Key is the project path plus the joined file list; it blocks an identical job while one is
	 * still running, and is synchronized because the job removes its key from a worker thread.
	 */
	private static Map<String, Job> fAddLibsJobs = Collections
			.synchronizedMap(new HashMap<String, Job>());
	/**
	 * Defaults to false; gates language setup, index jobs, auto-save and the longer exit delay.
	 */
	public static boolean enable;

	/**
	 * Returns the requested libraries minus the vue version the project does not use, and clears
	 * both vue libraries from the project so addLibraries can record the chosen one again.
	 * Requests without either vue library pass through unchanged.
	 */
	public static List<String> filterLibraries(String[] libraries,Project project){
		List<String> reqLibraries = new ArrayList<>();
		for(String library : libraries){
			reqLibraries.add(library);
		}
		if(reqLibraries.contains("vue.2.x") || reqLibraries.contains("vue.3.x")){
			String jsonPath = "";
			// uni-app vue projects declare their version in manifest.json, others in package.json.
			if(project.isUniAppVue()){
				jsonPath = project.getFile("manifest.json").getAbsolutePath().replaceAll("\\\\", "/");
			}else {
				jsonPath = project.getFile("package.json").getAbsolutePath().replaceAll("\\\\", "/");
			}
			File jsonFile = new File(jsonPath);
			// Without that file vue.3.x is dropped and vue.2.x is kept by default.
			if(!jsonFile.exists()){
				reqLibraries.remove("vue.3.x");
				return reqLibraries;
			}
			JsonParser parser = new JsonParser();
			FileReader reader = null;
			try {
				reader = new FileReader(jsonPath);
				JsonObject object = (JsonObject)parser.parse(reader);
				if(object.has("vueVersion")){
					String vueVersion = object.get("vueVersion").getAsString();
					if(vueVersion.equals("2") || vueVersion.equals("3")){
						String[] vueLibraries = {"vue.2.x", "vue.3.x"};
						project.removeLibraries(vueLibraries);
						if (vueVersion.equals("2")) {
							reqLibraries.remove("vue.3.x");
						} else {
							reqLibraries.remove("vue.2.x");
						}
					}
				}else{
					JsonObject dependObject = null;
					if(object.has("dependencies")){
						dependObject = object.getAsJsonObject("dependencies");
					}else if(object.has("devDependencies")){
						dependObject = object.getAsJsonObject("devDependencies");
					}
					// Example: dependencies vue "^3.4.0" with a request of {vue.2.x, vue.3.x,
					// vuex.3.x} leaves {vue.3.x, vuex.3.x}; a version matching neither 2 nor 3
					// prefixes leaves both vue entries in.
					if(dependObject != null && dependObject.has("vue")){
						String vueVersion = dependObject.get("vue").getAsString();
						if(!vueVersion.isEmpty()){
							String[] vueLibraries = {"vue.2.x", "vue.3.x"};
							project.removeLibraries(vueLibraries);
							if (vueVersion.startsWith("3.") || vueVersion.startsWith("^3.") || vueVersion.startsWith("~3.")) {
								reqLibraries.remove("vue.2.x");
							} else if (vueVersion.startsWith("2.") || vueVersion.startsWith("^2.") || vueVersion.startsWith("~2.")) {
								reqLibraries.remove("vue.3.x");
							}
						}
					}
				}
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally {
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return reqLibraries;
	}

	/**
	 * 获取项目当前使用的vue版本
	 * 2表示vuejs2x，3表示vuejs3x
	 */
	public static int currentVueVersion(Project project){
		// Returns 3 only when vue.3.x is present; a project with no vue library also reports 2.
		List<String> curLibraries = Arrays.asList(project.libraries());
		if(curLibraries.contains("vue.3.x")){
			return 3;
		}
		return 2;
	}

	public static void addLibraries(LibraryRequest req) {
		String projectPath = req.projectPath;
		String[] libraries = req.libraries;
		// A null or empty request returns before the project is even built.
		if(libraries == null || libraries.length == 0){
			return;
		}
		File libPath = new File(getPredefinedLibrariesPath());
		Project project = ProjectBuilder.build(projectPath, req.filePath);
		List<String> curLibraries = Arrays.asList(project.libraries());
		// vue.2.x与vue.3.x互斥
		List<String> reqLibraries = Arrays.asList(req.libraries);
		// Keeps the two vue versions exclusive: asking for vue.2.x removes vue.3.x only if
		// present, asking for vue.3.x alone always removes vue.2.x, and a request holding both
		// only takes the first branch.
		if (reqLibraries.contains("vue.2.x")) {
			if (curLibraries.contains("vue.3.x")) {
				LibraryRequest removeReq = new LibraryRequest();
				removeReq.projectPath = project.getLocation();
				removeReq.libraries = new String[]{"vue.3.x"};
				removeLibraries(removeReq);
			}
		} else if (reqLibraries.contains("vue.3.x")) {
			// The removal request carries no filePath.
			LibraryRequest removeReq = new LibraryRequest();
			removeReq.projectPath = project.getLocation();
			removeReq.libraries = new String[]{"vue.2.x"};
			removeLibraries(removeReq);
		}
		List<String> aboutToIndexs = new ArrayList<>();
		List<String> aboutToAdds = new ArrayList<>();
		// A library is queued when the project does not list it yet or its file has no index
		// entry, and only if its definition file exists.
		for (String lib: libraries) {
			File file = new File(libPath, lib+"."+FRAMEWORK_FILE_EXTENSIONS);
			if (!curLibraries.contains(lib) || !JSIndexCacher.getInstance().hasFileIndex(project.getIndex(), file.toURI().toString())) {
				if(file.exists()){
					aboutToIndexs.add(file.getAbsolutePath());
					aboutToAdds.add(lib);
				}
			}
		}

		// With nothing to index the project's library list is left untouched.
		if (aboutToIndexs.isEmpty()) {
			return;
		}else{
			// Libraries are recorded on the project before the background indexing has finished.
			project.addLibraries(aboutToAdds.toArray(new String[0]));
		}
		// If an identical job is already queued or running, this call returns without scheduling
		// another.
		final String key = projectPath + "=>" + StringUtil.join(",", aboutToIndexs);
		if (fAddLibsJobs.containsKey(key)) {
			return;
		}
		// Indexes each library file in the background with the JS language's indexing participant;
		// a CoreException for one file is printed and the loop continues.
		Job libJob = new Job("addLibraries for" + projectPath) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor arg0) {
				try {
					// Library files are always indexed by the JS language whatever their own
					// scope.
					ILanguage lang = getLanguage("source.js"); //$NON-NLS-1$
					for (String lib : aboutToIndexs) {
						IFileStoreIndexingParticipant part = lang.createIndexingParticipant(lib);
						if (part != null) {
							BuildContext context = new BuildContext(project, new TextDocument(new File(lib)));
							try {
								part.index(context, project.getIndex(), new NullProgressMonitor());
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					}
				} finally {
					// The key is removed even after a failure, so a later identical request can
					// schedule a new job.
					fAddLibsJobs.remove(key);
				}
				return Status.OK_STATUS;
			}

		};
		fAddLibsJobs.put(key, libJob);
		libJob.schedule();
	}

	public static ICompletionProposal[] loadJavascriptMetadata(String scope) {
		return JSLanguage.loadMetadataCompletions(scope);
	}

	public static CommentResult didComment(TextDocument document, Range select, Project project) {
		ILanguage lang = getLanguage(document.getScope());
		if (lang == null) {
			return null;
		}
		// Only CommonContentProcessor processors are supported; other processors make the method
		// return null.
		CommentActionKeyCommandHandler handler = new CommentActionKeyCommandHandler();
		IContentProcessor processor = lang.getContentProcessor(document.getScope());
		if (processor instanceof CommonContentProcessor) {
			CommonContentProcessor p = (CommonContentProcessor) processor;
			p.init(document, project);
			IDocument jfaceDocument = p.getJFaceDocument();
			// The selection spans the range's length minus one, starting at the range's start
			// offset.
			ITextSelection selection = new TextSelection(jfaceDocument, select.getStartingOffset(), select.getLength()-1);
			return handler.execute(jfaceDocument, selection, select.getStartingOffset(), document.getScope());
		}
		return null;
	}

	public static EmmetResponse emmet(EmmetRequest request) {
		return EclipseEmmet.expandAbbreviation(request);
	}
	
	/**
	 * For example "<plugin path>/ls/data/javascript/libraries".
	 */
	public static String getPredefinedLibrariesPath() {
		return getPluginPath() + "/ls/data/javascript/libraries";
	}
	
	/**
	 * 设置启动调试的设备id，并为其创建launcher
	 */
	public static void setLaunchId(String uuid){
		// Always creates a new launcher, replacing any existing one for the same uuid, and makes
		// the uuid the console id.
		HMobileDeviceLauncher launcher = new HMobileDeviceLauncher(uuid);
		if(launchers == null){
			launchers = new HashMap<String, HMobileDeviceLauncher>();
		}
		launchers.put(uuid, launcher);
		ConsoleThreadStartup.id = uuid;
	}

	public static void installPackage(InstallPackageRequest req) {
		try {
			if(req == null){
				return;
			}

			// The custom ADB path is set only when the given file exists and differs from the
			// current value; a blank or missing path clears it to "".
			if(StringUtil.isNotBlank(req.adbPath)){
				File cFile = new File(req.adbPath);
				if(cFile.exists()){
					String adbPath = cFile.getAbsolutePath();
					if(!adbPath.equals(LauncherTools.getCustomADBPath())){
						LauncherTools.setCustomADBPath(req.adbPath);
					}
				}else{
					LauncherTools.setCustomADBPath("");
				}
			}else{
				LauncherTools.setCustomADBPath("");
			}

			String uuid = req.uuid;
			LauncherRequest mLauncherReq = new LauncherRequest();
			mLauncherReq.platform = req.platform;
			// Only the platform string is copied into the launcher request so getPlatForm can be
			// reused.
			Platform platform = getPlatForm(mLauncherReq);
			Mobile mobile = LauncherCore.getMobile(platform, uuid);
			HMobileDeviceLauncher mlauncher = null;
			if(launchers != null){
				mlauncher = launchers.get(uuid);
			}
			if (mlauncher == null) {
				mlauncher = new HMobileDeviceLauncher(uuid);
				//项目和模拟器做绑定
				if(launchers == null){
					launchers = new HashMap<String, HMobileDeviceLauncher>();
				}
				launchers.put(uuid, mlauncher);
			}

			// With no device found, the error is shown and the console closed, but the new
			// launcher stays registered.
			if(mobile == null){
				Workbench.showNomalMessage(Messages.Language_Tip_ConfirmDeviceDisconnect, "error");
				mlauncher.closeConsole();
				return;
			}
			mlauncher.installPackage(mobile, req.packagePath);
		}catch (Exception e){
			e.printStackTrace();
			// Any exception is printed and reported with an install-failed message.
			Workbench.showNomalMessage("安装失败", "error");
		}
	}

	public static void launch(LauncherRequest req) {
		try {
			// Order matters: ADB path and emulator port are applied before the device lookup
			// below.
			setADBAndPort(req);
			if(StringUtil.isNotBlank(req.nodePath)){
				File nodeFile = new File(req.nodePath);
				if(nodeFile.exists()){
					String nodePath = nodeFile.getAbsolutePath();
					if(StringUtil.isBlank(LauncherTools.NODE_PATH) || !nodePath.equals(LauncherTools.NODE_PATH)){
						LauncherTools.NODE_PATH = nodePath;
					}
				}
			}
			// The custom base package flag is cleared on both sides of the device lookup, and only
			// the platform checks below can turn it back on.
			DefaultMobileManager.setCustom(false);
			String uuid = req.uuid;
			Platform platform = getPlatForm(req);
			Mobile mobile = LauncherCore.getMobile(platform, uuid);
			DefaultMobileManager.setCustom(false);

			if(StringUtil.isNotBlank(req.androidBasePath)){
				File bFile = new File(req.androidBasePath);
				if(bFile.exists() && platform.equals(Platform.ANDROID)){
					DefaultMobileManager.setCustom(true);
					DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
				}
			}

			// iOS base packages apply to iPhone, iPad and the iOS simulator here; debugLaunch
			// checks iPhone and iPad only.
			if(StringUtil.isNotBlank(req.iOSBasePath)){
				File bFile = new File(req.iOSBasePath);
				if(bFile.exists() && (platform.equals(Platform.IPHONE) || platform.equals(Platform.IPAD)
						|| platform.equals(Platform.IOS_SIMULATOR))){
					DefaultMobileManager.setCustom(true);
					DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
				}
			}
			Project project = getProject(req);
			// A uni-app vue project without an appid gets the fixed appid "__UNI__temp__" before
			// running.
			if(project.isUniAppVue() && StringUtil.isBlank(project.getAppid())){
				project.setAppid("__UNI__temp__");
			}
			HMobileDeviceLauncher launcher = null;
			if(launchers != null){
				launcher = launchers.get(uuid);
			}
			if (launcher == null) {
				launcher = new HMobileDeviceLauncher(uuid);
				//项目和模拟器做绑定
				if(launchers == null){
					launchers = new HashMap<String, HMobileDeviceLauncher>();
				}
				launchers.put(uuid, launcher);
			}
			// When the device is gone the tip is printed and the console closed; the launcher
			// stays in launchers.
			if(mobile == null){
				launcher.printlnToConsole(Messages.Language_Tip_ConfirmDeviceDisconnect, null);
				launcher.closeConsole();
				return;
			}
			mobile.setProject(project);
			launcher.runDevice(mobile,project);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void weexDebug(LauncherRequest req){
		try {
			// Same setup as launch without base package or node path handling, then hands the
			// proxy settings to weexDebug.
			setADBAndPort(req);
			String uuid = req.uuid;
			Platform platform = getPlatForm(req);
			Mobile mobile = LauncherCore.getMobile(platform, uuid);
			Project project = getProject(req);
			if(project.isUniAppVue() && StringUtil.isBlank(project.getAppid())){
				project.setAppid("__UNI__temp__");
			}
			HMobileDeviceLauncher launcher = null;
			if(launchers != null){
				launcher = launchers.get(uuid);
			}
			if (launcher == null) {
				launcher = new HMobileDeviceLauncher(uuid);
				//项目和模拟器做绑定
				if(launchers == null){
					launchers = new HashMap<String, HMobileDeviceLauncher>();
				}
				launchers.put(uuid, launcher);
			}
			// Unlike launch, the console is left open when the device is missing.
			if(mobile == null){
				launcher.printlnToConsole(Messages.Language_Tip_ConfirmDeviceDisconnect, null);
				return;
			}
			mobile.setProject(project);
			launcher.weexDebug(mobile, project,req.proxyIp,req.proxyPort,req.proxyChannelId,req.ips);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void debugLaunch(LauncherRequest req) {
		try {
			setADBAndPort(req);
			if(StringUtil.isNotBlank(req.nodePath)){
				File nodeFile = new File(req.nodePath);
				if(nodeFile.exists()){
					String nodePath = nodeFile.getAbsolutePath();
					if(StringUtil.isBlank(LauncherTools.NODE_PATH) || !nodePath.equals(LauncherTools.NODE_PATH)){
						LauncherTools.NODE_PATH = nodePath;
					}
				}
			}

			String uuid = req.uuid;
			Platform platform = getPlatForm(req);
			Mobile mobile = LauncherCore.getMobile(platform, uuid);
			// Here the custom flag is cleared only after the device lookup.
			DefaultMobileManager.setCustom(false);
			if(StringUtil.isNotBlank(req.androidBasePath)){
				File bFile = new File(req.androidBasePath);
				if(bFile.exists() && platform.equals(Platform.ANDROID)){
					DefaultMobileManager.setCustom(true);
					DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
				}
			}

			if(StringUtil.isNotBlank(req.iOSBasePath)){
				File bFile = new File(req.iOSBasePath);
				if(bFile.exists() && (platform.equals(Platform.IPHONE) || platform.equals(Platform.IPAD))){
					DefaultMobileManager.setCustom(true);
					DefaultMobileManager.setCustomPackageFile(bFile.getAbsolutePath());
				}
			}

			Project project = getProject(req);
			if(project.isUniAppVue() && StringUtil.isBlank(project.getAppid())){
				project.setAppid("__UNI__temp__");
			}
			HMobileDeviceLauncher launcher = null;
			if(launchers != null){
				launcher = launchers.get(uuid);
			}
			if (launcher == null) {
				launcher = new HMobileDeviceLauncher(uuid);
				//项目和模拟器做绑定
				if(launchers == null){
					launchers = new HashMap<String, HMobileDeviceLauncher>();
				}
				launchers.put(uuid, launcher);
			}
			if(mobile == null){
				launcher.printlnToConsole(Messages.Language_Tip_ConfirmDeviceDisconnect, null);
				return;
			}
			mobile.setProject(project);
			launcher.debugDevice(mobile, project,req.proxyinfo);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static Platform getPlatForm(LauncherRequest req) {
		// Case-insensitive substring tests in fixed order, with Android as default: "iPhone
		// Simulator" yields IPHONE because "iphone" is tested before "simulator".
		Platform platform = Platform.ANDROID;
		if (req.platform.toLowerCase().contains("android")) {
			platform = Platform.ANDROID;
		} else if (req.platform.toLowerCase().contains("iphone")) {
			platform = Platform.IPHONE;
		} else if (req.platform.toLowerCase().contains("ipad")) {
			platform = Platform.IPAD;
		}else if(req.platform.toLowerCase().contains("simulator")) {
			platform = Platform.IOS_SIMULATOR;
		}
		return platform;
	}

	private static Project getProject(LauncherRequest req) {
		// Always builds a fresh Project from the request fields, so nothing set on an earlier
		// Project carries over.
		String projectPath = req.projectPath;
		Project project = new Project(projectPath);
		project.addNature(req.projectNatureId);
		project.setAppid(req.appid);
		project.setAppName(req.appName);
		project.setCompilePath(req.compilePath);
		project.setPagePath(req.pagePath);
		project.setPageQuery(req.pageQuery);
		return project;
	}

	public static void restartApp(LauncherRequest req){
		// No registered launcher for the uuid means nothing to restart.
		HMobileDeviceLauncher launcher = null;
		if(launchers != null){
			launcher = launchers.get(req.uuid);
		}
		if(launcher == null){
			return;
		}
		try {
			launcher.restartApp(false);
		} catch (OperateException e) {
			System.err.println(e.getMessage());
		}
	}

	public static void pushResources(LauncherRequest req) {
		// Pushes only when the request's project is the one bound to the launcher's device; any
		// missing launcher, device or project ends the call silently.
		HMobileDeviceLauncher launcher = null;
		if(launchers != null){
			launcher = launchers.get(req.uuid);
		}
		if(launcher == null){
			return;
		}
		Mobile mobile = launcher.getMobile();
		if (mobile == null)
			return;
		Project p = mobile.getProject();
		if (p == null)
			return;
		URI mURI = p.getLocationURI();

		Project project = getProject(req);
		if(!project.getLocationURI().equals(mURI)){
			return;
		}
		if(project.isUniAppVue() && StringUtil.isBlank(project.getAppid())){
			project.setAppid("__UNI__temp__");
		}
		// Change details are written onto the bound project p, not onto the freshly built one.
		p.setCompileFiles(req.changeFiles);
		p.setPagePath(req.pagePath);
		p.setPageQuery(req.pageQuery);
		boolean hotRefresh = launcher.supportHotRefresh();
		try {
			System.out.println("pushPackage::::::begin");
			// For uni-app vue projects with changed files only those files are pushed; otherwise
			// the whole package is pushed.
			boolean justRefreshPage = project.isUniAppVue() && req.changeFiles.length > 0;
			if(justRefreshPage) {
				launcher.pushResources(req.changeFiles);
			}else{
				launcher.pushPackage(null, true);
			}
			if (project.isQuickApp() || project.isUniApp() || project.isUniAppVue()) {
				// Only a partial push with changeType other than 1 refreshes the changed pages;
				// every other case refreshes the app in place if hot refresh is supported, else
				// restarts it.
				if(justRefreshPage && req.changeType != 1){
					//指定刷新页面
					launcher.wirteRefreshFile("", req.changeFiles);
				}else {
					if (hotRefresh) {
						launcher.debugRefreshApp();
					} else {
						launcher.restartApp(false);
					}
				}
			}
			System.out.println("pushPackage::::::end");
		} catch (OperateException e) {
			e.printStackTrace();
		}
	}

	public static String testIP(LauncherRequest req) throws OperateException {
		// Returns "" when no launcher is registered or the device cannot be found.
		HMobileDeviceLauncher launcher = null;
		if(launchers != null){
			launcher = launchers.get(req.uuid);
		}
		if(launcher == null){
			return "";
		}

		Platform platform = getPlatForm(req);
		Mobile mobile = LauncherCore.getMobile(platform, req.uuid);
		if(mobile == null){
			launcher.printlnToConsole(Messages.Language_Tip_ConfirmDeviceDisconnect, null);
			return "";
		}

		return launcher.testIP(req.ips,mobile);
	}

	/**
	 * 设置自定义adb路径和安卓模拟器端口
	 */
	public static void setADBAndPort(LauncherRequest req){
		// A null request is ignored; any failure is printed and never reaches the caller.
		try {
			if(req == null){
				return;
			}

			if(StringUtil.isNotBlank(req.adbPath)){
				File cFile = new File(req.adbPath);
				if(cFile.exists()){
					String adbPath = cFile.getAbsolutePath();
					if(!adbPath.equals(LauncherTools.getCustomADBPath())){
						LauncherTools.setCustomADBPath(req.adbPath);
					}
				}else{
					LauncherTools.setCustomADBPath("");
				}
			}else{
				LauncherTools.setCustomADBPath("");
			}

			if(StringUtil.isNotBlank(req.androidSimulatorPort)){
				try{
					// The port is trimmed before parsing: " 5555 " becomes 5555.
					int port = Integer.valueOf(req.androidSimulatorPort.trim());
					// Applied only when positive and different from the current port, compared as
					// strings.
					if(port > 0 && !LauncherCore.ANDROID_SIM_PORT.equals(port+"")){
						LauncherCore.setAndroidSimPort(port);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void startListeningDevice(LauncherRequest req) {
		try {
			// ADB settings are applied first so the listener starts with them.
			setADBAndPort(req);
			DeviceStartupListener listener = new DeviceStartupListener();
			listener.earlyStartup();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void stopLaunch(LauncherRequest req){
		String uuid = req.uuid;
		try {
			Platform platform = getPlatForm(req);
			Mobile mobile = LauncherCore.getMobile(platform, uuid);
			if(mobile == null){
				return;
			}
			DefaultMobileManager.getInstance().stoped(mobile.getProject(),mobile);
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			// The uuid is removed from launchers even when the device lookup fails or throws.
			launchers.remove(uuid);
		}
	}

	public static Map<String,String> getBaseVersion(){
		// Package paths are initialized when either base version is still blank; the map keys are
		// "android" and "ios".
		if(StringUtil.isBlank(LauncherTools.ANDROID_BASE_VERSION) || StringUtil.isBlank(LauncherTools.IPHONE_BASE_VERSION)){
			LauncherTools.initPackagePath();
		}
		Map<String,String> versions = new HashMap<>();
		versions.put("android",LauncherTools.ANDROID_BASE_VERSION);
		versions.put("ios",LauncherTools.IPHONE_BASE_VERSION);
		return versions;
	}

	public static List<Mobile> getMobileList(){
		List<Mobile> mobiles = LauncherCore.getMachineList();
		try{
			//上次选中的设备标记为需要绑定，没有则标记第一个设备
			Mobile preMobile = DefaultMobileManager.getCurrentMobile();
			// Marks at most one device for binding: the last selected device if still listed,
			// otherwise the first one.
			if(mobiles.size() > 0){
				// Devices before the match and after it are set to false; null entries are
				// skipped.
				if(preMobile != null && mobiles.contains(preMobile)){
					boolean isBinding = false;
					for(Mobile mobile : mobiles){
						if(mobile == null){
							continue;
						}
						if(isBinding){
							mobile.setNeedBindingKey(false);
							continue;
						}
						if(mobile.equals(preMobile)){
							mobile.setNeedBindingKey(true);
							isBinding = true;
							continue;
						}
						mobile.setNeedBindingKey(false);
					}
				}else{
					// The other devices are left as they are, and a null first entry is returned
					// unmarked.
					Mobile mobile = mobiles.get(0);
					if(mobile == null){
						return mobiles;
					}
					mobile.setNeedBindingKey(true);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return mobiles;
	}

	public static List<RemoteDebugObjectUI> getMobileRemoteDebugObjects(){
		// The current device comes first in the result when it is an Android device, and is
		// removed from the list so the loop does not add it again.
		List<RemoteDebugObjectUI> remoteDebugObjectUIs = new ArrayList<>();
		List<Mobile> mobiles = LauncherCore.getMachineList();
		Mobile currentMobile = DefaultMobileManager.getCurrentMobile();

		try {
			//先处理ios设备，直接全部获取所有iOS设备的调试地址，java做分发
			List<Mobile> iOSMobiles = LauncherCore.getMachineList(Platform.IPHONE);
			// iOS debug URLs are fetched once for all devices by passing null; a current iPhone
			// device is not moved to the front and is handled by the loop.
			Map<String,List<RemoteDebugObject>> iPhoneRemoteDebugObjects = null;
			if(iOSMobiles != null && iOSMobiles.size() > 0){
				ILauncher iPhoneLauncher = LauncherFactory.buildLauncher(Platform.IPHONE);
				iPhoneRemoteDebugObjects = iPhoneLauncher.getRemoteDebugUrls(null);
			}
			//优先处理当前使用的调试设备
			if(currentMobile != null && mobiles.contains(currentMobile)){
				if(currentMobile.getPlatform() == Platform.ANDROID){
					ILauncher mobileLauncher = LauncherFactory.buildLauncher(currentMobile.getPlatform());
					Map<String, List<RemoteDebugObject>> remoteDebugObjects = mobileLauncher.getRemoteDebugUrls(currentMobile);
					remoteDebugObjectUIs.add(new RemoteDebugObjectUI(currentMobile,remoteDebugObjects));
					mobiles.remove(currentMobile);
				}else if(currentMobile.getPlatform() == Platform.IPHONE){
				}
			}

			// A failure on one device is printed and the loop moves on to the next.
			for(Mobile mobile : mobiles){
				try{
					if(mobile.getPlatform() == Platform.ANDROID){
						ILauncher launcher = LauncherFactory.buildLauncher(mobile.getPlatform());
						Map<String, List<RemoteDebugObject>> remoteDebugObjects = launcher.getRemoteDebugUrls(mobile);
						remoteDebugObjectUIs.add(new RemoteDebugObjectUI(mobile,remoteDebugObjects));
					}else if(mobile.getPlatform() == Platform.IPHONE){
						String uuid = mobile.getUuid();
						// An iPhone whose uuid is a key receives the whole shared map; others get
						// an empty map.
						if(iPhoneRemoteDebugObjects != null && iPhoneRemoteDebugObjects.containsKey(uuid)){
							remoteDebugObjectUIs.add(new RemoteDebugObjectUI(mobile,iPhoneRemoteDebugObjects));
						}else{
							remoteDebugObjectUIs.add(new RemoteDebugObjectUI(mobile, new HashMap<String, List<RemoteDebugObject>>()));
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return remoteDebugObjectUIs;
	}

	public static List<String> getUXReferences(FileChangeRequest req){
		// Returns project-relative paths of the changed files, plus pages that refer to changed
		// page files, found through the index.
		String[] files = req.files;
		List<String> list = new ArrayList<String>();
		// An empty file array returns an empty list.
		if(files.length < 1){
			return list;
		}
		Set<String> fileSet = new HashSet<String>();
		Collections.addAll(fileSet, files);
		Project project = new Project(req.projectPath);
		project.addNature(req.projectNatureId);
		HTMLIndexQueryHelper query = HTMLIndexQueryHelper.createIndexHelper(project, null);
		IndexManager indexManager = IndexManager.instance();
		Map<String, Set<String>> references = null;
		String projectPath = project.getLocation();
		// 项目尚无索引时直接返回变动的文件
		if (!indexManager.isExistsUri(project.getLocationURI())) {
			// Without an index, or without page references, only the changed files themselves are
			// returned.
			addFilesToList(list, fileSet, projectPath);
			return list;
		}
		
		references = query.getUxPageReferences(indexManager.getIndex(project.getLocationURI()));
		if (references == null || references.isEmpty()) {
			addFilesToList(list, fileSet, projectPath);
			return list;
		}
		
		// Page files use ".ux" in quick app projects and ".nml" otherwise.
		String uxExtend = ".nml";
		if (project.isQuickApp()) {
			uxExtend = ".ux";
		}
		for (String fpath : fileSet) {
			addFileToList(list, projectPath, fpath);
			getUXFileFromReferences(list, references, uxExtend, fpath, false);
		}
		return list;
	}
		
	private static void addFilesToList(List<String> list, Set<String> fileSet, String projectPath) {
		for (String fpath : fileSet) {
			addFileToList(list, projectPath, fpath);
		}
	}
	
	private static void addFileToList(List<String> list, String projectPath,String fpath) {
		if (StringUtil.isBlank(fpath))
			return;
		// Relativizes by plain text replacement: "/p/pages/a.ux" with project path "/p" becomes
		// "/pages/a.ux"; every occurrence of the project path is removed.
		list.add(new File(fpath).getAbsolutePath().replace(projectPath, ""));
	}
	
	//扩展名比较时忽略大小写
	private static void getUXFileFromReferences(List<String> list,Map<String, Set<String>> references,String uxExtend,String fpath,boolean needAdd) {
		// Walks referencing pages depth-first; references are keyed by file URI string. The start
		// file is not added here because its caller already added it; referencing pages are added
		// with the path stored in the index.
		if (StringUtil.isBlank(fpath))
			return;
		
		if (!fpath.toLowerCase().endsWith(uxExtend))
			return;

		if (list.contains(fpath)) {
			return;
		}else{
			if(needAdd){
				list.add(fpath);
			}
		}
		Set<String> set = references.get(new File(fpath).toURI().toString());
		if (set == null || set.isEmpty())
			return;
		
		for (String rPath : set) {
			if (StringUtil.isBlank(rPath))
				continue;
			if (!rPath.toLowerCase().endsWith(uxExtend))
				continue;
			
			// A referencing page already in the list is not visited again.
			if (list.contains(rPath)) {
				continue;
			}

			getUXFileFromReferences(list, references, uxExtend, rPath, true);
		}
	}
	
	public static Help openHelp(OpenHelpRequest req) {
		ILanguage lang = getLanguage(req.scope);
		if (lang == null)
			return null;
		
		IContentProcessor detector = lang.getContentProcessor(req.scope);
		if (detector == null)
			return null;
		
		// The document is built from the contents in the request, not from the file on disk.
		TextDocument doc = new TextDocument(req.contents);
		doc.setURI(new File(req.filePath).toURI());
		doc.setScope(req.scope);
		
		Project project = null;
		// Without a project path a NullProject is used.
		if (StringUtil.isNotBlank(req.projectPath)) {
			project = new Project(new File(req.projectPath).toURI());
			project.addNature(req.nature);
		} else {
			project = new NullProject();
		}
		
		detector.init(doc, project);		
		return detector.openHelp(doc, req.offset, project);
	}
	
	public static Definition[] gotoDefinition(GotoDefinitionRequest req){
		ILanguage lang = getLanguage(req.scope);
		if (lang == null)
			return null;
		
		IHyperlinkDetector detector = lang.getHyperlinkDetector(req.scope);
		if (detector == null)
			return null;
		
		TextDocument doc = new TextDocument(req.contents);
		doc.setURI(new File(req.filePath).toURI());
		doc.setScope(req.scope);
		
		// Unlike openHelp, the project always comes from ProjectBuilder.
		Project project = ProjectBuilder.build(req.projectPath, req.filePath);
		
		project.addNature(req.nature);		
		return detector.gotoDefinitions(doc, req.offset, project);
	}
	
	public static Definition locateDOMNodeInFile(LocateDOMNodeRequest req)
	{
		// Works only for HTML scope and reads the file from disk; nodeIndexs is a path of child
		// positions that counts element nodes and skips text nodes.
		ILanguage lang = new HTMLLanguage();
		if (lang == null) {
			return null;
		}
	
		if (req.scope.equals("text.html.basic")) {
			try {
				String contents = FileUtils.readFileToString(new File(req.filePath));
				IParseRootNode root = lang.createAST(contents);
				if(root.hasChildren()) {
					Definition def = new Definition();
					IParseNode node = root;
					// Example: [1, 0] selects the second non-text child of the root, then that
					// node's first non-text child; an empty list returns the root's own offsets.
					for(int i = 0; i < req.nodeIndexs.size(); ++i) {
						int index = req.nodeIndexs.get(i);
						IParseNode[] children = node.getChildren();
						node = null;
						// count is decremented per non-text child, so index 0 picks the first such
						// child.
						int count = index;
						
						for(int k = 0; k < children.length; ++k) {							
							if(children[k] instanceof HTMLTextNode) {
								continue;
							} else if(--count < 0) {
								node = children[k];
								break;
							}
						}
						
						// An index past the last non-text child ends the walk with node null, and
						// the method returns null.
						if(node == null) {
							break;
						}						
					}

					if(node != null) {
						def.startOffset = node.getStartingOffset();
						def.endOffset = node.getEndingOffset();
						def.filePath = req.filePath;
						return def;
					}
				}				

				return null;				
			}
			catch(Exception e) {
				IdeLog.logError(e);
			}
		}
		return null;
	}
	
	public static String locateDOMNodeToPath(LocateDOMNodeRequest req)
	{
		// Builds the reverse of locateDOMNodeInFile: a path down the tree to the innermost node
		// containing startOffset.
		ILanguage lang = new HTMLLanguage();
		if (lang == null) {
			return null;
		}
	
		if (req.scope.equals("text.html.basic")) {
			StringBuilder cache = new StringBuilder();
			try {
				String contents = FileUtils.readFileToString(new File(req.filePath), "ISO8859-1");
				IParseRootNode root = lang.createAST(contents);
				if(!root.hasChildren()) {
					return null;
				}
				IParseNode node = root;
				boolean first = true;
				// Each level appends "index,name", where index counts non-text siblings and name
				// is the tag name or "#", giving for example "0,html,1,body".
				while (node != null) 
				{
					IParseNode[] children = node.getChildren();
					node = null;
					int index = 0;
					for(int i = 0; i < children.length; ++i) 
					{
						IParseNode temp = children[i];
						if(temp instanceof HTMLTextNode) {
							continue;
						} 
						String name = "#";
						if(temp instanceof HTMLElementNode) {
							name = ((HTMLElementNode)temp).getName();
						}
						// Both ends are inclusive; the walk stops at the first level where no
						// child contains the offset.
						if(temp.getStartingOffset() <= req.startOffset && temp.getEndingOffset() >= req.startOffset) 
						{
							if(!first) {
								cache.append(',');
							}
							first = false;
							cache.append(index);
							cache.append(',');
							cache.append(name);
							node = temp;
							break;
						}
						index++;
					}
				}	
				// Returns an empty string when no top-level child contains the offset.
				return cache.toString();
			}
			catch(Exception e) {
				IdeLog.logError(e);
			}
		}
		return null;
	}
	
	
	public static class FoldingStruct{
		FoldingStruct parent;
		
		@Expose
		int startline,endline;

		@Expose
		List<FoldingStruct> children;

		public void addChild(FoldingStruct child) {
			if (children == null) {
				children = new ArrayList<FoldingStruct>();
			}
			children.add(child);
		}
	}

	/**
	 * Turns the AST into nested multi-line fold ranges; current[0] is the innermost open fold and
	 * starts as an unsaved root whose children are returned, or null if there are none.
	 */
	public static Object getFoldStruct(final ReconcilerRequest params){
		ILanguage lang = getLanguage(params.scope);
		if (lang == null) {
			return null;
		}
		final IDocument document = new Document(params.contents);
		IParseRootNode root = lang.createAST(document.get());
		if (root != null) {
			// A one-element array so the anonymous visitor can change which node is current.
			final FoldingStruct[] current = new FoldingStruct[1];
			current[0] = new FoldingStruct();
			ParseUtil.treeApply(root, new ParseUtil.IASTVisitor() {

				// && binds tighter than ||, so the final test means an HTMLNode that is not an
				// HTMLTextNode; statement blocks directly under a function or for node are
				// excluded.
				private boolean isFoldable(IParseNode child) {
					return child instanceof CSSCommentNode || child instanceof CSSRuleNode
							|| child instanceof CSSMediaNode || child instanceof CSSPageNode
							|| child instanceof CSSFontFaceNode || child instanceof CSSKeyFramesNode // CSS
							|| child instanceof JSCommentNode || child instanceof JSFunctionNode // JS
							|| child instanceof JSObjectNode || child instanceof JSSwitchNode
							|| (child instanceof JSStatementsNode && !(child.getParent() instanceof JSFunctionNode)
									&& !(child.getParent() instanceof JSForNode))
							|| child instanceof JSArrayNode || child instanceof JSGroupNode
							|| child instanceof JSArgumentsNode || child instanceof JSParametersNode
							|| child instanceof JSForNode || child instanceof HTMLNode
							&& !(child instanceof HTMLTextNode); // HTML
				}

				// Pops only for nodes enterNode pushed, since both sides use the same foldable and
				// multi-line tests, keeping pushes and pops paired.
				@Override
				public boolean exitNode(IParseNode node) {

					if (isFoldable(node)) {
						try {
							int startLine = document.getLineOfOffset(node.getStartingOffset());
							int endLine = document.getLineOfOffset(node.getEndingOffset());
							if (endLine > startLine) {
								current[0] = current[0].parent;
							}
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
					return true;
				}

				@Override
				public boolean enterNode(IParseNode node) {
					if (isFoldable(node)) {
						try {
							int startLine = document.getLineOfOffset(node.getStartingOffset());
							int endLine = document.getLineOfOffset(node.getEndingOffset());
							if (endLine > startLine) {
								FoldingStruct child = new FoldingStruct();
								child.startline = startLine;
								child.endline = endLine;
								child.parent = current[0];
								current[0].addChild(child);
								current[0] = child;
							}
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
					return true;
				}

			});
			// The root itself is never returned, only its children.
			return current[0].children;
		}
		return null;
	}
	
	
	public static class OutlineItem{
		public OutlineItem() {
		}
		public OutlineItem parent;
		@Expose
		public String name;
		/**
		 * Offsets and ranges stay -1 until a language fills them.
		 */
		@Expose
		public int startoffset=-1;
		@Expose
		public int endoffset=-1;
		@Expose
		public int range_start=-1;
		@Expose
		public int range_end=-1;
		@Expose
		public Completion.Type type;
		@Expose
		public List<OutlineItem> children;
		/**
		 * Null children are ignored, and the list is created on first add.
		 */
		public void addChild(OutlineItem child) {
			if(child == null){
				return;
			}
			if (children == null) {
				children = new ArrayList<OutlineItem>();
			}
			children.add(child);
		}
		
	}
	
	public static Object getOutline(ReconcilerRequest params){
		ILanguage lang = getLanguage(params.scope);
		if(lang == null) {
			return null;
		}				
		TextDocument document = new TextDocument(params.contents);
		document.setScope(params.scope);
		File file = new File(params.filePath);
		document.setURI(file.toURI());
	
		// Outline comes from the request contents; the second argument is always null here.
		return lang.getOutlineItems(document, null);
	}
	
	/**
	 * True exactly when the scope is non-empty and has a registered language.
	 */
	public static boolean isSupportOutline(String scope){
		if(StringUtil.isNotEmpty(scope)){
			ILanguage lang = getLanguage(scope);
			if(lang != null){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isSupportLanguage(String scope){
		if(StringUtil.isNotEmpty(scope)){
			ILanguage lang = getLanguage(scope);
			if(lang != null){
				return true;
			}
		}
		return false;
	}
	
	public static void onEvent(RPCEvent event) {
		// Runs first so language maps exist before any event is handled.
		initLanguages();
		if (event instanceof FileOpenEvent) {
			FileOpenEvent openEvent = (FileOpenEvent) event;
			if (StringUtil.isNotEmpty(openEvent.projectPath) && StringUtil.isNotEmpty(openEvent.filePath)) { // opened file from project
				// Opening a .vue or .nvue file adds the vue libraries the project's config allows.
				if(openEvent.filePath.endsWith(".vue") || openEvent.filePath.endsWith(".nvue")) {
					LibraryRequest req = new LibraryRequest();
					req.projectPath = openEvent.projectPath;
					// filterLibraries drops the vue version the project does not use before
					// addLibraries runs.
					req.libraries = new String[] {"vue.2.x", "vue.3.x", "vuex.3.x", "vuerouter.3.x"};

					// req.filePath is never set here, so the project is built from its path alone.
					Project project = ProjectBuilder.build(req.projectPath, req.filePath);
					List<String> filterLibraries = LanguageServer.filterLibraries(req.libraries, project);

					req.libraries = filterLibraries.toArray(new String[filterLibraries.size()]);
					LanguageServer.addLibraries(req);
				}
				for (Map.Entry<String, CommonLspLanguage> lang : fLspLanguages.entrySet()) {
					if (lang.getValue() instanceof MultiCommonLspLanguage) {
						MultiCommonLspLanguage multiLang = (MultiCommonLspLanguage) lang.getValue();
						// Starts the LSP server of every multi-language that accepts the opened
						// file.
						if (multiLang.onFileOpen(openEvent.filePath, openEvent.projectPath)) {
							startLspServer(lang.getKey());
						}
					}
				}
				//确保项目索引已建立
				ensureProjectIndex(openEvent.projectPath);				
			}
		} else if (event instanceof FileClosedEvent) {
			FileClosedEvent closedEvent = (FileClosedEvent) event;
			// Only files opened outside any project are handled; their external-file project index
			// is removed when one exists.
			if (StringUtil.isEmpty(closedEvent.projectPath)) { // closed file outside a project
				URI proUri = new File(closedEvent.filePath).toURI();
				if (ExternalFileProjects.contains(proUri)) {
					removeProjects(new String[] { closedEvent.filePath });
				}
			}
		} else if (event instanceof PluginEvent) {
			PluginEvent pEvent = (PluginEvent) event;
			ILanguage fallbackLang = null;
			List<String> langIds = new ArrayList<String>();
			// Only the typescript-server and php-intellisense plugins map to scopes; any other
			// plugin changes nothing.
			if("typescript-server".equals(pEvent.plugin)) {
				langIds.add("source.ts");
				fallbackLang = jsLanguage;
			} else if ("php-intellisense".equals(pEvent.plugin)) {
				langIds.add("source.php");
				fallbackLang = htmlLanguage;
			}
			
			for(String langId : langIds) {
				CommonLspLanguage lang = fLspLanguages.get(langId);					
				
				// Operator 1 installs and starts the server only if not already installed.
				if(pEvent.operator == 1 && !lang.isInstalled()) { //installed
					lang.setInstalled(true); // needs to happen before start server so didOpen can pickup the event
					startLspServer(langId);
				} else if (pEvent.operator == -1) {
					// Operator -1 uninstalls and puts the plain language back for the scope.
					lang.setInstalled(false);
					lang.unInstall();
					if(fallbackLang != null) {
						languages.put(langId, fallbackLang);
					}
				}
			}
		} else if (event instanceof LanguageEvent) {
			LanguageEvent langEvent = (LanguageEvent) event;
			// Starts the server only for scopes that have an LSP language.
			if (fLspLanguages.containsKey(langEvent.language)) {
				startLspServer(langEvent.language);
			}
		}
	}

	private static void startLspServer(final String langName) {
		// Nothing happens for an unknown scope or a language not marked installed.
		final CommonLspLanguage lang = fLspLanguages.get(langName);
		if (lang == null || !lang.isInstalled()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Locks on the language so two starts for the same scope run one after
					// another.
					synchronized (lang) {
						if(languages.containsKey(langName)){
							ILanguage lang1 = languages.get(langName);
							if(lang1 instanceof CommonLspLanguage){
								CommonLspLanguage lspLang = (CommonLspLanguage)lang1;
								//如果存在server 连接,不再进行其他初始化动作
								//也就是语言链接只会保持一次
								if(lspLang.isServerStarted("")){
									return;
								}
							}
						}
						lang.startLSPServer("");
						// Only after the server starts does the LSP language replace the plain one
						// for this scope; a failure is printed and the plain language stays.
						languages.put(langName, lang);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "start lang server for " + langName).start(); //$NON-NLS-1$
	}
	
	protected static void ensureProjectIndex(String projectPath) {
		// getIndex runs on a new thread so the caller is not blocked, and only when the project
		// folder exists.
		final Project project = new Project(projectPath);
		new Thread(new Runnable() {

			public void run() {
				if (project.exists())
					IndexManager.instance().getIndex(project.getURI());
			}
		}).start();
	}
	
	/**
	 * 传输通道建立后稍作延迟再初始化
	 */
	public static void onTransportStarted() {
		// init runs on a new thread after the delay; an interrupted sleep is printed and init
		// still runs.
		new Thread(new Runnable() {

			public void run() {
				try{
					Thread.sleep(50L);
				}catch(InterruptedException e2){
					e2.printStackTrace();
				}
				init();
			}
		}).start();
	}

	private static boolean isEnable() {
		return enable;
	}

	public static void setAppData(String appdata) {
		if(StringUtil.isNotEmpty(appdata)) {
			File homeDir = new File(appdata);
			// On Windows a missing folder is replaced by the user's AppData\Roaming application
			// folder; null or empty input is stored as given.
			if (!homeDir.exists() && PlatformUtil.isWindows()) {
				appdata = System.getProperty("user.home")
						+ File.separatorChar
						+ "AppData"
						+ File.separatorChar
						+ "Roaming"
						+ File.separatorChar
						+ "HBuilder X";
			}
		}
		appDataDir = appdata;
	}
	
	public static void upgradeIndexDB(){
		// Uses the user.appdata system property, not appDataDir.
		String location = System.getProperty("user.appdata");
		location = location + File.separatorChar + "indexdb";
		File dbDir = new File(location);
		// Without an indexdb folder nothing is done.
		if(dbDir.exists()){
			File verFile = new File(dbDir,".version");
			if(verFile.exists()){
				String ver = "";
				try {
					ver = FileUtils.readFileToString(verFile);
				} catch (IOException e) {
				}
				// A matching version keeps the index; a read failure leaves ver empty, which
				// forces a rebuild.
				if(String.valueOf(VERSION).equals(ver)){
					return;
				}
			}
			
			try{
				FileUtils.deleteDirectory(dbDir);
				// commons-io creates the parent folder again, so the version file exists for the
				// next start.
				FileUtils.writeStringToFile(verFile, String.valueOf(VERSION));
			}catch(IOException e){
				
			}
		}
	}

	public static boolean isSupportFeature(String feature, LanguageFeatures params) {
		// Unknown feature names return false.
		if("IndexFeature".equals(feature)){
			//判断是否在索引顺序里，如图片或者其他默认忽略
			List<IFileStoreIndexingParticipant> handlers = IndexManager.instance().getIndexParticipants(new File(params.filePath).getName());
			return CollectionsUtil.isNotEmpty(handlers);
		}else if("OutlineFeature".equals(feature)){
			return isSupportOutline(params.scope);
		}else if("FoldFeature".equals(feature)){
			return getLanguage(params.scope) != null;
		}else if("HoverFeature".equals(feature)){
			return getLanguage(params.scope) != null;
		}else if("DefinitionFeature".equals(feature)){
			return getLanguage(params.scope) != null;
		}else if("CompletionFeature".equals(feature)){
			return getLanguage(params.scope) != null;
		}
		return false;
	}
}
