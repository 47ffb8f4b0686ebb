/*
 * Holds the outcome of one processing run: source and destination directories, lists of consumed
 * sources, produced files and source maps, and an optional destination file to delete.
 */
package com.prirovio.nview;

import com.prirovio.core.utils.CollectionsUtil;
import com.prirovio.core.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProcessorResult
{
  public final List<String> compileSrcFiles;
  public final List<String> compileDestFiles;
  public final List<String> sourceMapFiles;
  public final File srcDir;
  public final File destDir;
  /**
   * Relative path of an output to remove, or null when no deletion is needed.
   */
  public final String deleteDestFile;
  
  public ProcessorResult()
  {
    this(null, null, null, null, null);
  }
  
  public ProcessorResult(File srcDir, File destDir, List<String> compileSrcFiles, List<String> compileDestFiles, List<String> sourceMapFiles)
  {
    this(srcDir, destDir, compileSrcFiles, compileDestFiles, sourceMapFiles, null);
  }
  
  public ProcessorResult(File srcDir, File destDir, List<String> compileSrcFiles, List<String> compileDestFiles, List<String> sourceMapFiles, String deleteDestFile)
  {
    this.srcDir = srcDir;
    this.destDir = destDir;
    // Null lists become fresh empty lists, so the three list fields are never null and callers can
    // iterate without checks.
    this.compileSrcFiles = (compileSrcFiles == null ? new ArrayList() : compileSrcFiles);
    this.compileDestFiles = (compileDestFiles == null ? new ArrayList() : compileDestFiles);
    this.sourceMapFiles = (sourceMapFiles == null ? new ArrayList() : sourceMapFiles);
    this.deleteDestFile = deleteDestFile;
  }
  
  /**
   * Directories are ignored, so a result with only srcDir and destDir set still counts as empty.
   */
  public boolean isEmpty()
  {
    return (CollectionsUtil.isEmpty(this.compileSrcFiles)) && (CollectionsUtil.isEmpty(this.compileDestFiles)) && (StringUtil.isEmpty(this.deleteDestFile)) && (CollectionsUtil.isEmpty(this.sourceMapFiles));
  }
}
