/*
 * Holds a project path, changed file paths, project nature id and a canPush flag.
 */
package com.prirovio.language;

public class FileChangeRequest
{
	public String projectPath;
	public String[] files;
	public String projectNatureId;
	public boolean canPush;
}
