package com.prirovio.console.core;

/**
 * Something that prints to a device console (a launcher). It is registered with
 * {@link ConsoleTools#addConsoleListener(String, IConsoleListener)} under a launch id; the
 * console client that connects for that id then receives what the listener puts into its
 * {@link MessageQueue}.
 */
public interface IConsoleListener {

	/** A console client has connected and starts receiving this listener's messages. */
	public void consoleStarted();

	/** The console connection has ended (exit command sent, or the client went away). */
	public void consoleStoped();
}
