/*
 * A project that keeps its own list of file URIs, with duplicates skipped on add. It hands a
 * visitor the project root followed by each listed file. The list stays null until the first
 * addFile, and each null check treats that as having no files.
 */
package com.prirovio.language;

import io.dcloud.core.util.CollectionsUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class ExternalFileProject extends Project
{
	private List<URI> fFiles;

	public ExternalFileProject(String projectPath)
	{
		super(projectPath);
	}

	public ExternalFileProject(URI containerURI)
	{
		super(containerURI);
	}
	
	public void addFile(URI string)
	{
		if (fFiles == null)
		{
			fFiles = new ArrayList<URI>();
		}
		if (!fFiles.contains(string))
		{
			fFiles.add(string);
		}
	}

	public List<URI> getFiles()
	{
		return CollectionsUtil.getListValue(fFiles);
	}

	@Override
	public void accept(IProjectVisitor visitor,List<File> initFiles)
	{
		// With no added files, not even the root is visited.
		if (fFiles == null || visitor == null) return;
		try
		{
			visitor.visit(new File(getURI()));
			for (URI file : fFiles)
			{
				visitor.visit(new File(file));
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
	}

	public boolean containsFile(URI uri)
	{
		if (fFiles == null) return false;
		return fFiles.contains(uri);
	}

}
