/*
 * Serves as the RPC entry point for a language and device-launcher service. execute takes a
 * Request that names a service and carries a JSON body, dispatches on that name to static
 * LanguageServer calls, LauncherCore, PackageHandler and a few parsers, and fills a Response with
 * a status and a JSON body. main runs exactly one request as a command-line process: it parses
 * arguments into static settings on LanguageServer, LauncherTools and CTranslate, picks a
 * transport, upgrades the index database, reads the request JSON from a file, calls execute once,
 * prints the result between markers and exits. Those static settings must be in place before
 * execute runs, because its handlers read fields such as LanguageServer.enable and appDataDir.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.console.core.ConsoleThreadStartup;
import com.prirovio.core.Platform;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.events.FileClosedEvent;
import com.prirovio.language.events.FileOpenEvent;
import com.prirovio.language.events.LanguageEvent;
import com.prirovio.language.events.PluginEvent;
import com.prirovio.language.events.RPCEvent;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.core.LauncherCore;
import com.prirovio.launcher.core.exception.OperateException;
import com.prirovio.launcher.core.internal.Mobile;
import com.prirovio.launcher.core.listener.DeviceStartupListener;
import com.prirovio.launcher.tools.LauncherTools;
import com.prirovio.pack.core.PackageHandler;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import io.dcloud.core.logging.IdeLog;
import io.dcloud.parsing.lexer.Range;
import io.emmet.eclipse.EmmetRequest;
import io.emmet.eclipse.EmmetResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.thrift.TException;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

/**
 * Implements the Thrift service interface through execute, version and ping. The only instance
 * state is the auto-exit job; everything else lives in static fields of other classes, so several
 * RPCHandler instances share it.
 */
public class RPCHandler implements com.prirovio.thrift.LanguageServer.Iface {

    /**
     * Holds the job passed to setupAutoExit; nothing else in this class reads it.
     */
    private AutoExitJob fAutoExitJob;

    /**
     * Ends the JVM with code 0 after printing the output block, or with -1 after printing the
     * stack trace of any exception, in which case no output block is printed.
     */
    public static void main(String[] args) throws Exception {
		try {
			
			// parseArgs only logs an args4j error and still returns the Args object, so any option
			// it did not set keeps whatever default Args gives it.
			Args bootArg = parseArgs(args);
			
            String mOSBit = bootArg.getosBit();
            // Stores the OS bitness statically so launcher tools can read it later.
            LauncherTools.m_OsBit = mOSBit;
            String mIsColdBoot = bootArg.getIsColdBoot(); //该处继续定义是否为冷启动
            // Only the exact string "true" turns cold boot on; any other value leaves the static
            // flag unchanged rather than setting it to false.
            if(mIsColdBoot.equals("true")){
            	 LauncherTools.m_isColdBoot = true;
            } 
            
			// The translation path may be replaced further down when blank, which is why the
			// install and application paths are assigned before that check.
			String mPath = bootArg.getNLSFile();
			CTranslate.m_TranslateFilePath = mPath;
			String mDefaultNLSFile = bootArg.getdefaultNLSFile();
			CTranslate.m_DefaultTranslateFilePath = mDefaultNLSFile;
			
			// setAppData runs first so that the system property copies whatever appDataDir it
			// produced.
			LanguageServer.setAppData(bootArg.getData());
			System.setProperty("user.appdata", LanguageServer.appDataDir);

			LanguageServer.installDir = bootArg.getInstallDir();
			LanguageServer.applicationPath = bootArg.getApplicationPath();
			// A blank translation path falls back to the i18n file under the application path,
			// e.g. "/opt/app" gives "/opt/app/plugins/ls/i18n.ts.json"; this needs applicationPath
			// assigned just above.
			if(StringUtil.isBlank(mPath)){
				CTranslate.m_TranslateFilePath = LanguageServer.applicationPath + "/plugins/ls/i18n.ts.json";
			}
			 
			
			
			// Debug mode is on only for the exact string "true".
			LanguageServer.DEBUG = "true".equals(bootArg.getDebug());
			// Integer.parseInt throws NumberFormatException on a null or non-numeric port, which
			// the outer catch turns into exit code -1.
			LanguageServer.hostPort = Integer.parseInt(bootArg.getHostPort());
			LanguageServer.hostPid = bootArg.getHostPid();
			LanguageServer.enable = bootArg.isEnableContentAssist();
			
			// An empty host pid selects the Thrift transport; any non-empty pid selects the pipe
			// transport.
			if (StringUtil.isEmpty(bootArg.getHostPid())) {
				LanguageServer.transport = new ThriftTransportProtocol();
			} else {
				LanguageServer.transport = new PipeTransportProtocol();
			}

			// The index database is upgraded before the request runs so handlers see it in its
			// current form.
			LanguageServer.upgradeIndexDB();

			
			String method = bootArg.getServiceName();
			// FileUtils.readFileToString(File) reads the whole file using the platform default
			// charset.
			String requestJson = FileUtils.readFileToString(new File(bootArg.getJsonfile()));
			
			Request requstData = new Request();
			requstData.setServiceName(method);
			requstData.setJsonBody(requestJson);
			// The request carries no uuid here, so the response's requestId is whatever the
			// Request default is.
			Response res = new RPCHandler().execute(requstData);
			
			// The JSON is wrapped in "startoutput:" and "endoutput" markers so a caller can cut it
			// out of stdout, which also receives the method name execute prints. A body of {}
			// yields "startoutput:{}endoutput"; a null body is concatenated as the text "null".
			String oumtmsg ="startoutput:";
			oumtmsg+=res.jsonBody;
			oumtmsg+="endoutput";
			System.out.println(oumtmsg);
			
			// System.exit ends the JVM even while threads started by handlers, such as the
			// listener thread in launcher/getMobileList, are still running.
			System.exit(0);
		} catch (Exception e) {
				e.printStackTrace();
				System.exit(-1);
		}
    }

