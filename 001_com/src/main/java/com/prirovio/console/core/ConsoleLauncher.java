package com.prirovio.console.core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;

/**
 * 启动程序
 * 
 */
public class ConsoleLauncher {

	public static final String EXIT_COMMAND = "EXIT PROCESS FROM JAVA";
	// 心跳指令字符串
	public static final String HEARTBEAT = "HEARTBEAT";
	public static final String CONSOLE_ERROR = "CONSOLE_ERROR:";
	// server 端分组标识
	public static final String HBUILDER_SPEC_WRAP = "[HBuilder_SPEC_WRAP]";

	public static void main(String[] args) {
		try {
			Runtime.getRuntime().addShutdownHook(new Thread() {

				@Override
				public void run() {

				}
			});
			String port = "12306";
			// At least two arguments are required, but only the first is read as the port;
			// otherwise the argument count is printed and the process exits with status 0.
			if (args.length > 1) {
				port = args[0];
			} else {
				System.err.println("启动时发生错误，参数错误：" + args.length);
				System.exit(0);
			}
			// 连接到本机指定端口
			Socket socket = new Socket("127.0.0.1", Integer.parseInt(port));
			InputStream is = socket.getInputStream();
			DataInputStream dis = new DataInputStream(is);
			String prefix = "";
			while (true) {
				try {
					// readUTF blocks for one length-prefixed string; a closed or broken connection
					// throws, which ends the process in the catch below.
					String message = dis.readUTF();
					if (message == null) {
						continue;
					}
					if (EXIT_COMMAND.equals(message)) {
						System.err.print(prefix + "已停止运行...\r\n");
						System.err.print(prefix + EXIT_COMMAND);
						System.exit(0);
						continue;
					}
					if (HEARTBEAT.equals(message)) {
						continue;
					}
					boolean needWrap = true;
					if (message.startsWith(HBUILDER_SPEC_WRAP)) {
						message = message.substring(HBUILDER_SPEC_WRAP
								.length());
						needWrap = false;
					}
					if (message == null) {
						continue;
					}
					if (message.startsWith(CONSOLE_ERROR)) {
						if (needWrap) {
							System.err.println(prefix
									+ message.substring(CONSOLE_ERROR.length()));
						} else {
							System.err.print(prefix
									+ message.substring(CONSOLE_ERROR.length()));
						}
						continue;
					}
					if (needWrap) {
						System.out.println(prefix + message);
					} else {
						System.out.print(prefix + message);
					}
				} catch (Throwable e) {
					System.err.print(prefix + e.getMessage() + "\r\n");
					System.err.print(prefix + "请关闭防火墙和代理并重新运行\r\n");
					System.err.print(prefix + "已停止运行...\r\n");
					System.exit(0);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
