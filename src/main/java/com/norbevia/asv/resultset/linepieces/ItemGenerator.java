/*
 * Groups a stream of NCElements into items in one pass. Each element goes through addElement: runs
 * of plain text become NonReportItems, while a bracketed topic, or a topic wrapped in a caption or
 * previous function, becomes a ReportItem with its topic type. Elements are buffered until a
 * closing "]" or ")" completes an item or a new start forces the buffer out. close must be called
 * at the end to flush whatever is left.
 */
package com.norbevia.asv.resultset.linepieces;

import com.norbevia.asv.resultset.ResultSetTopicType;

import java.util.ArrayList;
import java.util.List;

public final class ItemGenerator
{
	//elements collected for the item currently being built
	private ArrayList m_topicElements;
	
	/**
	 * Checked when ")" arrives: the function topic closes only if a "]" came directly before it.
	 */
	private NCElementType m_lastElementType;
	
	//type of the topic currently being collected
	private ResultSetTopicType m_topicType;
	
	/**
	 * Only written in the constructor and in reset.
	 */
	private boolean m_isTopicStarted;
	
	/**
	 * Set once a "[" is buffered for the current item; it decides whether a "]" closes a topic or
	 * is stray text.
	 */
	private boolean m_topicStartIsEncountered;

	public ItemGenerator()
	{
		m_topicElements=new ArrayList();
		m_topicType=ResultSetTopicType.NORMAL;
		
		m_isTopicStarted=false;
		m_topicStartIsEncountered=false;

	}

	
	private void reset()
	{
		m_topicElements.clear();
		m_topicType=ResultSetTopicType.NORMAL;
		m_isTopicStarted=false;
		m_topicStartIsEncountered=false;
	}
	

	
	/**
	 * Traced for "a previous([b]) c", with getType giving a non-NORMAL type for "previous(": "a "
	 * is buffered, "previous(" pushes it out as a NonReportItem and sets that type, "[" and "b"
	 * and "]" are buffered, ")" follows "]" so a ReportItem is emitted, and close turns " c" into
	 * a NonReportItem.
	 */
	public void addElement(List elements, NCElement elem)
	{
		NCElementType type=elem.getType();
		if (NCElementType.CAPTION_START.equals(type) || NCElementType.PREVIOUS_START.equals(type))
		{
			ResultSetTopicType topicType = ResultSetTopicType.getType(type); 
			if (m_topicType==topicType)
			{
				m_topicElements.add(elem);
			}
			else						
			{
				//also checking whether there's something already stored to be put ahead of the function 
				if (m_topicStartIsEncountered)
				{
					m_topicElements.add(elem);
				}
				else
				{
					if (!m_topicElements.isEmpty()) 
					{
						elements.add(new NonReportItem(m_topicElements));
						reset();
					}
					m_topicElements.add(elem);
					m_topicType=topicType;
				}
			}
		}
		else 
		{
			if (NCElementType.FUNCTION_END.equals(type))
			{
				// All three conditions are needed; otherwise the ")" stays buffered as text.
				if ((m_topicType!=ResultSetTopicType.NORMAL) && (NCElementType.TOPIC_END.equals(m_lastElementType)) && m_topicStartIsEncountered )
				{
					m_topicElements.add(elem);
					elements.add(new ReportItem(m_topicElements,m_topicType));
					reset();
					
					
				}
				else
				{
					m_topicElements.add(elem);
				}				
			}
			else
			{
				if (NCElementType.TOPIC_START.equals(type))
				{
					//"[" starts a topic; what was collected before it may have to become a NonReportItem
						{
							if (m_topicType!=ResultSetTopicType.NORMAL)
							{
								//store previous in a NonReportItem
								if (m_topicElements.size()>1) 
								{
									elements.add(new NonReportItem(m_topicElements));
									reset();
								}									
								m_topicStartIsEncountered=true;
								m_topicElements.add(elem);
							}
							else
							{
								if (m_topicElements.size()>0)
								{
									// Text buffered before this "[" becomes its own NonReportItem,
									// so the topic item begins at "[".
									if (!m_topicStartIsEncountered)
									{
										//That could be a NonReport Item
										elements.add(new NonReportItem(m_topicElements));
										reset();	
									} 
									
								}
								m_topicStartIsEncountered=true;
								m_topicElements.add(elem);
																
							}
						}
				}
				else
				{			
					if (NCElementType.TOPIC_END.equals(type))
					{
						if (m_topicStartIsEncountered)
						{
							// A plain "[...]" topic is complete at "]", while a function topic
							// waits for its ")".
							if (m_topicType == ResultSetTopicType.NORMAL) 
							{
								m_topicElements.add(elem);
								elements.add(new ReportItem(m_topicElements, ResultSetTopicType.NORMAL));
								reset();
							}
							else 
							{
								m_topicElements.add(elem);
							}
						}
						else	
						{
							// No "[" has been seen, so this "]" ends a text item.
							if (!m_topicStartIsEncountered)
							{
								m_topicElements.add(elem);
								elements.add(new NonReportItem(m_topicElements));
								reset();
							}
							else
							{
								m_topicElements.add(elem);
							}
						}
					}
					else
					{
						//move text, escaped or double topic end elements
						m_topicElements.add(elem);
						
					}
				}
			}		
		}
		// Recorded for every element type, for the ")" check on the next call.
		m_lastElementType=type;
	}
	
	/**
	 * Only the buffer is cleared; the topic type and flags stay as they were.
	 */
	public void close(List elements)
	{
		//store the rest in the last NonReportItem
		if (!m_topicElements.isEmpty())
		{
			elements.add(new NonReportItem(m_topicElements));
			m_topicElements.clear();
		}		
	}

}
