/*
 * Filters result-set rows by the status value each row carries, and optionally by whether chosen
 * topics changed from their previous values. The constructors record the filter values first and
 * then parse topic strings into ResultSetTopicFilter objects. generateFilteredKeySet walks the
 * rows of a ResultSet and returns the keys that match. checkTopicFilters and checkTopicFilter
 * compare each topic's current value with its PREVIOUS counterpart.
 */
package com.norbevia.asv.resultset;

import com.norbevia.developer.schemas.bibus._3.StringArrayProp;
import com.norbevia.jsmcommon.util.HashList;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SuppressionFilters
{
	/**
	 * Holds the getValue() strings of the selected ResultSetFilterEnum constants, not the
	 * constants themselves, so every lookup goes through getValue().
	 */
	private Set m_filters;
	/**
	 * Topic filters stored under the value of the filter type they were given; get returns a List
	 * of ResultSetTopicFilter for that value.
	 */
	private HashList m_topic_filters;
	
	public SuppressionFilters(ResultSetFilterEnum filterEnum)
	{
		this(new ResultSetFilterEnum[]{filterEnum},null);
	}
	
	public SuppressionFilters(ResultSetFilterEnum[] filterEnums)
	{
		this(filterEnums,null);
	}
	
	public SuppressionFilters(ResultSetFilterEnum[] filterEnums,StringArrayProp topicFilters)
	{
		m_filters = new HashSet();
		m_topic_filters = new HashList();
		for (int i=0; i< filterEnums.length; i++)
		{
			addFilter(filterEnums[i]);
		} 
		// Must run after the addFilter loop, because setTopicFilter reads m_filters to choose
		// which filter type the topic filters receive.
		setTopicFilter(topicFilters);
	}
	
	/**
	 * Returns the keys of matching rows in the order the ResultSet iterator yields them; the
	 * ResultSet itself is not changed.
	 */
	public List generateFilteredKeySet(ResultSet unfiltered)
	{
		LinkedList filter_key_set = new LinkedList();
		Iterator it = unfiltered.getData();
		while (it.hasNext())
		{
			ResultSetKey key = (ResultSetKey)it.next();
			// The row's status topic value is matched against the stored filter value strings.
			String status = unfiltered.getDataValue(key,ResultSet.STATUS_TOPIC).getTopicValue();
			

			if (m_filters.contains(status))
			{
				// With topic filters registered for this status, a row is kept only if at least
				// one of them passes; without any, the status match alone keeps it.
				if (m_topic_filters.containsKey(status))
				{
					List topic_filters = m_topic_filters.get(status);
					if (checkTopicFilters(topic_filters,key,unfiltered))
					{
						filter_key_set.add(key);
					}
				}
				else
				{
					filter_key_set.add(key);
				}

			} 
			else
			{

				// A CHANGED row can still count as unchanged: if UNCHANGED topic filters exist,
				// the row is kept when one of the watched topics kept its previous value.
				if (m_topic_filters.containsKey(ResultSetFilterEnum.UNCHANGED.getValue()) 
						&& ResultSetFilterEnum.CHANGED.getValue().equals(status))
				{


					List topicFilters = m_topic_filters.get(ResultSetFilterEnum.UNCHANGED.getValue());
                    
                    if (checkTopicFilters(topicFilters,key,unfiltered))
                    {
                        filter_key_set.add(key);
                    }
				}
			}
		}
		return filter_key_set;
	}
    
    /**
     * True as soon as one filter passes; an empty list gives false.
     */
    private boolean checkTopicFilters(List topic_filters, ResultSetKey key, ResultSet unfiltered)
    {
        boolean useKey = false;
        Iterator iter = topic_filters.iterator();
        while (iter.hasNext())
        {
            ResultSetTopicFilter topicFilter = (ResultSetTopicFilter)iter.next();
            if (checkTopicFilter(topicFilter,key,unfiltered))
            {   
                useKey = true;
                break;
            }
        }
        return useKey;
    }
    
    private boolean checkTopicFilter(ResultSetTopicFilter topicFilter,ResultSetKey key,ResultSet unfiltered)
    {
        ResultSetTopic currentTopic = topicFilter.topic();
        // Same name and reference as the filter's topic but with type PREVIOUS, so the lookup
        // reads the value the row held before.
        ResultSetTopic previousTopic = new ResultSetTopic(currentTopic.name(),
                                                        currentTopic.reference(),
                                                        ResultSetTopicType.PREVIOUS);
        String currentValue = unfiltered.getDataValue(key,currentTopic).getTopicValue();
        String previousValue = unfiltered.getDataValue(key,previousTopic).getTopicValue();
        boolean value_unchanged;
        // Two nulls count as unchanged, and null against a non-null value counts as changed; for
        // example current "5" and previous "5" are unchanged.
        if (currentValue == null)
        {
            value_unchanged = (previousValue == null);
        } 
        else
        {
            value_unchanged = currentValue.equals(previousValue);
        }
        // A CHANGED filter passes only when the values differ, and an UNCHANGED filter only when
        // they are equal; with "5" and "5", UNCHANGED passes and CHANGED fails.
        boolean use_value = ResultSetFilterEnum.CHANGED.equals(topicFilter.getFilterType()) && !value_unchanged;
        use_value = use_value || (ResultSetFilterEnum.UNCHANGED.equals(topicFilter.getFilterType()) && value_unchanged);
        return use_value;
    }
	
	
	
	
	/**
	 * Hands out the internal set itself, so changes made by a caller change later filtering.
	 */
	public Set getResultSetFilterTypes()
	{
		return m_filters;
	}
	
	public ResultSetTopic[] getTopicFilters()
	{
		return (ResultSetTopic[])m_topic_filters.toArray(new ResultSetTopic[0]);
	}
	
	private void setTopicFilter(StringArrayProp topicFilters)
	{
		if (topicFilters == null)
		{
			return;
		}
		
		ResultSetTopicFilter[] topics = getFromProps(topicFilters);
		ResultSetFilterEnum filter_type = null;
		// Topic filters get a type only when exactly one of CHANGED and UNCHANGED was selected; if
		// both or neither were chosen, the topic strings are dropped.
		if (m_filters.contains(ResultSetFilterEnum.CHANGED.getValue()) ^
				m_filters.contains(ResultSetFilterEnum.UNCHANGED.getValue()))
		{
			filter_type = m_filters.contains(ResultSetFilterEnum.UNCHANGED.getValue()) ?
						ResultSetFilterEnum.UNCHANGED :
						ResultSetFilterEnum.CHANGED;
		}
		
		if (filter_type != null)
		{
			for (int i=0; i<topics.length; i++)
			{
				topics[i].setFilterType(filter_type);
				m_topic_filters.put(filter_type.getValue(),topics[i]);
			}
		}
		
	}
	
	public boolean containsFilter(ResultSetFilterEnum filter)
	{
		return m_filters != null && m_filters.contains(filter.getValue());
	}
	
	private void addFilter(ResultSetFilterEnum filter)
	{
		if (filter == null)
		{
			return;
		}
		// Duplicates are skipped, so each filter value is stored once.
		if (m_filters.contains(filter.getValue()))
		{
			return;
		}
		m_filters.add(filter.getValue());
	}
	
	private ResultSetTopicFilter[] getFromProps(StringArrayProp value)
	{
		String[] values = value.getValue();
		// A null string array gives no topic filters.
		ResultSetTopicFilter[] rsts = new ResultSetTopicFilter[values == null ? 0 : values.length];
		for (int i=0; i<rsts.length; i++)
		{
			ResultSetLinePieces pieces = new ResultSetLinePieces(values[i]);
			// Each string is split by ResultSetLinePieces, and only its first piece is used as the
			// topic.
			ResultSetTopic topic = (ResultSetTopic)pieces.get(0);
			rsts[i] = new ResultSetTopicFilter(topic);
		}
		return rsts;
	}
	
}
