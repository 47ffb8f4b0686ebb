/*
 * Copies a text stream line by line to standard output, prefixing each line with its type label
 * and ':::'; run() blocks until the stream ends.
 */
package com.prirovio.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamRunnable implements Runnable {
	BufferedReader bReader = null;
	String type = "ErrorStream";
	/**
	 * Replaced by UTF-8 on macOS before the reader is built, so the platform check must come
	 * before the reader's creation.
	 */
	String charset = "GBK";

	public InputStreamRunnable(InputStream is, String _type) {
		try {
			if (PlatformUtil.isMac()) {
				charset = "UTF-8";
			}
			InputStreamReader ir = new InputStreamReader(new BufferedInputStream(is), charset);
			bReader = new BufferedReader(ir);
			type = _type;
		} catch (Exception e) {
		}
	}

	public void run() {
		try {
			String line;
			// A read error ends the loop silently and skips the close below.
			while ((line = bReader.readLine()) != null) {
				System.out.println(type + ":::" + line);
			}
			bReader.close();
		} catch (Exception e) {
		}
	}
}
