/*
 * Runs the CSS language server from the plugin directory as a separate Node.js process. It always
 * reports itself installed and stops that process on uninstall.
 */
package com.prirovio.language;

public class SassLessLspLanguage extends CommonLspLanguage {
    private Process serverMain = null;
    public SassLessLspLanguage(String langId) {
        super(langId);
    }
    @Override
    protected void checkInstalled() {
        setInstalled(true);
    }

    @Override
    protected Transport getTransport() throws Exception {
        String pluginPath = getPluginPath();
        String nodepath = Workbench.getPropertity("node.path");
        // The node executable comes from the node.path property; Transport reads the server's
        // stdout and writes to its stdin.
        ProcessBuilder process = new ProcessBuilder(nodepath, pluginPath + "/css-language-features/server/dist/cssServerMain.js","--stdio");
        serverMain = process.start();
        Transport trans = new Transport();
        trans.input = serverMain.getInputStream();
        trans.output = serverMain.getOutputStream();
        return trans;
    }
    @Override
    public void unInstall(){
        super.unInstall();
        // Null when getTransport never started a server.
        if(serverMain!=null){
            serverMain.destroy();
        }
    }
}
