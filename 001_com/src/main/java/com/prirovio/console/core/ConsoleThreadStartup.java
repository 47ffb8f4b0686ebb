/*
 * Binds a loopback server socket to a random port and hands each accepted connection to a new
 * ConsoleMessageThread carrying the shared static id. That id is whatever
 * ConsoleTools.addConsoleListener last stored. The accept loop runs on a daemon thread until
 * interruptListenThread interrupts it and closes the socket, which makes accept throw a
 * SocketException that ends the loop quietly.
 */
package com.prirovio.console.core;

import com.prirovio.console.core.thread.ConsoleMessageThread;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Random;

/**
 * 
 *
 * 在本机随机端口上启动控制台监听，为每一个连接建立一个控制台消息线程。
 */
public class ConsoleThreadStartup {

	public static int randomPort = 12306;
	private static ServerSocket serverSocket;
	public static String id;
	private static Thread listenThread = null;
	private boolean isRunSuccess = false;

	/**
	 * 系统早期启动入口.
	 */
	public void earlyStartup() {
		try {
			// 生成12306-32305的随机端口
			randomPort = new Random().nextInt(20000) + 12306;
			while (!isRunSuccess) {
				try {
					System.err.println("randomPort::::::" + randomPort);
					serverSocket = new ServerSocket(randomPort, 50,
							InetAddress.getByName("127.0.0.1"));
					// 只有获得随机端口才可获得启动信息提示
					isRunSuccess = true;
					System.out.println("开始监听运行控制台[port:" + randomPort + "]....");
					listenThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The interrupt flag alone cannot unblock accept; closing
								// serverSocket in interruptListenThread is what wakes it.
								while (!listenThread.isInterrupted()) {
									Socket socket = serverSocket.accept();
									System.out.println("id======" + id);
									// 为每一个运行请求创建一个线程
									new ConsoleMessageThread(socket, id)
											.start();
								}
							} catch (SocketException e) {
								// 关闭serverSocket时忽略
							} catch (IOException e) {
								// serverSocket异常
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// Only a port clash retries, with a newly drawn port; any other error is
					// rethrown to the outer catch and printed, and the listener is not started.
					if (e instanceof BindException) {
						isRunSuccess = false;
						randomPort = new Random().nextInt(20000) + 12306;
					} else {
						throw e;
					}
				}
			}
			// As a daemon, the listener never keeps the JVM alive by itself.
			listenThread.setDaemon(true);
			listenThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 中断运行监听线程.
	 */
	public static void interruptListenThread() {
		if (listenThread != null) {
			// 先中断线程，再关闭serverSocket
			listenThread.interrupt();
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e) {
				// 关闭时的异常忽略
			}
		}
	}
}
