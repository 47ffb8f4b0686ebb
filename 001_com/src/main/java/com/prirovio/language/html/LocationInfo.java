package com.prirovio.language.html;

import io.dcloud.editor.html.contentassist.LocationType;
import io.dcloud.editor.html.parsing.lexer.HTMLTokenType;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;

/**
 * 用于表达html文档中选中内容的范围和所属类型
 */
public class LocationInfo {
	/** 当前选中的内容所属的范围*/
	public IRange range;
	/** 如果是tag name、属性名等 返回当前词*/
	public Lexeme<HTMLTokenType> lexeme;
	/** 当前范围的类型*/
	public LocationType type;
}
