package com.prirovio.language;

import com.google.gson.annotations.Expose;
import com.prirovio.core.utils.StringUtil;

import io.dcloud.parsing.lexer.IRange;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

/**
 * A single autocomplete result, displayed in the completion list during content assist.
 */
public class Completion extends AbstractCompletion
{
	/**
	 * Categories for a proposal. equals and hashCode compare this together with displayName.
	 */
	public static enum Type
	{
		DEFALUT,NUMBER,ATTRIBUTE,FUNCTION,ID,CLASS,SELECTOR,COLOR,COMMENT,ELEMENT,ANCHOR,FILE,IMAGE,FONT,FOLDER,KEYWORD,CODEBLOCK,OTHER,STRING,SNIPPET,EVENT
	}

	/**
	 * Plaintext completion
	 */
	public static final int PLAINTEXT = 1;

	/**
	 * Snippet completion
	 */
	public static final int SNIPPET = 2;

	public static double USER_COMPLETION_BEGIN_ID = 10000000;

	/**
	 * Shared counter that only the constructor advances. As a double it stays exact up to 2^53
	 * increments.
	 */
	public static double increaseId = 0;

	/**
	 * Every constructed completion is put here under its id. The 100000 capacity sizes the table
	 * up front so early inserts do not trigger rehashing.
	 */
	public static Map<Double,Completion> fAllCompletions = new HashMap<Double,Completion>(100000);

	public static int RELEVANCE_EXACT = 100;

	public static int RELEVANCE_HIGH = 90;

	public static int RELEVANCE_MEDIUM = 50;

	public static int RELEVANCE_LOW = 10;

	/// @Expose标记该字段，可以标记该字段有需要序列化或者反序列化
	/**
	 * displayName 类型
	 */
	@Expose
	public Type type;

	/**
	 * 自增id
	 */
	@Expose
	public double id;

	/**
	 * The string to display in the autocomplete list.
	 */
	@Expose
	public String displayName;

	/**
	 * The string inserted in place of the replaced range.
	 */
	public String replaceString;

	/**
	 * Assigns the next id and registers the completion in {@link #fAllCompletions}.
	 */
	public Completion()
	{
		// The increment and the copy into id happen under one lock, so threads locking the same
		// class object never receive the same id.
		synchronized (getClass())
		{
			increaseId += 1;
			id = increaseId;
		}
		fAllCompletions.put(id,this);
	}

	/**
	 * A short string (description, type, etc.) which is displayed in the proposal. such as the file path for files or '&lt;include>' for html proposals.
	 */
	public String detail;
	
	/**
	 * 补全的文件位置
	 */
	public String filePath;

	public boolean triggerAssist;

	public String applySnippetId;

	/**
	 * When there are multiple proposals with the same display name, this can be used to decide which one to show.
	 */
	public int priority = -1;

	public boolean filtered;

	public AbstractCompletionInfo info = null;

	/**
	 * Contains the full file scope that this proposal is valid within. For instance if this proposal represents a &lt;script> for an html file this would be 'text.html source.js.embedded.html'.
	 */
	@Expose
	public String scope;

	private Map<String,String> properties = null;

	/**
	 * Holds PLAINTEXT or SNIPPET.
	 */
	public int replaceStringFormat = Completion.PLAINTEXT;
	
	public boolean isOther=false;

	@Override
	public String getAdditionalProposalInfo()
	{
		return detail;
	}

	@Override
	public String getDisplayString()
	{
		return displayName;
	}

	@Override
	public Point getSelection(IDocument document)
	{
		// Returns a caret with no selected range at selectionOffset. selectionLength is not
		// applied here.
		return new Point(selectionOffset,0);
	}

	/**
	 * 
	 * @param type Completion.type
	 * @param displayName 补全的显示名称
	 * @param detail 补全的描述信息
	 * @param filePath 补全的文件位置
	 * @param selectionOffset 补全位置的开始偏移
	 * @param priority 优先级
	 * @return
	 */
	public static Completion create(Type type,String displayName,String detail,String filePath,int selectionOffset,int priority)
	{
		Completion c = new Completion();
		c.displayName = displayName;
		c.detail = detail;
		c.filePath = filePath;
		c.type = type;

		// Cursor gets positioned after completion is inserted
		c.selectionOffset = selectionOffset;
		c.priority = priority;
		// New proposals never reopen content assist unless a caller sets this afterwards.
		c.triggerAssist = false;
		return c;
	}
	
	/**
	 * 创建Completion，并按给定范围设置替换偏移和长度
	 * 
	 * @param type
	 * @param displayName
	 * @param detail
	 * @param filePath
	 * @param selectionOffset
	 * @param priority
	 * @param repalceRange 替换范围，可为null
	 * @return
	 */
	public static Completion create(Type type,String displayName,String detail,String filePath,int selectionOffset,int priority,IRange repalceRange)
	{
		Completion c = Completion.create(type,displayName,detail,filePath,selectionOffset,priority);
		// A null range leaves replaceOffset and replaceLength at their -1 defaults.
		if (repalceRange!=null)
		{
			c.replaceLength = repalceRange.getLength();
			c.replaceOffset = repalceRange.getStartingOffset();
		} 
		return c;
	} 
	
	public static Completion create(Type type,String displayName,String replaceString,IRange repalceRange)
	{
		// Uses an empty detail and file path, selectionOffset -1 and priority 0.
		Completion c = Completion.create(type,displayName,"","",-1,0,repalceRange);
		// A blank or null replaceString leaves the field null rather than storing whitespace.
		if(StringUtil.isNotBlank(replaceString)){
			c.replaceString = replaceString;
		}
		return c;
	}

	/**
	 * Offset within the document to fully replace with the completion.
	 */
	public int replaceOffset = -1;
	/**
	 * 替换字符串的长度
	 */
	public int replaceLength = -1;

	/**
	 * The offset within the document we should put the cursor once we insert the completion.
	 */
	public int selectionOffset = -1;
	/**
	 * How many characters of selected to put after the insertionOffset
	 */
	public int selectionLength = 0;

	/**
	 * Sets up a property for this completion to do things like specify dependencies.
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key,String value)
	{
		// The map is created on first use, so completions without properties carry none.
		if (properties == null)
		{
			properties = new HashMap<String,String>();
		}
		properties.put(key,value);
	}


	/**
	 * Location after inserting completion to do linked editing (support for tab stops).
	 */
	public int linkedOffset = -1;

	/**
	 * Only displayName and type are hashed, matching equals. Two proposals with the same name and
	 * type collapse in a hash set even when their ids and offsets differ.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class match, so a subclass instance never equals a plain Completion.
		if (getClass() != obj.getClass()) return false;
		Completion other = (Completion)obj;
		if (displayName == null)
		{
			if (other.displayName != null) return false;
		}
		else if (!displayName.equals(other.displayName)) return false;
		if (type != other.type) return false;
		return true;
	}

}
