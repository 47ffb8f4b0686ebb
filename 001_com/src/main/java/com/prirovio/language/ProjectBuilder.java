/*
 * Picks the Project for a request: a non-empty project path always gives a new Project. Otherwise
 * a file URI is looked up in ExternalFileProjects, and with neither a NullProject is returned.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;

import java.io.File;
import java.net.URI;

public class ProjectBuilder {
	public static Project build(String projectPath ,String filePath) {
		URI fileURI = null ;
		if (StringUtil.isNotEmpty(filePath)) {
			fileURI = new File(filePath).toURI();
		} 
		return build(projectPath, fileURI);
	}
	
	public static Project build(String projectPath , URI fileURI) {
		Project project = null ;
		if (StringUtil.isNotEmpty(projectPath)) {
			project =  new Project(projectPath);
		} else {
			if (fileURI != null) {
				project = ExternalFileProjects.get(fileURI);
			} else {
				project = new NullProject();
			}
		}
		return project;
 	}
}
