/*
 * Keeps a synchronized registry of console listeners keyed by id and hands out each listener's
 * message queue through MessageQueue.getInstance. Registering also stores the id in
 * ConsoleThreadStartup.id for later connections.
 */
package com.prirovio.console.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 绑定的通过调用接口
 * 
 *
 */
public class ConsoleTools {

	private static Map<String, IConsoleListener> registerListener = Collections.synchronizedMap(new HashMap<String, IConsoleListener>());

	/**
	 * 获得消息队列
	 * 
	 * @param listener
	 *            调用者
	 * @return 消息队列
	 */
	public static MessageQueue getMessageQueue(IConsoleListener listener) {
		return MessageQueue.getInstance(listener);
	}

	/**
	 * 添加控制台运行监听
	 * 
	 * @param listener
	 *            监听
	 */
	public static void addConsoleListener(String id, IConsoleListener listener) {
		// Registering again under the same id replaces the earlier listener.
		registerListener.put(id, listener);
		ConsoleThreadStartup.id = id;
	}

	/**
	 * 获得注册的监听
	 * 
	 * @return 监听
	 */
	public static IConsoleListener getConsoleListener(String id) {
		return registerListener.get(id);
	}

	/**
	 * 移除控制行启动监听
	 * 
	 * @param listener
	 *            监听
	 */
	public static void removeConsoleListener(IConsoleListener listener) {
		// Removal matches by value, so every id mapped to this listener is dropped, while
		// ConsoleThreadStartup.id stays unchanged.
		listener.hashCode();
		// 监听以id为键注册，按值移除
		registerListener.values().removeAll(Collections.singleton(listener));
	}
}
