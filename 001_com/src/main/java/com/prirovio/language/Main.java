/*
 * Process entry point. It echoes the boot arguments, parses them with args4j into Args and copies
 * the values into static settings on LauncherTools, CTranslate and LanguageServer. It then picks
 * the transport: Thrift when no host pid is given, a pipe otherwise. Finally it upgrades the index
 * database and starts a thread that feeds incoming traffic to a new RPCHandler.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.launcher.core.CTranslate;
import com.prirovio.launcher.tools.LauncherTools;

import io.dcloud.core.logging.IdeLog;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

public class Main {

	public static void main(String[] args) {
		System.out.println("BOOT_ARGS:" + StringUtil.join(" ", args)); //$NON-NLS-1$ //$NON-NLS-2$
		final Args arg = parseArgs(args);
		String mOSBit =arg.getosBit();
		LauncherTools.m_OsBit = mOSBit;
		
		String mIsColdBoot = arg.getIsColdBoot();
		
		if(mIsColdBoot.equals("true")){ //第一次启动
			LauncherTools.m_isColdBoot = true;
		}
		
		String mPath = arg.getNLSFile();  //多国语文件的绝对路径
		CTranslate.m_TranslateFilePath = mPath; 
		String mDefaultNLSFile = arg.getdefaultNLSFile();  //默认的语言文件的绝对路径
		CTranslate.m_DefaultTranslateFilePath = mDefaultNLSFile; 
		
		LanguageServer.setAppData(arg.getData());
		// Runs after setAppData so the property takes whatever appDataDir holds once that call
		// returns.
		System.setProperty("user.appdata", LanguageServer.appDataDir);
		LanguageServer.installDir = arg.getInstallDir();
		LanguageServer.applicationPath = arg.getApplicationPath();  //获取程序运行的路径，可用于文件绝对路径的拼接
		// A blank language-file argument falls back to plugins/ls/i18n.ts.json under the
		// application path, so applicationPath must be set first.
		if(StringUtil.isBlank(mPath)){
			CTranslate.m_TranslateFilePath = LanguageServer.applicationPath + "/plugins/ls/i18n.ts.json";
		}
		
		LanguageServer.DEBUG = "true".equals(arg.getDebug()); //$NON-NLS-1$
		// A missing or non-numeric port makes parseInt throw NumberFormatException, and startup
		// stops here.
		LanguageServer.hostPort = Integer.parseInt(arg.getHostPort());
		LanguageServer.hostPid = arg.getHostPid();
		LanguageServer.enable = arg.isEnableContentAssist();
		if (StringUtil.isEmpty(arg.getHostPid())) {
			LanguageServer.transport = new ThriftTransportProtocol();
		} else {
			LanguageServer.transport = new PipeTransportProtocol();
		}
		LanguageServer.upgradeIndexDB();
		// The reader runs on its own non-daemon thread, so main returns while the process keeps
		// running as long as reading continues.
		new Thread(new Runnable() {

			@Override
			public void run() {
				RPCHandler handler = new RPCHandler();
				LanguageServer.transport.read(handler);
			}
		}).start();
	}

	private static Args parseArgs(String[] args) {
		final Args argObj = new Args();
		try {
			final CmdLineParser parser = new CmdLineParser(argObj);
			parser.parseArgument(args);
		} catch (final CmdLineException e) {
			IdeLog.logError(null, e);
		}
		return argObj;
	}

}
