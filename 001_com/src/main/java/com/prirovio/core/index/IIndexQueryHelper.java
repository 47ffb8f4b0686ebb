package com.prirovio.core.index;

import com.prirovio.language.Project;

import java.util.Map;
import java.util.Set;

/**
 * 索引相关扩展点
 * 
 *
 */
public interface IIndexQueryHelper {

	/**
	 * This is the identifier of this extension point. A change here must be matched everywhere the
	 * string is used to look up implementations.
	 */
	public static final String POINT_ID = "com.prirovio.core.index.IndexQueryHelper";

	/**
	 * 获取js被引用关系
	 * 
	 * @param project
	 *            项目
	 * @return js文件被引用关系
	 */
	public Map<String, Set<String>> getJSReferences(Project project);

	/**
	 * 获取css被引用关系
	 * 
	 * @param project
	 *            项目
	 * @return css文件被引用关系
	 */
	public Map<String, Set<String>> getCSSReferences(Project project);

	/**
	 * 获取文件的引用关系
	 * 
	 * @param project
	 *            项目
	 * @param path
	 *            文件完整路径
	 * @return 引用文件关系
	 */
	public Set<String> getFileReference(Project project, String path);
}
