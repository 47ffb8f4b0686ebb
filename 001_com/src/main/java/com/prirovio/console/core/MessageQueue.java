package com.prirovio.console.core;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The lines waiting to be sent to one listener's console client, first in first out. A listener
 * puts lines with {@link #putMessage(String)} at any time, also before a client connects; the
 * console server's thread takes them with {@link #getMessage()}, which never blocks.
 * <p>
 * A line is sent as it is, except: a line starting with {@link ConsoleCommand#CONSOLE_ERROR} is
 * printed by the client to stderr without that prefix, and {@link ConsoleCommand#EXIT_COMMAND}
 * ends the connection and the client.
 */
public class MessageQueue {

	/** One queue per listener; an entry goes away with its listener. */
	private static final Map<IConsoleListener, MessageQueue> QUEUES = new WeakHashMap<IConsoleListener, MessageQueue>();

	private final ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<String>();

	private MessageQueue() {
	}

	/** The listener's queue, created on first use; null for a null listener. */
	public static MessageQueue getInstance(IConsoleListener listener) {
		if (listener == null) {
			return null;
		}
		synchronized (QUEUES) {
			MessageQueue queue = QUEUES.get(listener);
			if (queue == null) {
				queue = new MessageQueue();
				QUEUES.put(listener, queue);
			}
			return queue;
		}
	}

	/** Adds a line at the end; null is ignored. */
	public void putMessage(String message) {
		if (message != null) {
			messages.offer(message);
		}
	}

	/** Takes the oldest line, or returns null at once when there is none. */
	public String getMessage() {
		return messages.poll();
	}
}
