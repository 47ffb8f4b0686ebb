/*
 * Compiles wap2app project sources by running index.js under Node in the launcher's tools/nview
 * directory and turning the script's JSON report into a ProcessorResult. The enable overloads gate
 * work by project type and file name, and processProject is processFile with no file. The
 * appid.append.css file is copied to server_index_append.css in Java. Any other output that is not
 * a JSON object becomes an IOException, except when a deleted .nview file produces a delete
 * target.
 */
package com.prirovio.nview;

import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Project;
import com.prirovio.launcher.tools.LauncherTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wink.json4j.JSON;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONArtifact;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class NViewProjectProcessor
  implements IProjectProcessor
{
  private static String SUFFIX_NVIEW = ".nview";
  private File toolsDir = null;
  
  public boolean enable(Project project)
  {
    try
    {
      return (project != null) && (project.isWap2AppProject());
    }
    catch (Exception e) {}
    return false;
  }
  
  public boolean enable(Project project, String fileName)
  {
    if ((fileName == null) || (fileName.length() <= 0)) {
      return false;
    }
    fileName = fileName.toLowerCase();
    try
    {
      if (!project.isWap2AppProject()) {
        return false;
      }
      // The append-css name is built from the appid, so appid "A1" admits "a1.append.css"; a null
      // project throws inside the try and yields false.
      return (fileName.endsWith(".js")) || 
        (fileName.endsWith(SUFFIX_NVIEW)) || 
        (fileName.equals("sitemap.json")) || 
        (fileName.equalsIgnoreCase(project.getAppid() + ".append.css"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public ProcessorResult processFile(Project project, File projectDir, File destDir, File file, IProjectProcessor.Profile profile)
    throws IOException
  {
    // The project must be non-null here, because its appid names the special stylesheet that is
    // handled without running Node.
    File wap2appAppidAppendCSSFile = new File(projectDir, project.getAppid() + ".append.css");
    boolean isWap2App = project.isWap2AppProject();
    if ((file != null) && (isWap2App) && (wap2appAppidAppendCSSFile.equals(file)))
    {
      if (file.exists())
      {
        File toFile = new File(destDir, "server_index_append.css");
        FileUtils.copyFile(wap2appAppidAppendCSSFile, toFile);
        List<String> compileSrcFiles = Arrays.asList(new String[] { wap2appAppidAppendCSSFile.getName() });
        List<String> compileDestFiles = Arrays.asList(new String[] { toFile.getName() });
        return new ProcessorResult(projectDir, destDir, compileSrcFiles, compileDestFiles, null);
      }
      // The stylesheet was removed, so its copy server_index_append.css is returned as the file to
      // delete.
      return new ProcessorResult(projectDir, destDir, null, null, null, "server_index_append.css");
    }
    String command = LauncherTools.NODE_PATH;
    String form = projectDir.getAbsolutePath().replace("\\", "/");
    // processProject passes no file, so the script then receives the literal string "null" as its
    // file argument.
    String filePath = file == null ? "null" : file.getAbsolutePath().replace("\\", "/");
    String to = destDir.getAbsolutePath().replace("\\", "/");
    // The arguments are the project dir, the file, the dest dir and the lowercased profile, e.g.
    // "development"; backslashes become forward slashes so Windows paths reach Node in one form.
    ProcessBuilder pb = new ProcessBuilder(new String[] { command, "index.js", form, filePath, to, profile.toString().toLowerCase() });
    // Merging stderr into stdout lets one reader drain the process and puts error text into outStr
    // for the exception message.
    pb.redirectErrorStream(true);
    pb.directory(getToolsDir());
    Process p = pb.start();
    BufferedReader reader = null;
    try
    {
      StringBuilder outStr = new StringBuilder();
      reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
      String line = null;
      while ((line = reader.readLine()) != null) {
        // Blank lines are dropped and each kept line gains a CRLF, so any real output is at least
        // three characters long and passes the length test below.
        if (StringUtil.isNotBlank(line)) {
          outStr.append(line).append("\r\n");
        }
      }
      if (outStr.length() > 1)
      {
        try
        {
          List<String> compileSrcFiles = new ArrayList();
          List<String> compileDestFiles = new ArrayList();
          List<String> sourceMapFiles = new ArrayList();
          
          // The whole collected output is parsed as one JSON document; a JSON array or other
          // non-object parses but falls through to the IOException below.
          JSONArtifact artifact = JSON.parse(outStr.toString());
          JSONObject json;
          if ((artifact instanceof JSONObject))
          {
            json = (JSONObject)artifact;
            // exclude entries fill compileSrcFiles, compile entries fill compileDestFiles and
            // sourceMap entries fill sourceMapFiles; empty strings are skipped.
            JSONArray array = json.optJSONArray("exclude");
            if (array != null) {
              for (int i = 0; i < array.length(); i++)
              {
                String path = array.optString(i);
                if (StringUtil.isNotEmpty(path)) {
                  compileSrcFiles.add(path);
                }
              }
            }
            array = json.optJSONArray("compile");
            if (array != null) {
              for (int i = 0; i < array.length(); i++)
              {
                String path = array.optString(i);
                if (StringUtil.isNotEmpty(path)) {
                  compileDestFiles.add(path);
                }
              }
            }
            array = json.optJSONArray("sourceMap");
            if (array != null) {
              for (int i = 0; i < array.length(); i++)
              {
                String path = array.optString(i);
                if (StringUtil.isNotEmpty(path)) {
                  sourceMapFiles.add(path);
                }
              }
            }
            // For a file that was given but is gone from disk, its path relative to projectDir
            // becomes the delete target: /p with /p/pages/a.nview gives "/pages/a.nview", keeping
            // the leading slash.
            if ((file != null) && (!file.exists()))
            {
              String src = 
                file.getAbsolutePath().substring(projectDir.getAbsolutePath().length()).replace("\\", "/");
              return new ProcessorResult(projectDir, destDir, compileSrcFiles, compileDestFiles, sourceMapFiles, src);
            }
            if ((isWap2App) && (wap2appAppidAppendCSSFile.exists()))
            {
              File toFile = new File(destDir, "server_index_append.css");
              FileUtils.copyFile(wap2appAppidAppendCSSFile, toFile);
              compileSrcFiles.add(wap2appAppidAppendCSSFile.getName());
              compileDestFiles.add(toFile.getName());
            }
            return new ProcessorResult(projectDir, destDir, compileSrcFiles, compileDestFiles, sourceMapFiles);
          }
        }
        catch (JSONException e)
        {
          // a deleted .nview file: its compiled .js output has to be removed
          if ((file != null) && (!file.exists()) && 
            (outStr.toString().contains("Error: ENOENT: no such file or directory, open")) && 
            (file.getName().toLowerCase().endsWith(".nview")))
          {
            // For /p and /p/pages/a.nview this yields "/pages/a.nview.js" as the delete target.
            String src = 
              file.getAbsolutePath().substring(projectDir.getAbsolutePath().length()).replace("\\", "/") + ".js";
            return new ProcessorResult(projectDir, destDir, null, null, null, src);
          }
        }
        // Reached for unparsable output and for parsed non-object output; the message names the
        // file, or the project on whole-project runs, followed by the script output.
        if (file != null) {
          throw new IOException("文件 " + file.getAbsolutePath() + " 转换失败，失败原因:\r\n" + outStr.toString());
        }
        throw new IOException("项目 " + projectDir.getName() + " 转换失败，失败原因:\r\n" + outStr.toString());
      }
    }
    finally
    {
      IOUtils.closeQuietly(reader);
    }
    // No output at all means nothing to report: an empty result, not an error.
    return new ProcessorResult();
  }
  
  public ProcessorResult processProject(Project project, File projectDir, File destDir, IProjectProcessor.Profile profile)
    throws IOException
  {
    return processFile(project, projectDir, destDir, null, profile);
  }
  
  private File getToolsDir()
  {
    // LanguageServer.initLauncher is tried only while LAUNCHER_DIR is unset; failures are printed
    // and the directory may stay null, which leaves the child in the JVM's working directory.
    if ((this.toolsDir == null) || (!this.toolsDir.exists())) {
      try
      {
        if (LauncherTools.LAUNCHER_DIR == null) {
          LanguageServer.initLauncher();
        }
        if (LauncherTools.LAUNCHER_DIR != null) {
          this.toolsDir = new File(LauncherTools.LAUNCHER_DIR, "tools/nview");
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return this.toolsDir;
  }
}
