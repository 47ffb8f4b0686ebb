/*
 * Carries a hover's HTML text and an associated URL.
 */
package com.prirovio.language;

public class HoverResponse
{
	public String html;
	public String url;
}
