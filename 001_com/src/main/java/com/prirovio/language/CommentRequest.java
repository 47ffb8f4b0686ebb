/*
 * Holds the full text and selection bounds sent with a comment request.
 */
package com.prirovio.language;

public class CommentRequest extends RemoteRequest {
	/**
	 * 全文本
	 */
	public String contents;
	/**
	 * 选区开始位置
	 */
	public int selectionStart;
	/**
	 * 选区结束位置
	 */
	public int selectionEnd;

}
