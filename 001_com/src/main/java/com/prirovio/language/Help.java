package com.prirovio.language;

/**
 * Website URL to go to for help
 * 
 */

public class Help
{
	/**
	 * Returned from IContentProcessor.openHelp.
	 */
	public String url;

}
