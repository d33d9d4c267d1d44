/*
 * One typed range [start, end) of a source string, used to split a line into text, brackets and
 * function markers. breakByPattern splits this element around the matches of a type's pattern:
 * this element keeps the first piece, and the other pieces are inserted through the caller's
 * ListIterator. Equality and hash use the range and the type.
 */
package com.norbevia.asv.resultset.linepieces;

import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NCElement
{

	private int m_start, m_end;
	private NCElementType m_type;
	
	public NCElement(int start,int end, NCElementType type)
	{
		// An empty or reversed range is only reported on standard error; the element is still
		// created.
		if ((end<start) || (start==end))
		{
			String errMsg = "start and end can not have equal values; " + start + " to " + end;
			System.err.println(errMsg);
		}
		m_start=start;
		m_end=end;
		m_type=type;
	}

	public String getSubString(String text)
	{
		String result = text.substring(m_start, m_end);
		return result;
	}
	
	public NCElementType getType()
	{
		return (m_type);
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if ((obj != null) && (obj instanceof NCElement))
		{
			NCElement otherEl = (NCElement) obj;
			result = ((m_start == otherEl.m_start) && (m_end == otherEl.m_end) && m_type.equals(otherEl.m_type));
		}
		return result;
	}
	
	/**
	 * For text "ab[cd[e" over 0 to 7 with the "[" pattern, this element becomes 0 to 2, and the
	 * elements added are "[" 2 to 3, TEXT 3 to 5, "[" 5 to 6 and TEXT 6 to 7. When the first match
	 * is at the start, this element becomes the match itself.
	 */
	public void breakByPattern(CharSequence text, ListIterator elements, NCElementType type)
	{
		Pattern startEscape = type.getPattern();
		Matcher startMatcher = startEscape.matcher(text.subSequence(m_start,m_end));
		int start=0, end=0, index= m_start;
		// Saves the original range, because m_end is shrunk during the loop.
		int theStart=m_start, theEnd=m_end;
		boolean  found=false;
		boolean isChanged=false;
		while (startMatcher.find())
		{
			found=true;
			start=startMatcher.start()+theStart;
			end=startMatcher.end()+theStart;					
			if (start==m_start)
			{
				m_end=end;
				m_type=type;
				isChanged=true;
			}
			else
			{
				if (start>m_start)
				{
					if (isChanged)
					{
						if (start>index)
						{
							elements.add(new NCElement(index, start, NCElementType.TEXT));
						}
					}
					else
					{
						m_end=start;
						isChanged=true;
					}
				}
			}
			// Adds the match only when it lies past this element's new end, so a match absorbed
			// into this element is not added twice.
			if ( (start>=m_end) && (end>m_end) )
			{
				elements.add(new NCElement(start,end,type));
			}
			index=end;
		}
		// Any text after the last match becomes a TEXT element; with no match at all, nothing
		// changes.
		if  ((index<theEnd) && found)
		{
			elements.add(new NCElement(index,theEnd,NCElementType.TEXT));
		}
	}

	
	public int hashCode()
	{
		// Consistent with equals, which compares start and end.
		return (m_start + m_end);
	}
	
	public String toString() 
	{
		return (m_start+ " to "+m_end+" : "+m_type.toString()+" : " );
	}
	
}
