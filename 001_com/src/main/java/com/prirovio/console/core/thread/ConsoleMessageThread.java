/*
 * Serves one console client: it looks up the listener registered under the id and streams that
 * listener's queued messages with writeUTF until the exit command has been sent. An empty poll
 * sends a heartbeat instead, and each pass waits 20 ms. If no listener is found, the client is
 * sent the exit command at once. On every path the socket is closed, and consoleStoped is called
 * when a listener was found.
 */
package com.prirovio.console.core.thread;

import com.prirovio.console.core.ConsoleCommand;
import com.prirovio.console.core.ConsoleTools;
import com.prirovio.console.core.IConsoleListener;
import com.prirovio.console.core.MessageQueue;
import com.prirovio.core.utils.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 为每一个运行请求创建一个线程
 *
 */
public class ConsoleMessageThread extends Thread {

	private Socket socket = null;
	// Console监听
	private IConsoleListener consoleListener = null;
	private String id;

	public ConsoleMessageThread(Socket socket, String id) {
		this.socket = socket;
		this.id = id;
		setDaemon(true);
	}

	@Override
	public void run() {
		DataOutputStream dos = null;
		try {
			System.out.println("id:" + id);
			// 获取监听对象，可能为null，如果是null，发送退出指令后关闭socket
			consoleListener = ConsoleTools.getConsoleListener(id);
			OutputStream os = socket.getOutputStream();
			dos = new DataOutputStream(os);
			if (consoleListener != null) {
				consoleListener.consoleStarted();
				MessageQueue queue = ConsoleTools
						.getMessageQueue(consoleListener);

				// Modified UTF-8 takes at most three bytes per char, so a 20000-char chunk plus
				// both prefixes stays under writeUTF's 65535-byte limit.
				int maxLength = 20000;
				while (queue != null) {
					String message = queue.getMessage();
					if (StringUtil.isNotEmpty(message)) {
						int length = message.length();

						if (length > maxLength) {
							int offset = 0;
							StringBuilder sb = new StringBuilder(message);

							boolean isError = false;
							if (message.startsWith(ConsoleCommand.CONSOLE_ERROR)) {
								isError = true;
							}

							// 最后一个分页不添加分页标记
							boolean needAdd = true;
							while (offset < length) {
								// 单次传输的message
								String cContent = "";
								// 分页对应的大小。
								int plen = maxLength;
								// E.g. length 45000: chunks 0–20000 and 20000–40000 are full and
								// get the wrap marker, and the last 5000 chars go unmarked, so the
								// client ends the line there.
								if ((length - offset) <= maxLength) {
									plen = length - offset;
									needAdd = false;
								}
								// 从offset到offset+plen-1的长度
								cContent = sb.substring(offset, offset += plen);
								// 服务器端为每个分页都添加CONSOLE_ERROR标志
								if (isError
										&& !cContent
												.startsWith(ConsoleCommand.CONSOLE_ERROR)) {
									cContent = ConsoleCommand.CONSOLE_ERROR
											+ cContent;
								}

								if (needAdd) {
									// 分页前添加分页标记，用于客户端合并
									cContent = "[HBuilder_SPEC_WRAP]"
											+ cContent;
								}
								dos.writeUTF(cContent);
							}

						} else {
							dos.writeUTF(message);
						}

						// 检查是否退出
						if (ConsoleCommand.EXIT_COMMAND.equals(message)) {
							return;
						}
					} else {
						dos.writeUTF(ConsoleCommand.HEARTBEAT);
					}

					// 每次发送后等待20毫秒
					Thread.sleep(20);
				}

			} else {
				dos.writeUTF(ConsoleCommand.EXIT_COMMAND);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (consoleListener != null) {
				consoleListener.consoleStoped();
			}
		}
	}

}
