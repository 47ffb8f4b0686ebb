/*
 * Holds a single appData string as a plain public field.
 */
package com.prirovio.language;

public class Environment
{
	public String appData;

}
