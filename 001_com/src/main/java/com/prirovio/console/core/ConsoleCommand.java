package com.prirovio.console.core;

/**
 * 控制台内置命令
 *
 */
public class ConsoleCommand {

	// 退出指令
	public static final String EXIT_COMMAND = "EXIT PROCESS FROM JAVA";
	// 心跳指令字符串
	public static final String HEARTBEAT = "HEARTBEAT";
	// 分割标识
	public static final String CONSOLE_ERROR = "CONSOLE_ERROR:";

}
