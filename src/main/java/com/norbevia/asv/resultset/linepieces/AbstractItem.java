/*
 * Base for the items that a split line is grouped into. Each item holds a reference string and a
 * name string, and rebuilds them from its NCElement list and the source text. The element ranges
 * index into that text, which callers must pass to each of these methods. The rebuild methods turn
 * escaped brackets back into plain ones, and getEscapedReference does the opposite for an item
 * that is wrapped in brackets.
 */
package com.norbevia.asv.resultset.linepieces;

import com.norbevia.asv.formatters.Formatter;

import java.util.List;

public abstract class AbstractItem
{
	private StringBuffer m_reference;
	/**
	 * Stays null until defineName or changeName runs, so getName needs one of them first.
	 */
	private StringBuffer m_name;
	
	public AbstractItem()
	{
		m_reference = new StringBuffer();
	}
	
	public abstract List getElements();

	public abstract void format(String text, Formatter formatter, List items);
	
	protected String changeText(String text) 
	{
		
		// Replaces the stored reference with the given text and returns that text.
		m_reference=new StringBuffer(text);
		return (m_reference.toString());
	}
	
	protected String changeName(String text) 
	{
		
		m_name=new StringBuffer(text);
		return (m_name.toString());
	}
	
	/**
	 * When the element list starts with "[" and ends with "]", the first "[" and the first "]" it
	 * meets are replaced with their escaped forms, and all other elements are copied from the
	 * text. For example, "[", "abc", "]" over "[abc]" gives "\[abc\]".
	 */
	public String getEscapedReference(String text) 
	{
		StringBuffer result=new StringBuffer();
		NCElement[] all=(NCElement[])getElements().toArray(new NCElement[0]);
		boolean shouldEscapeStart=false, shouldEscapeEnd=false;
		
		// Needs at least two elements, so a lone "[" element is never escaped.
		if ((all.length>1) && NCElementType.TOPIC_START.equals(all[0].getType()) && NCElementType.TOPIC_END.equals(all[all.length-1].getType()) )
		{
			shouldEscapeStart=true;
			shouldEscapeEnd=true;
		}
		
		for (int counter=0; counter<all.length; counter++)
		{
			if (shouldEscapeStart && (NCElementType.TOPIC_START.equals(all[counter].getType()))  )
			{
				result.append(NCElementType.ESCAPED_TOPIC_START.getText());
				shouldEscapeStart=false;
			}
			else
			{
				if (shouldEscapeEnd && (NCElementType.TOPIC_END.equals(all[counter].getType())))
				{
					result.append(NCElementType.ESCAPED_TOPIC_END.getText());
					shouldEscapeEnd=false;
				}
				else
				{
					result.append(all[counter].getSubString(text));
				}
			}
		}
		return (result.toString());
	}
	
	/**
	 * Rebuilds the reference from the source text, turning escaped bracket elements back into
	 * plain brackets.
	 */
	public void defineReference(String text) 
	{
		StringBuffer result=new StringBuffer();
		NCElement[] all=(NCElement[])getElements().toArray(new NCElement[0]);
		for (int counter=0; counter<all.length; counter++)
		{
			if (NCElementType.ESCAPED_TOPIC_START.equals(all[counter].getType()))
			{
				result.append('[');
			}
			else 
			{
				if (NCElementType.ESCAPED_TOPIC_END.equals(all[counter].getType()))
				{
					result.append(']');
				}
				else
				{
					result.append(all[counter].getSubString(text));
				}
			}
		}
		m_reference=result;
	}
	
	/**
	 * Works like defineReference, but also turns a double "]]" element into a single "]".
	 */
	public void defineName(String text) 
	{
		StringBuffer result=new StringBuffer();
		NCElement[] all=(NCElement[])getElements().toArray(new NCElement[0]);
		for (int counter=0; counter<all.length; counter++)
		{
			if (NCElementType.ESCAPED_TOPIC_START.equals(all[counter].getType()))
			{
				result.append('[');
			}
			else
			{
				if (NCElementType.ESCAPED_TOPIC_END.equals(all[counter].getType()))
				{
					result.append(']');
				}
				else
				{
					if (NCElementType.DOUBLE_TOPIC_END.equals(all[counter].getType()))
					{
						result.append(']');
					}
					else
					{
						result.append(all[counter].getSubString(text));
					}
				}					
			}
		}
		m_name=result;
	}
	
	
	public String getReference()
	{
		return (m_reference.toString());	
	}
	
	public String getName()
	{
		return (m_name.toString());	
	}

	public String toString() 
	{
		if (m_reference==null)
		{
			return ((getElements()==null) ? "there are no elements in the item" : getElements().toString());
		}
		return (m_reference.toString());
	}
}
