package com.prirovio.language;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP helpers.
 */
public class HttpUtil {

	/**
	 * Returns the body of a GET request to the URL as UTF-8 text.
	 */
	public static String doGet(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
