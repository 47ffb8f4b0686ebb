package com.prirovio.launcher.core;

import com.prirovio.launcher.core.exception.OperateException;

/**
 * Something that prints lines to the device console.
 */
public interface IPrintlnable {

	public void printlnToConsole(String line);

	/** Prints an error line. */
	public void printlnToConsole(String line, OperateException exception);
}
