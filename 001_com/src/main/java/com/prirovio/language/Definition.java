/*
 * Plain holder for a definition's file path, source and target offsets, and search text.
 */
package com.prirovio.language;

/**
 * 定义内容，显示定义跳转的内容区域和待跳转的目标文件、区域
 */

public class Definition
{
	public String filePath;
	public int startOffset;
	public int endOffset;
	public int targetStartOffset;
	public int targetEndOffset;
	public String searchText;
	
}
