/*
 * Plain data holder for one document outline entry: a name, a numeric kind, a selection range and
 * a full range as line/character pairs, and nested child entries.
 */
package com.prirovio.language.css;

import java.util.List;

/**
 * 文档结构大纲的Java类
 *
 */
public class LessScssOutLine {

	public String name;
	public int kind;
	public SelectionRange selectionRange;
	public Range range;
	public List<LessScssOutLine> children;
	public class Start{
		public int line, character;
	}
	public class End{
		public int line, character;
	}
	public class Range{
		public Start start;
		public End end;
	}
	public class SelectionRange{
		public Start start;
		public End end;
	}
	
}
