/*
 * A fixed set of token kinds for splitting a line: plain and escaped brackets, a doubled closing
 * bracket, the caption and previous function openers, a closing parenthesis, and text. Each kind
 * except TEXT has a regular expression used by NCElement.breakByPattern, and a literal text that
 * is written back when rebuilding strings.
 */
package com.norbevia.asv.resultset.linepieces;

import java.util.regex.Pattern;

public final class NCElementType
{
	public static final NCElementType TOPIC_START = new NCElementType(0, "Topic Start", "\\[", "[");

	public static final NCElementType TOPIC_END = new NCElementType(1, "topic end", "\\]", "]");

	/**
	 * The pattern is compiled case-insensitive, so "Previous(" also matches.
	 */
	public static final NCElementType PREVIOUS_START = new NCElementType(2, "previous start", "previous\\(", "previous(");

	/**
	 * Closes both the previous and the caption openers.
	 */
	public static final NCElementType FUNCTION_END = new NCElementType(3, "previous end", "\\)", ")");

	/**
	 * Has no pattern and empty text, so it cannot be used with breakByPattern.
	 */
	public static final NCElementType TEXT = new NCElementType(4, "text");

	/**
	 * Matches a backslash followed by "[", and is written back as that same two-character text.
	 */
	public static final NCElementType ESCAPED_TOPIC_START = new NCElementType(5, "escaped topic start", "\\\\\\[", "\\[");

	public static final NCElementType ESCAPED_TOPIC_END = new NCElementType(6, "escaped topic end", "\\\\]", "\\]");

	public static final NCElementType DOUBLE_TOPIC_END = new NCElementType(7, "double topic end", "\\]\\]", "]]");

	public static final NCElementType CAPTION_START = new NCElementType(8, "caption start", "caption\\(", "caption(");


	
	private int m_type;
	private String m_name;
	private String m_text;
	private Pattern m_pattern;
	
	private NCElementType(int type, String name, String patternString, String text) 
	{
		//patternString has to be correct pattern
		m_type=type;
		m_name=name;
		m_text=text;
		// An invalid pattern would throw while the class is being initialized.
		m_pattern=Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
	}
	
	private NCElementType(int type, String name) 
	{
		m_type=type;
		m_name=name;
		m_text="";
	}
	
	/**
	 * Identity comes from the numeric code alone, so two types with the same code are equal even
	 * if their names differ.
	 */
	public boolean equals(Object obj)
	{
		boolean result = false;
		if ((obj != null) && (obj instanceof NCElementType))
		{
			NCElementType theOther = (NCElementType) obj;
			result = (m_type == theOther.m_type);
		}
		return (result);
	}
	
	public Pattern getPattern()
	{
		return (m_pattern);	
	}
	
	public String getText()
	{
		return (m_text);	
	}
	
	public int hashCode()
	{
		return (m_type);
	}
	
	public String toString() 
	{
		return (m_name);
	}
}
