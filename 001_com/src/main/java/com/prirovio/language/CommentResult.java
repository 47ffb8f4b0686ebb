/*
 * Describes one text replacement: where it starts, how much it replaces, and the new cursor
 * position.
 */
package com.prirovio.language;

public class CommentResult {
	/**
	 * 新文本插入点
	 */
	public int startOffset;
	/**
	 * 旧文本长度
	 */
	public int replaceLength;
	/**
	 * 新文本内容
	 */
	public String replaceContent;
	/**
	 * 光标
	 */
	public int selectionOffset;

}
