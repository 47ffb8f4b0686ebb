/*
 * Static registry of external-file projects, keyed by the absolute path of a file: URI. A lookup
 * first searches every project's added files, then tries the path key, and otherwise creates and
 * registers a new project rooted at the URI. The map is created on the first put.
 */
package com.prirovio.language;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ExternalFileProjects
{
	private static Map<String, ExternalFileProject> fExternalFileProjects;

	public static ExternalFileProject get(URI uri)
	{
		if(fExternalFileProjects != null)
		{
			for(Map.Entry<String, ExternalFileProject> entry: fExternalFileProjects.entrySet())
			{
				if(entry.getValue().containsFile(uri))
				{
					return entry.getValue();
				}
			}
		}
		// new File(uri) accepts only hierarchical file: URIs, so other URIs fail here before any
		// lookup by key.
		String key = (new File(uri)).getAbsolutePath();

		if (ExternalFileProjects.contains(uri))
		{
			return fExternalFileProjects.get(key);
		}

		ExternalFileProject project = new ExternalFileProject(uri);
		ExternalFileProjects.put(key, project);
		return project;
	}
	
	public static boolean contains(URI uri)
	{
		String key = (new File(uri)).getAbsolutePath();
		
		if (fExternalFileProjects == null)
		{
			return false;
		}
		return fExternalFileProjects.containsKey(key);
	}
	
	private static void put(String key, ExternalFileProject project)
	{
		if (fExternalFileProjects == null)
		{
			fExternalFileProjects = new HashMap<String, ExternalFileProject>();
		}
		
		fExternalFileProjects.put(key, project);
	}
}
