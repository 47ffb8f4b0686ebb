/*
 * Entry point for project compilation. It lazily creates one shared NViewProjectProcessor and runs
 * it only when a Node path is configured and the project qualifies; otherwise it returns an empty
 * result.
 */
package com.prirovio.nview;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Project;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class ProjectProcessors
{
  private static IProjectProcessor projectProcessor = null;
  
  private static void initProjectFileProcessors()
  {
    if (projectProcessor == null) {
      try
      {
        projectProcessor = new NViewProjectProcessor();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public static ProcessorResult processorProject(Project project, File srcDir, File destDir, boolean delCompileSrcFiles, IProjectProcessor.Profile profile)
    throws IOException
  {
    initProjectFileProcessors();
    try
    {
      ProcessorResult result = new ProcessorResult();
      if ((!StringUtil.isBlank(LauncherTools.NODE_PATH)) && (projectProcessor.enable(project)))
      {
        // The source directory is passed as both project and output directory, so output lands
        // beside the sources; destDir is used only to delete consumed sources.
        result = projectProcessor.processProject(project, srcDir, srcDir, profile);
        if ((delCompileSrcFiles) && (!result.isEmpty()))
        {
          if (!result.compileSrcFiles.isEmpty())
          {
            Iterator localIterator = result.compileSrcFiles.iterator();
            while (localIterator.hasNext())
            {
              String compileSrcFile = (String)localIterator.next();
              // Each excluded source, e.g. "pages/a.nview", is removed from destDir; missing files
              // are ignored.
              FileUtils.deleteQuietly(new File(destDir, compileSrcFile));
            }
          }
        }
        return result;
      }
    }
    catch (IOException e)
    {
      // Processing failures are printed and rethrown, while any other exception is printed and
      // replaced by an empty result.
      e.printStackTrace();
      throw e;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return new ProcessorResult();
  }
  
  public static ProcessorResult processorFileInProject(Project project, File srcFile, IProjectProcessor.Profile profile)
    throws IOException
  {
    initProjectFileProcessors();
    // A null or missing srcFile skips the file-name filter, so deletions still reach the
    // processor; output goes to the shared temp directory.
    if ((!StringUtil.isBlank(LauncherTools.NODE_PATH)) && (projectProcessor != null) && (projectProcessor.enable(project)) && ((srcFile == null || !srcFile.exists() || (projectProcessor.enable(project, srcFile.getName()))))) {
      return projectProcessor.processFile(project, project.getProjectFile(), NViewTools.getTempDir(), srcFile, profile);
    }
    return new ProcessorResult();
  }
}
