/*
 * Data holder naming a project, a file in it and an array of library keywords.
 */
package com.prirovio.language;

public class LibraryRequest {
	public String projectPath; // 工程路径
	
	public String filePath; //文件路径
	
	public String[] libraries; //关键字
}
