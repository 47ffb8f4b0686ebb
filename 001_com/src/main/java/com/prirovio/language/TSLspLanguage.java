/*
 * Starts the TypeScript language server as a child node process and uses its standard streams as
 * the LSP transport. The server counts as installed only when both plugin folders exist under the
 * plugin path. Uninstalling destroys any running process, and so does each new transport request,
 * so at most one server process is held at a time.
 */
package com.prirovio.language;

import java.io.File;

public class TSLspLanguage extends CommonLspLanguage {
	// the ts server plugin
	private static final String TS_SERVER_PLUGIN = "typescript-server";
	// the ts plugin
	private static final String TS_PLUGIN = "typescript";
	// the running node server process
	private Process serverMain;
	
	public TSLspLanguage(String langId) {
		super(langId);
	}
	
	@Override
	protected void checkInstalled() {
		String pluginPath = getPluginPath();
		File tsServerPlugin = new File(pluginPath, TS_SERVER_PLUGIN);
		File tsPlugin = new File(pluginPath, TS_PLUGIN);
		setInstalled(tsServerPlugin.exists() && tsPlugin.exists());
	}

	@Override
	public void unInstall() {
		super.unInstall();
		if(serverMain != null) {
			serverMain.destroy();
			serverMain = null;
		}
	}

	@Override
	protected CommonLspLanguage.Transport getTransport() throws Exception {
		String pluginPath = getPluginPath();
		// In debug mode the node executable path comes from the IDE property "node.path" instead
		// of the bundled copy.
		String nodepath = pluginPath+"/node/node";
		if(LanguageServer.DEBUG) {
			nodepath = Workbench.getPropertity("node.path");
		}
		String logLevel =  LanguageServer.DEBUG ?"verbose":"terse";
		ProcessBuilder process = new ProcessBuilder(
				nodepath,
				pluginPath + "/"+TS_SERVER_PLUGIN + "/node_modules/typescript-language-server/lib/cli.js",
				"--stdio",
				"--tsserver-path",
				pluginPath + "/"+ TS_PLUGIN +"/lib/tsserver.js",
				"--tsserver-log-file",
				LanguageServer.appDataDir+"/tsserver.log",
				"--tsserver-log-verbosity",
				logLevel
		);
		// The earlier server is killed before the field is replaced, so a reconnect leaves no
		// orphaned process.
		if(serverMain != null) {
			serverMain.destroy();
		}
		serverMain = process.start();
		Transport trans = new Transport();
		trans.input = serverMain.getInputStream();
		trans.output = serverMain.getOutputStream();
		return trans;
	}
	
}
