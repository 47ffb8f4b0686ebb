/*
 * Carries the fields Gson reads from an export request body before PackageMaker.export receives
 * it.
 */
package com.prirovio.pack.core;

public class ExportAppRequest {
	public String project;
	public String nature;
	public String nodePath;
	public String compilePath;
	public String appid;
	public String exportCodeDir;
	public boolean isExportWgt;
	public boolean needConfusion;
}
