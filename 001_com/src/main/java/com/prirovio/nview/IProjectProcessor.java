/*
 * Contract for turning a whole project, or one of its files, into output in a destination
 * directory under a DEVELOPMENT or PRODUCTION profile; the enable overloads decide applicability,
 * and the process methods may throw IOException.
 */
package com.prirovio.nview;

import com.prirovio.language.Project;

import java.io.File;
import java.io.IOException;

public abstract interface IProjectProcessor
{
  public static final String POINT_ID = "com.prirovio.core.project.projectProcessor";
  
  public static enum Profile
  {
    DEVELOPMENT,  PRODUCTION;
    
    private Profile() {}
  }
  
  public abstract boolean enable(Project project);
  
  public abstract boolean enable(Project project, String fileName);
  
  public abstract ProcessorResult processFile(Project project, File projectDir, File destDir, File file, Profile profile)
    throws IOException;
  
  public abstract ProcessorResult processProject(Project project, File projectDir, File destDir, Profile profile)
    throws IOException;
}