    /**
     * Fills an Args object from the command line via args4j annotations on Args.
     */
    private static Args parseArgs(String[] args) {
        Args argObj = new Args();
        try {
            CmdLineParser parser = new CmdLineParser(argObj);
            parser.parseArgument(args);
        } catch (CmdLineException e) {
            // The parse error is logged and swallowed, so main carries on with whatever was
            // parsed.
            IdeLog.logError(null, e);
        }
        return argObj;
    }


    /**
     * Copies the request uuid into the response, rejects gated prefixes when assist is disabled,
     * then walks an if/else chain of exact service names, so the first match wins. An unmatched
     * name returns a response with only requestId set. Branches whose body is empty skip their
     * work and set no status. Any Throwable from a handler becomes status 403 with body "{}".
     */
    @Override
    public Response execute(final Request request) throws TException {
        final Response resp = new Response();
		try {
			resp.requestId = request.uuid;
			String method = request.serviceName;
			// Each service name is printed to stdout; in main's one-shot mode this appears before
			// the output markers.
			System.out.println(method);
			// With assist disabled, names starting with textDocument/, javascript/, workspace/ or
			// workbench/onevent get status 500 and no work is done; other prefixes such as
			// launcher/, project/ and textDocuments/ still run. A null method throws here and ends
			// as 403.
			if (!LanguageServer.enable
					&& (method.startsWith("textDocument/") || method.startsWith("javascript/")
							|| method.startsWith("workspace/") || method.startsWith("workbench/onevent"))) {
				resp.status = 500;
				return resp;
			}
			// Updates the shared appDataDir only when the given directory exists; otherwise the
			// old value stays. A parse error is printed and the response goes back with no status
			// set.
			if ("server/env".equals(method)) {
				try {
					Gson gson = new Gson();
					Environment env = gson.fromJson(request.jsonBody, Environment.class);
					if (StringUtil.isNotEmpty(env.appData)) {
						File dataDir = new File(env.appData);
						if (dataDir.exists()) {
							LanguageServer.appDataDir = env.appData;
						}
					}
					resp.status = 200;
					return resp;
				} catch (Exception e) {
					e.printStackTrace();
					return resp;
				}
			} else if ("fastapp/fetchurls".equals(method)) {
				try {
					Gson gson = new Gson();
					RemoteRequest params = gson.fromJson(request.jsonBody, RemoteRequest.class);
					Map<String, List<FastAppParser.FetchUrl>> urls = FastAppParser.getFetchurls(params.projectPath);
					resp.jsonBody = new Gson().toJson(urls);
					resp.status = 200;
					return resp;
				} catch (Exception e) {
					e.printStackTrace();
					return resp;
				}
			} else if ("textDocument/foldStruct".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
					// The Expose-only Gson writes just the fields of the fold structure that carry
					// @Expose.
					resp.jsonBody = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
							.toJson(LanguageServer.getFoldStruct(params));
					resp.status = 200;
				}
			} else if ("textDocument/outline".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
				ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
				// As with the fold structure, only @Expose fields of the outline reach the JSON.
				resp.jsonBody = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
						.toJson(LanguageServer.getOutline(params));
					resp.status = 200;
				}
			} else if ("textDocument/supportOutline".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
					// The JSON is built by concatenation; a boolean prints as true or false, e.g.
					// {"support":true}.
					resp.jsonBody = "{\"support\":"+LanguageServer.isSupportOutline(params.scope)+"}";
					resp.status = 200;
				}
			} else if ("textDocument/supportFeatures".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					LanguageFeatures params = gson.fromJson(body, LanguageFeatures.class);
					boolean support = true;
					// A missing features list answers false. Otherwise the answers are ANDed and
					// && short-circuits: for ["a","b"] where "a" is unsupported, "b" is never
					// checked. An empty list answers true.
					if (params.features == null) {
						 support = false;
					} else {
						for(String feature : params.features) {
							support = support&&LanguageServer.isSupportFeature(feature,params);
						}					
					}
					resp.jsonBody = "{\"support\":"+support+"}";
					resp.status = 200;
				}
			}
			else if ("textDocument/supportLanguage".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
					// Same shape as the outline check, asking about language support for the scope
					// instead.
					resp.jsonBody = "{\"support\":"+LanguageServer.isSupportLanguage(params.scope)+"}";
					resp.status = 200;
				}
			} else if ("javascript/metadata".equals(method)) {
				// Needs no body; metadata is loaded with an empty string argument and serialised
				// with only @Expose fields.
				ICompletionProposal[] proposals = LanguageServer.loadJavascriptMetadata("");
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				resp.jsonBody = gson.toJson(proposals);
				resp.status = 200;
			} else if ("textDocument/evaluateName".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					EvaluateRequest params = gson.fromJson(body, EvaluateRequest.class);
					// The scope sets both the scope and the location type, and the URI comes from
					// filePath; a null filePath makes new File throw, which ends as 403.
					TextDocument document = new TextDocument(params.contents);
					document.setScope(params.scope);
					document.setLocationType(params.scope);
					document.setURI(new File(params.filePath).toURI());
					String evaluateName = LanguageServer.evaluateName(document, params.offset);
					// A null name becomes "" so the body always has a string under "result".
					if (evaluateName == null) {
						evaluateName = "";
					}
					Map<String,String> result = new HashMap<String,String>();
					result.put("result", evaluateName);
					resp.jsonBody = new Gson().toJson(result);
					resp.status = 200;
				}
			} else if ("textDocument/hover".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					HoverRequest params = gson.fromJson(body, HoverRequest.class);
					TextDocument document = new TextDocument(params.contents);
					document.setScope(params.scope);
					document.setLocationType(params.scope);
					document.setURI(new File(params.filePath).toURI());
					// A null hover result yields empty html and url strings, so the client always
					// gets both keys.
					HoverResponse hoverResult = LanguageServer.handleHover(document, params.offset, params.projectPath,
							params.nature);
					Map<String, String> result = new HashMap<String, String>();
					result.put("html", hoverResult != null ? hoverResult.html : "");
					result.put("url", hoverResult != null ? hoverResult.url : "");
					resp.jsonBody = new Gson().toJson(result);
					resp.status = 200;
				}
			} else if ("textDocument/completion".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					CompletionRequest params = gson.fromJson(body, CompletionRequest.class);
					TextDocument document = new TextDocument(params.contents);
					document.setScope(params.scope);
					document.setLocationType(params.scope);
					document.setURI(new File(params.filePath).toURI());

					// The completion range spans the whole document, from 0 for document.length()
					// characters.
					Options option = new Options();
					option.offset = params.offset;
					option.prefix = params.prefix;
					
					option.projectPath = params.projectPath;
					
					option.projectNature = params.nature;
					// The cast keeps only the low 16 bits of the int code.
					option.activeChar = (char) params.activeChar;
					option.range_start = 0;
					option.range_length = document.length();
					option.autoActivated = params.autoActivated;

					
					option.px2remDecimalLength = params.px2remDecimalLength;
					option.px2remEnabel = params.px2remEnabel;
					option.px2upxDecimalLength = params.px2upxDecimalLength;
					option.px2upxEnabel = params.px2upxEnabel;
					// Double.valueOf throws on a null or non-numeric proportion; catching
					// Throwable turns off px-to-rem conversion instead of failing the request,
					// e.g. "abc" sets px2remEnabel to false.
					try
					{
						option.px2remProportion = Double.valueOf(params.px2remProportion);
					} catch (Throwable e) {
						option.px2remEnabel = false;
						e.printStackTrace();						
					}
					// Same fallback for px-to-upx: a bad proportion disables that conversion only.
					try
					{
						option.px2upxProportion = Double.valueOf(params.px2upxProportion);
					} catch (Throwable e) {
						option.px2upxEnabel = false;
						e.printStackTrace();						
					}
					// locationType, fullCompletions and the prefix are read after
					// computeCompletions, so the body reports whatever values the document and
					// options hold once it returns.
					ICompletionProposal[] proposals = LanguageServer.computeCompletions(document, option);
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("completions", proposals);
					result.put("locationType", document.getLocationType());
					result.put("fullCompletions", document.getFullCompletions());
					result.put("updatedPrefix", option.prefix);
					resp.jsonBody = new Gson().toJson(result);
					resp.status = 200;
				}
			} else if ("textDocument/getProposalInfo".equals(method)) {
				String body = request.jsonBody;
				Map<String, String> result = new HashMap<String, String>();
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					// Gson reads numbers in an untyped Map as Double, so an id of 5 arrives as
					// 5.0; hence the instanceof Double check and the Double key for the shared
					// completion table.
					Map params = gson.fromJson(body, Map.class);
					if (params.containsKey("id")) {
						Object value = params.get("id");
						
						if (value instanceof Double) {
							Double id = (Double)value;
							if (Completion.fAllCompletions.containsKey(id)) {
								Completion completion = Completion.fAllCompletions.get(id);
								if (completion != null) {
									if(completion.info != null) {
										// Jsoup parses the proposal HTML and removes every anchor
										// nested in a code element; html() then gives back the
										// whole rebuilt document as a string.
										Document html = Jsoup.parse(completion.info.getProposalInfo());
										Elements els=html.select("code a");
										if(els!=null){
											els.remove();
										}
										result.put("content", html.html());
									} else {
										result.put("content", "");
									}
									
								}
							}
						}
					}
				}
				resp.jsonBody = new Gson().toJson(result);
				resp.status = 200;
			} else if ("workspace/openProjects".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					// The body must be a JSON array of strings, passed on as project identifiers.
					String[] result = gson.fromJson(body, String[].class);
					LanguageServer.openProjects(result);
					resp.status = 200;
				}
			} else if ("workspace/removeProjects".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					System.out.println(body);
					Gson gson = new Gson();
					// Same array shape as openProjects; the raw body is also echoed to stdout.
					String[] result = gson.fromJson(body, String[].class);
					LanguageServer.removeProjects(result);
					resp.status = 200;
				}
			} else if ("textDocument/didChange".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					ReconcilerRequest params = gson.fromJson(body, ReconcilerRequest.class);
					TextDocument document = new TextDocument(params.contents);
					document.setScope(params.scope);
					document.setURI(new File(params.filePath).toURI());
					if (StringUtil.isNotEmpty(params.projectPath)) {
						Project project = new Project(params.projectPath);
						project.addNature(params.nature);
						LanguageServer.didChange(document, project);						
					} else {
						Project project = ExternalFileProjects.get(document.getURI());
						LanguageServer.didChange(document,project);	
					}
					
				}
			} else if ("textDocument/didComment".equals(method)) {//添加注释响应函数
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					CommentRequest params = gson.fromJson(body, CommentRequest.class);
					TextDocument document = new TextDocument(params.contents);
					document.setScope(params.scope);
					document.setURI(new File(params.filePath).toURI());
					// The selection becomes a Range from selectionStart to selectionEnd.
					Range select = new Range(params.selectionStart, params.selectionEnd);
					CommentResult result = LanguageServer.didComment(document,select,new Project(params.projectPath));
					// Status is 200 even when no comment result comes back; the body then stays
					// unset.
					resp.status = 200;
					if (result != null) {
						resp.jsonBody = new Gson().toJson(result);
					}
					
				}
			} else if ("textDocument/emmet".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					EmmetRequest params = gson.fromJson(body, EmmetRequest.class);
					// Status is 200 whether or not emmet returns a result; only a non-null result
					// is serialised.
					EmmetResponse result = LanguageServer.emmet(params);
					resp.status = 200;
					if (result != null) {
						String contents = new Gson().toJson(result);
						resp.jsonBody = contents;
					}
					
				}
			} else if ("workspace/rebuildproject".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					System.out.println(body);
					Gson gson = new Gson();
					// Same string-array body as openProjects; answers {} once the rebuild call
					// returns.
					String[] result = gson.fromJson(body, String[].class);
					LanguageServer.rebuildProjects(result);
					resp.jsonBody = "{}";
					resp.status = 200;
				}
			} else if ("project/libraries".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					LibraryRequest req = gson.fromJson(request.jsonBody, LibraryRequest.class);
					// Answers a map from name to Boolean as produced by LanguageServer.libraries.
					Map<String, Boolean> result = LanguageServer.libraries(req);
					resp.status = 200;
					resp.jsonBody = new Gson().toJson(result);
				}
			} else if ("project/addlibraries".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					LibraryRequest req = gson.fromJson(request.jsonBody, LibraryRequest.class);
					// Adding, removing libraries and file-change notices set no status or body.
					LanguageServer.addLibraries(req);
				}
			} else if ("project/removelibraries".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					LibraryRequest req = gson.fromJson(request.jsonBody, LibraryRequest.class);
					LanguageServer.removeLibraries(req);
				}
			} else if ("project/filechanged".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					FileChangeRequest req = gson.fromJson(request.jsonBody, FileChangeRequest.class);
					LanguageServer.fileChanged(req);
				}
			} else if ("project/updateProjectInfo".equals(method)) {//更新工程信息   
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					JsonParser parser = new JsonParser();
			    	// getAsJsonObject throws if the body is not a JSON object, which the outer
			    	// catch turns into 403.
			    	JsonObject object = parser.parse(request.getJsonBody()).getAsJsonObject();

					LanguageServer.updateProjectInfo(object);
				}
			} else if ("launcher/installPackage".equals(method)) {//安装安卓、IOS
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					InstallPackageRequest req = gson.fromJson(request.jsonBody, InstallPackageRequest.class);
					// Passes the parsed install request on and sets no status or body.
					LanguageServer.installPackage(req);
					
				}
			} else if ("textDocument/gotoDefinition".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					GotoDefinitionRequest req = gson.fromJson(request.jsonBody, GotoDefinitionRequest.class);
					Definition[] result = LanguageServer.gotoDefinition(req);
					resp.status = 200;
					// A null result becomes "[]" so the client always receives an array.
					if(result != null) {
						resp.jsonBody = new Gson().toJson(result);;
					} else {
						resp.jsonBody = "[]";
					}
				}
			} else if ("textDocument/locateDOMNodeInFile".equals(method) || "textDocuments/locateDOMNodeInFile".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					LocateDOMNodeRequest req = gson.fromJson(request.jsonBody, LocateDOMNodeRequest.class);
					Definition result = LanguageServer.locateDOMNodeInFile(req);
					resp.status = 200;
					if(result != null) {
						resp.jsonBody = new Gson().toJson(result);;
					} else {
						resp.jsonBody = "{}";
					}
				}
			} else if ("textDocument/locateDOMNodeToPath".equals(method)||"textDocuments/locateDOMNodeToPath".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					LocateDOMNodeRequest req = gson.fromJson(request.jsonBody, LocateDOMNodeRequest.class);
					String result = LanguageServer.locateDOMNodeToPath(req);
					resp.status = 200;
					// The path is placed inside quotes by concatenation, e.g. "html>body" gives
					// {"nodePath":"html>body"}.
					if(result != null) {
						String nodePathJson = "{\"nodePath\":\"";
						nodePathJson+=result;
						resp.jsonBody = nodePathJson+"\"}";
					} else {
						resp.jsonBody = "{}";
					}
				}
			}  else if ("textDocument/openHelp".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					OpenHelpRequest req = gson.fromJson(request.jsonBody, OpenHelpRequest.class);
					Help result = LanguageServer.openHelp(req);
					resp.status = 200;
					// A null help result becomes {}.
					if(result != null) {
						resp.jsonBody = new Gson().toJson(result);
					} else {
						resp.jsonBody = "{}";
					}
				}
			} else if ("file/getReferences".equals(method)) {
				if (StringUtil.isNotEmpty(request.jsonBody)) {
					Gson gson = new Gson();
					// Reuses the file-change request shape and serialises whatever getUXReferences
					// returns.
					FileChangeRequest req = gson.fromJson(request.jsonBody, FileChangeRequest.class);
					resp.status = 200;			
					resp.jsonBody = new Gson().toJson(LanguageServer.getUXReferences(req));					
				}
			} else if ("server/close".equals(method)) {
				// Only calls doExit; unlike closeServer this does not end the process itself.
				LanguageServer.doExit();
			} else if ("launcher/getMobileServerPort".equals(method)) {
				Gson gson = new Gson();
				resp.status = 200;
				String mTemp = "{\"serverPort\":\"";
				int mTimes = 0;
				// Polls up to 10 times, 500 ms apart (about 5 s), while the port still equals
				// 12306, blocking the calling thread; after that it returns whatever value the
				// port holds, even if unchanged. The port is sent as a JSON string.
				while(ConsoleThreadStartup.randomPort==12306&&mTimes<10){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt is printed and ignored; the loop keeps counting.
						e.printStackTrace();
					}
					mTimes++;
				}
				mTemp+=ConsoleThreadStartup.randomPort;
				resp.jsonBody = mTemp +"\"}";
			} else if ("launcher/insertMobile".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					JsonParser mParser = new JsonParser();
					JsonObject mObject = mParser.parse(body).getAsJsonObject();
					// JsonObject.get returns null for a missing key, so any absent field throws on
					// getAsString and ends as 403.
					String mMobileName = mObject.get("name").getAsString();
					String mUDID = mObject.get("udid").getAsString();
					String mPlatformStr = mObject.get("platform").getAsString();
					String mOSVersion = mObject.get("version").getAsString();
					Mobile mMobile = new Mobile(mMobileName, "");
					mMobile.setUuid(mUDID);
					mMobile.setOSVersion(mOSVersion);
					
					// Platform mapping is case-sensitive: "android" gives ANDROID, "IOS_SIMULATOR"
					// gives IOS_SIMULATOR, and anything else, including "Android", gives IPHONE.
					Platform mPlatform = Platform.IPHONE;
					if(mPlatformStr.equals("android")){
						mPlatform = Platform.ANDROID;
					}else if(mPlatformStr.equals("IOS_SIMULATOR")){
						mPlatform = Platform.IOS_SIMULATOR;
					}
					// The device name and UDID are logged to stderr.
					System.err.println("zbc connect Mobile is "+mMobileName+"=>"+mUDID);
					
					mMobile.setPlatform(mPlatform);
			    	// Sets no status or body for the add.
			    	LauncherCore.addMobile(mMobile);
				}
			} else if ("launcher/removeMobile".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					JsonParser mParser = new JsonParser();
					JsonObject mObject = mParser.parse(body).getAsJsonObject();
					String mMobileName = mObject.get("name").getAsString();
					String mUDID = mObject.get("udid").getAsString();
					String mPlatformStr = mObject.get("platform").getAsString();
					// Same platform mapping as insertMobile; removal itself is keyed by UDID and
					// platform.
					Platform mPlatform = Platform.IPHONE;
					if(mPlatformStr.equals("android")){
						mPlatform = Platform.ANDROID;
					}else if(mPlatformStr.equals("IOS_SIMULATOR")){
						mPlatform = Platform.IOS_SIMULATOR;
					}
					Mobile mMobile = new Mobile(mMobileName, "");
					mMobile.setUuid(mUDID);
					mMobile.setPlatform(mPlatform);
					LauncherCore.removeMobile(mUDID,mPlatform);
				}
			} else if ("launcher/getMobileList".equals(method)) {
				 Gson gson = new Gson();
				 resp.status = 200;		
				 // The list is serialised first, so any ADB or listener change made by the thread
				 // below cannot alter this answer.
				 resp.jsonBody = gson.toJson(LanguageServer.getMobileList());
				 String reqBody = request.jsonBody;
				 // The same request body is parsed on a new thread, which sets the ADB settings
				 // and restarts the Android listener while the response is returned; the anonymous
				 // class captures gson and reqBody.
				 new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							LauncherRequest req = gson.fromJson(reqBody, LauncherRequest.class);
							LanguageServer.setADBAndPort(req);
							DeviceStartupListener.startAndroidLauncher();//重新启动监听
						} catch (Exception e) {
							// Failures in the background thread are only printed and never reach
							// the response.
							e.printStackTrace();
						}

					}
				},"start new android listen").start();
			} else if ("launcher/getBaseVersion".equals(method)) {
				 Gson gson = new Gson();
				 resp.status = 200;		
				 // Serialises whatever getBaseVersion returns with status 200.
				 resp.jsonBody = gson.toJson(LanguageServer.getBaseVersion());
			} else if ("launcher/runDevice".equals(method)) {
				Gson gson = new Gson();
				 // Run, debug, Weex debug, stop, launch id, ADB, device listening, resource push
				 // and app restart calls each parse a LauncherRequest and set no status or body.
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.launch(req);
			} else if ("launcher/debugDevice".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.debugLaunch(req);				
			} else if ("launcher/weexDebug".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.weexDebug(req);	
			} else if ("launcher/stopDevice".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.stopLaunch(req);			
			} else if ("launcher/setLaunchId".equals(method)) {
				Gson gson = new Gson();
				LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				// Only the uuid of the parsed request is used.
				LanguageServer.setLaunchId(req.uuid);
			} else if ("launcher/setADBAndPort".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.setADBAndPort(req);	
			} else if ("launcher/startListeningDevice".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.startListeningDevice(req);	
			} else if ("launcher/pushResources".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.pushResources(req);	
			} else if ("launcher/restartApp".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 LanguageServer.restartApp(req);	
			} else if ("launcher/testIP".equals(method)) {
				Gson gson = new Gson();
				 LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				 String ip = "";
				 // An OperateException leaves ip as "", so native_ip is an empty string; other
				 // exceptions reach the outer catch and give 403.
				 try {
					 ip = LanguageServer.testIP(req);
				} catch (OperateException e) {
					e.printStackTrace();
				}	
				 resp.status = 200;		
				 HashMap<String,String> returnmap = new HashMap<String,String>();
				 returnmap.put("native_ip", ip);
				 resp.jsonBody = new Gson().toJson(returnmap);
			} else if ("launcher/getRemoteDebugObject".equals(method)) {
				Gson gson = new Gson();
				// The body is filled before ADB setup and the listener start run on this thread;
				// if either throws, the outer catch replaces it with 403 and {}.
				resp.status = 200;		
				resp.jsonBody = gson.toJson(LanguageServer.getMobileRemoteDebugObjects());
				LauncherRequest req = gson.fromJson(request.jsonBody, LauncherRequest.class);
				LanguageServer.setADBAndPort(req);
				DeviceStartupListener.startAndroidLauncher();//此处是开启监听
			} else if (method.startsWith("package/")) {
				resp.jsonBody = new PackageHandler().handleRequest(method, request.jsonBody);
				resp.status = 200;
			} else if ("workbench/onevent".equals(method)) {
				Gson gson = new Gson();
				// Parsed twice: first as RPCEvent just to read type, then as the concrete event
				// class. Literal-first equals avoids a null-type error, and an unknown type is
				// ignored but still answers 200 with {}.
				RPCEvent event = gson.fromJson(request.jsonBody,RPCEvent.class);
				if("FileOpen".equals(event.type)) {
					FileOpenEvent openEvent = gson.fromJson(request.jsonBody,FileOpenEvent.class);					
					LanguageServer.onEvent(openEvent);
				} else if("FileClosed".equals(event.type)) {
					FileClosedEvent closedEvent = gson.fromJson(request.jsonBody,FileClosedEvent.class);					
					LanguageServer.onEvent(closedEvent);
				}  else if("Language".equals(event.type)) {
					LanguageEvent langEvent = gson.fromJson(request.jsonBody,LanguageEvent.class);	
					LanguageServer.onEvent(langEvent);
				} else if("Plugin".equals(event.type)) {
					PluginEvent pluginEvent = gson.fromJson(request.jsonBody,PluginEvent.class);	
					LanguageServer.onEvent(pluginEvent);
				}
				resp.jsonBody = "{}";
				resp.status = 200;
			} else if ("unicloud/printlog".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					Map<?, ?> params = gson.fromJson(body, Map.class);
					
					// String.valueOf turns a missing key into the text "null" rather than failing.
					String requestId = String.valueOf(params.get("requestId"));
					String functionName = String.valueOf(params.get("functionName"));
					String log = String.valueOf(params.get("log"));
					Workbench.printRequestLog(requestId, functionName, log);
				}
				// Answers 200 with {} even when the body is empty.
				resp.jsonBody = "{}";
				resp.status = 200;
			}else if ("textDocument/jsfuncdetail".equals(method)) {
				String body = request.jsonBody;
				if (StringUtil.isNotEmpty(body)) {
					Gson gson = new Gson();
					CompletionRequest params = gson.fromJson(body, CompletionRequest.class);
					String contents = params.contents;
					int offset = params.offset;
					// For a file whose name ends with ".jql" (case-sensitive) the offset is moved
					// forward by the length of this statement, 29 characters, e.g. offset 10
					// becomes 39.
					String customSentence = "let db = uniCloud.database();";
					String specificSuffix = ".jql";
					File file = new File(params.filePath);
					if (file.getName().endsWith(specificSuffix)) {//此处时处理jql语句兼容
						offset += customSentence.length();
					}
					TextDocument document = new TextDocument(params.contents);
					document.setScope(params.scope);
					document.setLocationType(params.scope);
					document.setURI(new File(params.filePath).toURI());

					// From here the options are built as for textDocument/completion, except that
					// the possibly shifted offset is used.
					Options option = new Options();
					option.offset = offset;
					option.prefix = params.prefix;
					
					option.projectPath = params.projectPath;
					
					option.projectNature = params.nature;
					option.activeChar = (char) params.activeChar;
					option.range_start = 0;
					option.range_length = document.length();
					option.autoActivated = params.autoActivated;

					
					option.px2remDecimalLength = params.px2remDecimalLength;
					option.px2remEnabel = params.px2remEnabel;
					option.px2upxDecimalLength = params.px2upxDecimalLength;
					option.px2upxEnabel = params.px2upxEnabel;
					try
					{
						option.px2remProportion = Double.valueOf(params.px2remProportion);
					} catch (Throwable e) {
						option.px2remEnabel = false;
						e.printStackTrace();						
					}
					try
					{
						option.px2upxProportion = Double.valueOf(params.px2upxProportion);
					} catch (Throwable e) {
						option.px2upxEnabel = false;
						e.printStackTrace();						
					}
					// The function details are returned under "funcdetail".
					List<HashMap<String, Object>> funcDetail = LanguageServer.getFuncDetail(document, option);
					Map<String, Object> result = new HashMap<String, Object>();
					result.put("funcdetail", funcDetail);
					resp.jsonBody = new Gson().toJson(result);
					resp.status = 200;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			resp.status = 403;
			resp.jsonBody = "{}";
		}
		return resp;
	}

	/**
	 * doExit runs inside try so that the finally still ends the process with code 0 even if doExit
	 * throws.
	 */
	private void closeServer() {
		try {
			LanguageServer.doExit();
		} finally {
			System.exit(0);
		}
	}

    /**
     * Returns a fixed constant as the service version.
     */
    @Override
    public int version() throws TException {
        return 20170821;
    }

    /**
     * Always answers 0 so a caller can check the server responds.
     */
    @Override
    public int ping() throws TException {
        return 0;
    }

    /**
     * Stores the job and schedules it at once; calling again replaces the stored reference and
     * schedules the new job.
     */
    public void setupAutoExit(AutoExitJob autoExitJob) {
        this.fAutoExitJob = autoExitJob;
        this.fAutoExitJob.schedule();
    }

}
